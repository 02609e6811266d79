// Plain stand-in for the host app's statistics reporting setting.
package com.tencent.qqpimsecure.service;

import meri.pluginsdk.PluginContext;

/** Read from the host settings file "host_settings", key "report_enabled", default true. */
public class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public boolean isReportEnabled() {
        return PluginContext.getApplicationContext().getSharedPreferences("host_settings", 0).getBoolean("report_enabled", true);
    }
}
