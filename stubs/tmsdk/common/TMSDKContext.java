// Plain stand-in for the host app's SDK context.
package tmsdk.common;

import android.content.Context;

import meri.pluginsdk.PluginContext;

public class TMSDKContext {
    public static Context getApplicaionContext() {
        return PluginContext.getApplicationContext();
    }
}
