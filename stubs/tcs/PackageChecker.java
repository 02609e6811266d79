// Plain stand-in for the host app's package service (service 12, see AppInfoManager).
package tcs;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    protected final PackageManager pm;

    public PackageChecker(Context context) {
        pm = context.getPackageManager();
    }

    public boolean isInstalled(String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
