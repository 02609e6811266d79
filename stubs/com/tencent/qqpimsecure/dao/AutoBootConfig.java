// Plain stand-in for the host app's boot auto-clean setting.
package com.tencent.qqpimsecure.dao;

import meri.pluginsdk.PluginContext;

/** Read from the host settings file "host_settings", key "boot_auto_clean", default false. */
public class AutoBootConfig {
    private static final AutoBootConfig INSTANCE = new AutoBootConfig();

    public static AutoBootConfig getInstance() {
        return INSTANCE;
    }

    public boolean isBootAutoCleanEnable() {
        return PluginContext.getApplicationContext().getSharedPreferences("host_settings", 0).getBoolean("boot_auto_clean", false);
    }
}
