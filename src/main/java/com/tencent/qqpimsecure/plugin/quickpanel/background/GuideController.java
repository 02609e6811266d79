/*
 * Decides when to show the first-use quick panel guide and hands it to GuideTipManager. onVisible
 * must run before onStart, which shows the guide at once if the service is ready. Later onVisible
 * calls, and onDestroy, post a message to pollHandler, which retries on the main looper until the
 * service is ready. The guide is shown only while the user has not been guided and the quick panel
 * is enabled. The dismiss listener records the user as guided, which turns every later call into a
 * no-op.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqpimsecure.service.ServiceState;

public class GuideController {

    protected GuideTipManager guideManager;

    protected boolean started = false;

    protected boolean stopped = false;

    protected boolean visible = false;

    protected GuideTipManager.GuideDismissListener dismissListener = null;
    
    // Polls every 250 ms until the service is ready, giving up after 20 tries
    protected Handler pollHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper()) {
    
        // Counts retries since the last success or give-up, and is reset to 0 on both, so a later
        // poll starts a fresh run.
        protected int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {

            if (isServiceReady()) {
                showGuide();
                retryCount = 0;
            } else if (retryCount >= 20) {
                retryCount = 0;
            } else if (!stopped) {
                pollHandler.sendEmptyMessageDelayed(0, 250);
                retryCount++;
            }
        }
    };

    public void release() {
        if (this.guideManager != null) {
            this.guideManager.dismiss();
            this.guideManager = null;
        }
    }

    public void onVisible() {
        visible = true;
        // Polling starts only after onStart has run, so a visibility change before start just sets
        // the flag.
        if (canShowGuide() && started && !stopped) {
            sendPoll();
        }
    }

    protected boolean canShowGuide() {
        QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
        return !prefs.getHaveGuideUser() && prefs.getEnableQuickPanel();
    }

    public void showGuide() {
        if (canShowGuide()) {
            if (guideManager == null) {
                // The listener is created once and reused, so a guide manager rebuilt after
                // release reports to the same listener.
                if (this.dismissListener == null) {
                    this.dismissListener = new GuideTipManager.GuideDismissListener() {

                        @Override
                        public void onDismissed() {
                            QuickPanelPrefs.getInstance().setHaveGuideUser(true);
                        }
                    };
                }
                guideManager = new GuideTipManager(this.dismissListener);
            }
            guideManager.scheduleShow();
        }
    }

    public void onStart() {
        // The started flag makes this run at most once per controller, and it is skipped entirely
        // if onVisible has not run yet.
        if (!started && visible) {
            started = true;
            if (!stopped) {
                if (isServiceReady()) {
                    showGuide();
                }
            }
        }
    }

    protected boolean isServiceReady() {
        return ServiceState.getInstance().isReady();
    }

    protected void sendPoll() {
        pollHandler.sendEmptyMessage(0);
    }

    public void onDestroy() {
        stopped = true;
        sendPoll();
    }
}
