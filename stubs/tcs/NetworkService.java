// Plain stand-in for the host app's network service (service 34).
package tcs;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Mobile data through TelephonyManager. */
public class NetworkService {
    private final TelephonyManager tm;

    public NetworkService(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isMobileDataEnabled() {
        try {
            return tm != null && tm.isDataEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** False when the system refuses the change. */
    public boolean setMobileDataEnabled(boolean enabled) {
        try {
            tm.setDataEnabled(enabled);
            return tm.isDataEnabled() == enabled;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
