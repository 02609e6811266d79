// Plain stand-in for the host app's Settings.System access.
package tcs;

import android.content.ContentResolver;
import android.provider.Settings;

public class SystemSettings {
    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }

    /** False when the write fails or is refused (no WRITE_SETTINGS, or a key apps may not write). */
    public static boolean putInt(ContentResolver resolver, String name, int value) {
        try {
            return Settings.System.putInt(resolver, name, value);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
