// Plain stand-in for the host app's list row: title, summary and a checkable state.
package tcs;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import uilib.components.item.ItemClickListener;

/**
 * A row with the title and summary on the left and a note and the state button on the right;
 * a tap on the row calls the listener, which decides what the state becomes.
 */
public abstract class ListItem {
    private final int mViewType;
    private final String mTitle;
    private final String mSummary;
    private final String mNote;
    private boolean mChecked;
    private ItemClickListener mListener;
    private CompoundButton mButton;
    private View mView;

    ListItem(int viewType, String title, String summary, String note, boolean checked) {
        mViewType = viewType;
        mTitle = title;
        mSummary = summary;
        mNote = note;
        mChecked = checked;
    }

    public void setListener(ItemClickListener listener) {
        mListener = listener;
    }

    /** The state button; it takes no touch of its own, the row does. */
    abstract CompoundButton createButton(Context context);

    void setCheckedState(boolean checked) {
        mChecked = checked;
        refresh();
    }

    void refresh() {
        if (mButton != null) {
            mButton.setChecked(mChecked);
        }
    }

    /** Builds the row once for the page and shows the current state. */
    View getView(Context context) {
        if (mView == null) {
            int pad = DensityUtil.dip2px(context, 16f);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(DensityUtil.dip2px(context, 56f));
            row.setPadding(pad, pad / 2, pad, pad / 2);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(context, mTitle, 16, Color.BLACK));
            texts.addView(text(context, mSummary, 13, Color.GRAY));
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            row.addView(text(context, mNote, 13, Color.GRAY));
            mButton = createButton(context);
            mButton.setClickable(false);
            mButton.setFocusable(false);
            row.addView(mButton);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(ListItem.this, mViewType);
                    }
                }
            });
            mView = row;
        }
        refresh();
        return mView;
    }

    private static TextView text(Context context, String s, int sp, int color) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        return t;
    }
}
