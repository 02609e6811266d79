// Plain stand-in for the host app's package service (service 12).
package tcs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
    /** Flags of what to read: 1 name and label, 4 icon. */
    public static final int FLAG_NAME = 1, FLAG_ICON = 4;

    protected final PackageManager pm;

    public AppInfoManager(Context context) {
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

    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    /**
     * Every installed package, read as the flags ask. The kind is accepted as callers pass it; the
     * stand-in lists all packages whatever it is.
     */
    public ArrayList<AppEntity> getInstalledApps(int flags, int kind) {
        ArrayList<AppEntity> apps = new ArrayList<>();
        for (ApplicationInfo ai : pm.getInstalledApplications(0))
            apps.add(read(new AppEntity(), ai, flags));
        return apps;
    }

    /** The package read as the flags ask; null when it is not installed. */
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

    protected AppEntity read(AppEntity app, ApplicationInfo ai, int flags) {
        app.packageName = ai.packageName;
        if ((flags & FLAG_NAME) != 0)
            app.appName = String.valueOf(pm.getApplicationLabel(ai));
        if ((flags & FLAG_ICON) != 0)
            app.icon = pm.getApplicationIcon(ai);
        return app;
    }
}
