// Plain stand-in for the host app's installed-app record.
package tcs;

import android.graphics.drawable.Drawable;

/** What AppInfoManager read of one package: name and label (flag 1), icon (flag 4). */
public class AppEntity {
    String packageName;
    String appName;
    Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
