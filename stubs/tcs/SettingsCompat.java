// Plain stand-in for the host app's settings access across SDK versions.
package tcs;

import android.content.ContentResolver;
import android.provider.Settings;

/** From SDK 17 the device-wide keys (such as airplane_mode_on) live in Settings.Global, before in Settings.System. */
public class SettingsCompat {
    public static int getInt(ContentResolver resolver, String name, int def) {
        if (SystemInfo.getSdkVersion() >= 17) {
            return Settings.Global.getInt(resolver, name, def);
        }
        return SystemSettings.getInt(resolver, name, def);
    }

    /** False when the write fails or is refused. */
    public static boolean putInt(ContentResolver resolver, String name, int value) {
        if (SystemInfo.getSdkVersion() < 17) {
            return SystemSettings.putInt(resolver, name, value);
        }
        try {
            return Settings.Global.putInt(resolver, name, value);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
