// Plain stand-in for the host app's bitmap utilities.
package tcs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import meri.pluginsdk.PluginContext;

public class BitmapUtil {
    /** A drawable of the bitmap at the application's display density. */
    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(PluginContext.getApplicationContext().getResources(), bitmap);
    }
}
