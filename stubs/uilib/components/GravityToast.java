// Plain stand-in for the host app's toast shown at a gravity and offset.
package uilib.components;

import android.content.Context;
import android.widget.Toast;

public class GravityToast {
    public static void show(Context context, CharSequence text, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
