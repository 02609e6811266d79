// Plain stand-in for the host app's list item click callback.
package uilib.components.item;

import tcs.ListItem;

public interface ItemClickListener {
    /** Called when the row of {@code item} is tapped; viewType tells the kind of row. */
    void onItemClick(ListItem item, int viewType);
}
