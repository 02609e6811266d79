// Plain stand-in for the host app's page listing items under its title.
package tcs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uilib.frame.BasePage;

/**
 * The items, after an optional header, stack in a scrolling vertical list below the content
 * the page's createContent gives (its title bar).
 */
public abstract class ListPage extends BasePage {
    private final List<ListItem> mItems = new ArrayList<>();
    private View mHeader;
    private LinearLayout mList;

    public ListPage(Context context) {
        super(context);
    }

    public void setItems(View header, List<? extends ListItem> items) {
        mHeader = header;
        mItems.clear();
        mItems.addAll(items);
        if (mList != null) {
            fillList();
        }
    }

    public void setSingleItem(View header, ListItem item) {
        setItems(header, Collections.singletonList(item));
    }

    public void refreshItem(ListItem item) {
        item.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new LinearLayout(mContext);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mList);
        mContentView.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        fillList();
    }

    private void fillList() {
        mList.removeAllViews();
        if (mHeader != null) {
            mList.addView(mHeader);
        }
        for (ListItem item : mItems) {
            mList.addView(item.getView(mContext));
        }
    }
}
