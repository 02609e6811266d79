/*
 * Base for toggles whose work runs off the UI thread. toggleAsync sets the inherited animating
 * flag, runs doToggle on the thread pool service, then posts the outcome as message 1 to a
 * main-looper handler that calls onToggleResult. A second call while one is pending returns 1 and
 * does nothing. The default doToggle reports failure and the default onToggleResult ignores it.
 * onToggleStateChanged maps a ToggleState onto the widget: transitional states mark it changing,
 * and settled states go through applyState.
 */
package quickpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;

import tcs.ThreadPoolService;

public abstract class ToggleBase extends ToggleItem {
    /**
     * Created lazily by initHandler from the worker thread on first use. It is bound to the
     * application's main looper, so handleMessage runs on the UI thread.
     */
    protected Handler mHandler = null;

    public enum ToggleState {
        STATE_UNKNOW,
        STATE_TURNING_OFF,
        STATE_OFF,
        STATE_TURNING_ON,
        STATE_ON
    }

    public ToggleBase(ShortcutWidget widget, Context context, PanelItem.MessageCallback notifier) {
        super(widget, context, notifier);
    }

    protected void initHandler() {
        if (this.mHandler == null) {
            this.mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    boolean success = true;
                    switch (msg.what) {
                        case 1:
                            // arg1 carries the requested state and arg2 the doToggle result, both
                            // encoded as 1 or 0 by toggleAsync.
                            boolean expectedValue = msg.arg1 == 1;
                            if (msg.arg2 != 1) {
                                success = false;
                            }
                            ToggleBase.this.onToggleResult(expectedValue, success);
                            return;
                        default:
                            return;
                    }
                }
            };
        }
    }

    protected boolean doToggle(boolean on) {
        return false;
    }

    protected void onToggleResult(boolean on, boolean success) {
    }

    // Runs the toggle on a worker thread and hands the result back to the main looper
    protected int toggleAsync(final boolean on) {
        // Returning 1 means busy; the airplane and Bluetooth toggles turn it into their own code
        // 3.
        if (this.animating) {
            return 1;
        }
        this.animating = true;
        ((ThreadPoolService) PiQuickPanelUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {
            public void run() {
                boolean result = ToggleBase.this.doToggle(on);
                ToggleBase.this.initHandler();
                Message msg = ToggleBase.this.mHandler.obtainMessage(1);
                msg.arg1 = on ? 1 : 0;
                msg.arg2 = result ? 1 : 0;
                ToggleBase.this.mHandler.sendMessage(msg);
                // The flag is cleared only after the result message is queued, so a new toggle
                // cannot start before this one's result is posted.
                ToggleBase.this.animating = false;
            }
        }, "togglAsynchronous");
        return 0;
    }

    public void onToggleStateChanged(ToggleState state) {
        // Without a widget nothing is updated, and STATE_UNKNOW is ignored.
        if (this.widget != null) {
            switch (state) {
                case STATE_TURNING_ON:
                case STATE_TURNING_OFF:
                    this.widget.setChanging(true);
                    return;
                case STATE_OFF:
                    applyState(false);
                    return;
                case STATE_ON:
                    applyState(true);
                    return;
                default:
                    return;
            }
        }
    }
}
