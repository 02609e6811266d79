// Plain stand-in for the host app's list row with a switch.
package tcs;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

/** A row of view type 1; its switch starts on. */
public class SwitchItem extends ListItem {
    public SwitchItem(String title, String summary) {
        super(1, title, summary, null, true);
    }

    public void setSwitchChecked(boolean checked) {
        setCheckedState(checked);
    }

    @Override
    CompoundButton createButton(Context context) {
        return new Switch(context);
    }
}
