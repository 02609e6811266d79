// Plain stand-in for the host app's list row with a check mark.
package tcs;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/** A row of view type 2 with a note before its check mark. */
public class CheckableItem extends ListItem {
    public CheckableItem(String title, String summary, String note, boolean checked) {
        super(2, title, summary, note, checked);
    }

    public void setChecked(boolean checked) {
        setCheckedState(checked);
    }

    @Override
    CompoundButton createButton(Context context) {
        return new RadioButton(context);
    }
}
