// Plain stand-in for the host app's page shown by its page activity.
package uilib.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A page lives in the host's page activity, which passes itself as the context, calls
 * onCreate and shows getContentView(); the lifecycle calls are forwarded as they come.
 */
public abstract class BasePage {
    protected Context mContext;
    protected BaseView mContentView;

    public BasePage(Context context) {
        mContext = context;
    }

    public abstract BaseView createContent();

    public void onCreate(Bundle savedInstanceState) {
        mContentView = createContent();
    }

    public View getContentView() {
        return mContentView;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
