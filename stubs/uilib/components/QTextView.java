// Plain stand-in for the host app's UI library text view.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class QTextView extends TextView {
    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
