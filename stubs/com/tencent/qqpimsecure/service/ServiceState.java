// Plain stand-in for the host app's service state.
package com.tencent.qqpimsecure.service;

import meri.pluginsdk.PluginContext;

public class ServiceState {
    private static final ServiceState INSTANCE = new ServiceState();

    public static ServiceState getInstance() {
        return INSTANCE;
    }

    /** Ready once a host has set the application context. */
    public boolean isReady() {
        return PluginContext.getApplicationContext() != null;
    }
}
