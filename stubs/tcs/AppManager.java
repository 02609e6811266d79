// Plain stand-in for the host app's package service (service 12, see AppInfoManager).
package tcs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppManager extends PackageChecker {
    /** Flags of what to read: 1 name and label, 4 icon. */
    public static final int FLAG_NAME = 1, FLAG_ICON = 4;

    public AppManager(Context context) {
        super(context);
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    /**
     * Every installed package, read as the flags ask. The kind is accepted as callers pass it; the
     * stand-in lists all packages whatever it is.
     */
    public ArrayList<AppInfo> getInstalledApps(int flags, int kind) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo ai : pm.getInstalledApplications(0))
            apps.add(read(new AppInfo(), ai, flags));
        return apps;
    }

    protected <T extends AppEntity> T read(T app, ApplicationInfo ai, int flags) {
        app.packageName = ai.packageName;
        if ((flags & FLAG_NAME) != 0)
            app.appName = String.valueOf(pm.getApplicationLabel(ai));
        if ((flags & FLAG_ICON) != 0)
            app.icon = pm.getApplicationIcon(ai);
        return app;
    }
}
