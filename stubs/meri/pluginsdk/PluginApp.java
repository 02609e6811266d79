// Plain stand-in for the host app's plug-in application.
package meri.pluginsdk;

import android.content.Context;

public class PluginApp {
    public static Context getApplicationContext() {
        return PluginContext.getApplicationContext();
    }
}
