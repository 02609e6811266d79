// Plain stand-in for the host app's screen utilities.
package tcs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
    private static Display display(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        display(context).getMetrics(dm);
        return dm;
    }

    /** Width of the area apps may use, in pixels. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Height of the area apps may use, in pixels; system bars may leave it below the real height. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The whole display, system bars included. */
    public static Rect getDisplayRect(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    /** The device model, the key of per-device config entries. */
    public static String getDeviceKey() {
        return Build.MODEL;
    }
}
