// Plain stand-in for the host app's system information.
package tcs;

import android.os.Build;

public class SystemInfo {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
