// Plain stand-in for the host app's app-launch helper.
package tcs;

import android.content.Context;
import android.content.Intent;

public class LaunchHelper {
    /** The package's launcher activity intent from PackageManager, null when it has none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
