// Plain stand-in for the host app's page content view.
package uilib.frame;

import android.content.Context;
import android.widget.LinearLayout;

/** A vertical layout; what is added to it stacks from the top. */
public class BaseView extends LinearLayout {
    public BaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
