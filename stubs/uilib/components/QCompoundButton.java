// Plain stand-in for the host app's UI library two-state button.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class QCompoundButton extends CompoundButton {
    public QCompoundButton(Context context) {
        super(context);
    }

    public QCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
