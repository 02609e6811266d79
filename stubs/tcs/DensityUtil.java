// Plain stand-in for the host app's dip-to-pixel conversion.
package tcs;

import android.content.Context;

public class DensityUtil {
    /** Rounds dp times the display density of the context's resources. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
