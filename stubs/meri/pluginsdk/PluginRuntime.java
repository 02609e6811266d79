// Plain stand-in for the host app's plug-in runtime.
package meri.pluginsdk;

import android.content.Context;

public class PluginRuntime {
    public static Context getApplicationContext() {
        return PluginContext.getApplicationContext();
    }
}
