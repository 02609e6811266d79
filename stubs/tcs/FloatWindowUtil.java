// Plain stand-in for the host app's float-window check.
package tcs;

import meri.util.AccessHelper;

public class FloatWindowUtil {
    /** True when a float window can be added: overlay permission, or a toast window when allowed. */
    public static boolean canShow(boolean allowToast) {
        return AccessHelper.getFloatWindowPermission() == 1 || allowToast && AccessHelper.supportsToastWindow();
    }
}
