// Plain stand-in for the host app's update-over-Wi-Fi setting.
package com.tencent.qqpimsecure.service;

import meri.pluginsdk.PluginContext;

/** Read from the host settings file "host_settings", key "wifi_update", default true. */
public class AutoUpdateConfig {
    private static final AutoUpdateConfig INSTANCE = new AutoUpdateConfig();

    public static AutoUpdateConfig getInstance() {
        return INSTANCE;
    }

    public boolean isWifiUpdateEnable() {
        return PluginContext.getApplicationContext().getSharedPreferences("host_settings", 0).getBoolean("wifi_update", true);
    }
}
