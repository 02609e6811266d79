// Plain stand-in for the host app's UI library image view.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QImageView extends ImageView {
    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
