// Plain stand-in for the host app's page template with a title bar.
package uilib.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcs.DensityUtil;
import uilib.frame.BaseView;

/**
 * A title bar (back button and title) on top; the content, when given, fills the rest.
 */
public class TitleTemplate extends BaseView {
    private final TextView mBack;

    public TitleTemplate(Context context, CharSequence title, View.OnClickListener backListener, View content) {
        super(context);
        setBackgroundColor(Color.WHITE);
        int pad = DensityUtil.dip2px(context, 16f);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF1E88E5);
        mBack = new TextView(context);
        mBack.setText("<");
        mBack.setTextSize(20);
        mBack.setTextColor(Color.WHITE);
        mBack.setPadding(pad, 0, pad, 0);
        mBack.setGravity(Gravity.CENTER);
        bar.addView(mBack, new LinearLayout.LayoutParams(-2, -1));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        bar.addView(titleView);
        addView(bar, new LayoutParams(-1, DensityUtil.dip2px(context, 48f)));
        setBackListener(backListener);
        if (content != null) {
            addView(content, new LayoutParams(-1, 0, 1f));
        }
    }

    /** A null listener restores the default back: finish the activity the page is in. */
    public void setBackListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
