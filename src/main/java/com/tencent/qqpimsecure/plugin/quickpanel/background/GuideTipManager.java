/*
 * Drives the quick panel guide as a chain of messages on one main-looper Handler, each step
 * posting the next so the windows appear in order. scheduleShow starts the chain. The background
 * and panel steps do nothing while the panel is already visible, and that also ends the chain
 * there. The tip step opens the guide window, whose close callback closes the background window,
 * and then notifies the dismiss listener. dismiss cancels pending steps, closes both windows and
 * notifies the listener as well.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FloatWindowBase;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.GuidTipWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.GuideTipBgWindow;

import quickpanel.NightModeManager;

/**
 * Runs the guide in steps on the main looper: TYPE_PHONE night view, then the background window 500
 * ms later, then the panel, and the guide window once the panel animation ends.
 */
public class GuideTipManager {
    
    public interface GuideDismissListener {
        public void onDismissed();
    }
    
    /**
     * Message codes for the steps. Each step removes any pending copy of the next message before
     * sending it, so repeated triggers queue that step only once.
     */
    protected final int MSG_SHOW_BG = 0x01;
    protected final int MSG_SHOW_PANEL = 0x02;
    protected final int MSG_SHOW_TIP = 0x04;
    protected final int MSG_SHOW_NIGHT_VIEW = 0x05;
    
    protected GuideTipBgWindow bgWindow;
    protected GuidTipWindow guidTipWindow;
    
    protected GuideDismissListener dismissListener;
    
    protected Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SHOW_BG:
                    // A background window left from an earlier run is closed before a new one
                    // replaces it, so only one is held at a time.
                    if (!FloatViewManager.getInstance().isPanelVisible()) {
                        if (bgWindow != null) {
                            bgWindow.close();
                            bgWindow = null;
                        }

                        bgWindow = new GuideTipBgWindow(PiQuickPanelUD.getApplicationContext());
                        bgWindow.show();
                        mHandler.removeMessages(MSG_SHOW_PANEL);
                        mHandler.sendEmptyMessage(MSG_SHOW_PANEL);
                    }
                    
                    break;
                case MSG_SHOW_PANEL:
                    if (!FloatViewManager.getInstance().isPanelVisible()) {
                        // The tip is posted only from the panel's animation-end callback, so the
                        // guide window opens after the panel has finished showing.
                        FloatViewManager.getInstance().showPanel(new FloatWindowBase.AnimationCallback() {

                            @Override
                            public void onAnimationEnd() {
                                mHandler.removeMessages(MSG_SHOW_TIP);
                                mHandler.sendEmptyMessage(MSG_SHOW_TIP);
                            }

                        }, 0, false);
                    }
                    
                    break;
                case MSG_SHOW_TIP:
                    Context context = PiQuickPanelUD.getApplicationContext();
                    QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
                    // The window is built with the quick panel model saved in the prefs. Its close
                    // callback tears down only the background window, and the guide window
                    // reference is kept until dismiss.
                    guidTipWindow = new GuidTipWindow(context, new GuidTipWindow.CloseTipCallback() {
                        
                        @Override
                        public void close() {
                            if (bgWindow != null) {
                                bgWindow.close();
                                bgWindow = null;
                            }
                        }
                    }, prefs.getQuickPanelModel());
                    guidTipWindow.setFocusable(true);
                    guidTipWindow.setFocusableInTouchMode(true);
                    guidTipWindow.show();
                    // The listener is told as soon as the tip is shown, not when it closes, so a
                    // caller that records the guide as seen does so at this point.
                    if (dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                    
                    break;
                case MSG_SHOW_NIGHT_VIEW:
                    // Shows the night mode view as a TYPE_PHONE window, then waits 500 ms before
                    // the background step.
                    NightModeManager.getInstance().showWithType(WindowManager.LayoutParams.TYPE_PHONE);
                    mHandler.removeMessages(MSG_SHOW_BG);
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_BG, 500);
                    break;
            }
        }
    
    };
    
    /**
     * The listener may be null, and every use checks it.
     */
    public GuideTipManager(GuideDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    public void scheduleShow() {
        // Removing first means repeated calls made before the chain starts run it only once.
        mHandler.removeMessages(MSG_SHOW_NIGHT_VIEW);
        mHandler.sendEmptyMessage(MSG_SHOW_NIGHT_VIEW);
    }
    
    public void dismiss() {
        // Queued steps are dropped, so none opens a window after the guide is dismissed.
        mHandler.removeCallbacksAndMessages(null);
        if (guidTipWindow != null) {
            guidTipWindow.close(true);
            guidTipWindow = null;
        }

        if (bgWindow != null) {
            bgWindow.close();
            bgWindow = null;
        }
        
        // The listener is also notified at the tip step, so it must tolerate being called more
        // than once for one guide.
        if (this.dismissListener != null) {
            this.dismissListener.onDismissed();
        }
    }
}
