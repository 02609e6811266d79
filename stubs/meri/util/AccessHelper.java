// Plain stand-in for the host app's float-window permission checks.
package meri.util;

import android.os.Build;
import android.provider.Settings;

import meri.pluginsdk.PluginContext;

public class AccessHelper {
    /** 1 when the app may draw over other apps (always below SDK 23, else as Settings grants it), 0 otherwise. */
    public static int getFloatWindowPermission() {
        return Build.VERSION.SDK_INT < 23
                || Settings.canDrawOverlays(PluginContext.getApplicationContext()) ? 1 : 0;
    }

    /** Toast windows take no permission until SDK 25, which stopped apps adding them. */
    public static boolean supportsToastWindow() {
        return Build.VERSION.SDK_INT < 25;
    }
}
