// Plain stand-in for the host app's package service (service 12): the one object behind PackageChecker and AppManager.
package tcs;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoManager extends AppManager {
    public AppInfoManager(Context context) {
        super(context);
    }

    /** The package read as the flags ask (see AppManager); null when it is not installed. */
    public AppEntity getAppInfo(String packageName, int flags) {
        try {
            return read(new AppEntity(), pm.getApplicationInfo(packageName, 0), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Reads more of an app already listed into the same object and returns it. */
    public AppEntity loadAppInfo(AppEntity app, int flags) {
        try {
            return read(app, pm.getApplicationInfo(app.packageName, 0), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return app;
        }
    }
}
