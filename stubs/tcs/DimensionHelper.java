// Plain stand-in for the host app's dimension helper.
package tcs;

import android.content.Context;

public class DimensionHelper {
    public static int dipToPx(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
