/*
 * Runs the floating quick panel: one HandlerBar edge handle, one panel window built on demand, a
 * FunctionManager that fills the panel, and a TextTipController for tips. BarTouchListener passes
 * accepted drags on the bar to forwardTouchEvent. That builds the panel through
 * createPanelForCurrentMode and ensurePanelCreated, shows it, then hands it the event.
 * PanelStateCallback gets the panel's expand and collapse notices, puts the bar back, and drives
 * the close-guide counter and stats. Delayed show, hide and resume of the bar run as messages on a
 * main-looper Handler. The bar type stored by showBar picks the panel class only when the panel is
 * first built.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FloatWindowBase;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.LeftFloatWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.RightFloatWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.SlideFloatView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.FunctionView;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;
import com.tencent.qqpimsecure.service.ServiceSettings;

import meri.util.AccessHelper;

import quickpanel.NightModeManager;
import quickpanel.QuickPanelHelper;

import tcs.StatReporter;
import tcs.SystemInfo;

import uilib.components.QImageView;

public class FloatViewManager
{
  static String TAG = "FloatViewManager";
  /**
   * Shared instance; getInstance creates it on first use and release drops it.
   */
  static volatile FloatViewManager sInstance;
  HandlerBar handlerBar;
  FloatWindowBase panelView;
  /**
   * Window type for the panel. It starts as TYPE_SYSTEM_ERROR, is overwritten on every
   * ensurePanelCreated call, and is applied by updateLayoutType only while the panel is not
   * showing.
   */
  int layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
  FunctionManager actionHandler;
  /**
   * Set when a tap hid the bar and cleared by message 1 two seconds later; while it is set,
   * updateBarVisibility will not restore the bar.
   */
  boolean barHiddenByUser = false;
  /**
   * Also stops updateBarVisibility from restoring a hidden bar; nothing in this class sets it.
   */
  public boolean userHidden = false;
  /**
   * Bar type from the last successful showBar. When the panel is built, 2 gives a
   * RightFloatWindow, 3 a LeftFloatWindow and anything else a SlideFloatView; only 1 also binds
   * the tip image view.
   */
  int barType;
  Context mContext;
  TextTipController shortcutController;
  PanelStateCallback panelCallback;
  /**
   * Time of the last expansion in ms; 0 means none yet, which turns off the quick-close check in
   * onCollapsed.
   */
  long lastShowTime = 0L;
  /**
   * Counts panel closes toward the close-guide tip. It is null when the stored guide flag was
   * already set at construction, and set to null once the tip has been acted on.
   */
  protected DailyTriggerCounter guideCounter = null;
  /**
   * Runs on the main looper, so every delayed bar change happens on the UI thread. Message 1
   * resumes a tapped-away bar, 2 shows the bar, 3 closes it, and 4 closes it and queues 2 after
   * 1.5 s.
   */
  protected Handler mHandler = new Handler(PiQuickPanelUD.getApplicationContext().getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 1:
        // The resume is skipped in full screen, but the user-hidden flag is still cleared so that
        // updateBarVisibility can restore the bar later.
        if ((FloatViewManager.this.handlerBar != null) && (!FloatViewManager.this.isFullScreen()))
          FloatViewManager.this.handlerBar.resumeBar();
        FloatViewManager.this.barHiddenByUser = false;
        break;
      case 2:
        if (FloatViewManager.this.handlerBar != null)
          FloatViewManager.this.handlerBar.tryShowView();
        break;
      case 3:
        if (FloatViewManager.this.handlerBar != null)
          FloatViewManager.this.handlerBar.tryCloseView();
        break;
      case 4:
        // close the bar and show it again shortly afterwards
        if (FloatViewManager.this.handlerBar != null)
          FloatViewManager.this.handlerBar.tryCloseView();
        FloatViewManager.this.mHandler.sendEmptyMessageDelayed(2, 1500L);
        break;
      default:
        break;
      }
    }
  };
  /**
   * Callbacks from FunctionManager. Each panel call is dropped while no panel exists, and
   * showToast shows its text through the shortcut controller.
   */
  protected FunctionManager.Listener actionCallback = new FunctionManager.Listener()
  {
    @Override
    public void collapsePanel()
    {
      if (FloatViewManager.this.panelView != null)
        FloatViewManager.this.panelView.collapse();
    }

    @Override
    public void setBrightness(float brightness)
    {
      if (FloatViewManager.this.panelView != null)
        FloatViewManager.this.panelView.setScreenBrightness(brightness);
    }

    @Override
    public void onSeekStart()
    {
      if (FloatViewManager.this.panelView != null)
        FloatViewManager.this.panelView.makeTransparent();
    }

    @Override
    public void showToast(String text)
    {
      FloatViewManager.this.handleShortcut(text);
    }
  };

  /**
   * Wires FunctionManager to actionCallback. The close-guide counter, with a threshold of three,
   * is made only while the stored have-guide-close-panel flag is false.
   */
  protected FloatViewManager(Context context)
  {
    this.mContext = context;
    this.actionHandler = new FunctionManager(context, this.actionCallback);
    this.shortcutController = new TextTipController(this.mContext);
    if (!QuickPanelPrefs.getInstance().getHaveGuideClosePanel())
      this.guideCounter = new DailyTriggerCounter(3);
  }

  public static FloatViewManager getInstance()
  {
    if (sInstance == null)
      sInstance = new FloatViewManager(meri.pluginsdk.PluginContext.getApplicationContext());
    return sInstance;
  }

  /**
   * Clears the config cache and drops the instance; it closes no windows.
   */
  public static void release()
  {
    QuickPanelConfig.release();
    sInstance = null;
  }

  /**
   * Builds the panel if needed. Only when the panel is not already visible does it show it,
   * refresh the functions, hide the bar and start the guide animation with the given arguments.
   * Unlike ensurePanelShown, it tests getVisibility rather than isShowing and reports no exposure.
   */
  public void showPanel(FloatWindowBase.AnimationCallback animationCallback, int guideType, boolean notifyCollapse)
  {
    createPanelForCurrentMode();
    if ((this.panelView != null) && (this.panelView.getVisibility() != View.VISIBLE))
    {
      this.panelView.getView().setVisibility(View.VISIBLE);
      this.panelView.tryShowView();
      this.actionHandler.refresh();
      this.panelView.show();
      if (this.handlerBar != null)
        this.handlerBar.setVisibility(View.GONE);
      this.panelView.guideAnimation(animationCallback, guideType, notifyCollapse);
    }
  }

  public void closePanel()
  {
    if ((this.panelView != null) && (this.panelView.getVisibility() == View.VISIBLE))
      this.panelView.collapse();
  }

  /**
   * Runs the collapse handling directly through PanelStateCallback.onCollapsed, skipping the
   * panel's own collapse; it does nothing until the panel exists.
   */
  public void closePanelAndNotify()
  {
    if ((this.panelCallback != null) && (this.panelView != null) && (this.panelView.getVisibility() == View.VISIBLE))
      this.panelCallback.onCollapsed(this.panelView);
  }

  /**
   * Builds the panel. Only when it is not showing does it go transparent in night mode, refresh,
   * show, end the session and report an exposure. Once the close-guide counter has reached its
   * threshold, a tip appears; clicking it closes the panel and posts a request. The guide
   * animation starts whenever the first-click flag is still set, whether or not the panel was just
   * shown.
   */
  protected void ensurePanelShown()
  {
    createPanelForCurrentMode();
    if ((this.panelView != null) && (!this.panelView.isShowing()))
    {
      if (NightModeManager.getInstance().isNightViewActive())
        this.panelView.makeTransparent();
      this.actionHandler.refresh();
      this.panelView.tryShowView();
      this.panelView.getView().setVisibility(View.VISIBLE);
      this.panelView.show();
      PiQuickPanelUD.getInstance().releaseSession();
      QuickPanelStats.getInstance().reportExposure();
      if ((this.guideCounter != null) && (this.guideCounter.reachedThreshold()))
      {
        String tipText = QuickPanelHelper.getInstance().getString(R.string.ae);
        this.shortcutController.showTip(tipText, new TextTipController.OnTipClickListener()
        {
          @Override
          public void onClick()
          {
            FloatViewManager.this.actionHandler.reportUsage();
            FloatViewManager.this.closePanel();
            Bundle bundle = new Bundle();
            bundle.putInt("todo", 15138820);
            PiQuickPanelUD.getInstance().postRequest(bundle, null);
            bundle.putInt("req_priority", 4);
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28430, 4);
          }
        });
        StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28429, 4);
      }
    }
    if (QuickPanelPrefs.getInstance().getItIsFirstClickSessionManager())
      this.actionHandler.startGuideAnimation();
  }

  /**
   * Each forwarded event first makes sure the panel exists and is shown. So the first accepted
   * drag on the bar opens the panel, and that same event reaches the panel's touch view.
   */
  public void forwardTouchEvent(MotionEvent event)
  {
    ensurePanelShown();
    if (this.panelView != null)
      this.panelView.getTouchView().dispatchTouchEvent(event);
  }

  public boolean consumeTouchEvent(MotionEvent event)
  {
    return (this.panelView != null) ? this.panelView.isTouchInTouchView(event) : false;
  }

  public boolean isPanelVisible()
  {
    return (this.panelView != null) && (this.panelView.getVisibility() == View.VISIBLE);
  }

  /**
   * Full screen starting while the bar is visible and not hidden hides both bar and panel. Full
   * screen ending restores the bar unless a tap or userHidden hid it. Example: the user taps the
   * bar, so barHiddenByUser is true, then leaves full screen: no restore happens here, and message
   * 1 brings the bar back two seconds after the tap.
   */
  public void updateBarVisibility()
  {
    boolean fullScreen = isFullScreen();
    if ((fullScreen) && (this.handlerBar != null) && (this.handlerBar.getVisibility() == View.VISIBLE) && (!this.handlerBar.isBarHide()))
      hideBarAndPanel();
    else if ((!fullScreen) && (this.handlerBar != null) && (this.handlerBar.isBarHide()) && (!this.barHiddenByUser) && (!this.userHidden))
      restoreBar();
  }

  /**
   * A visible display frame whose top is 0 counts as full screen. With no bar, or on any
   * exception, the result is false.
   */
  public boolean isFullScreen()
  {
    boolean fullScreen = false;
    try
    {
      if (this.handlerBar != null)
      {
        Rect rect = new Rect();
        this.handlerBar.getWindowVisibleDisplayFrame(rect);
        if (rect.top == 0)
          fullScreen = true;
      }
    }
    catch (Exception ex)
    {
    }
    return fullScreen;
  }

  public void hideBarAndPanel()
  {
    if (this.handlerBar != null)
      this.handlerBar.hideBar();
    if (this.panelView != null)
      this.panelView.setVisibility(View.GONE);
    this.actionHandler.closeAppChooser();
  }

  /**
   * Closes both windows but keeps their objects, then reapplies the layout type, which now takes
   * effect because the panel is no longer showing.
   */
  public void closeAll()
  {
    if (this.handlerBar != null)
      this.handlerBar.close();
    if (this.panelView != null)
    {
      this.panelView.tryCloseView();
      updateLayoutType();
    }
  }

  /**
   * Changes the panel's window type only while it is not showing. If the panel has no layout
   * params yet, its type counts as equal and nothing changes.
   */
  private void updateLayoutType()
  {
    if ((this.panelView != null) && (!this.panelView.isShowing()))
    {
      int currentType = (this.panelView.getLayoutParams() != null) ? this.panelView.getLayoutParams().type : this.layoutType;
      if (currentType != this.layoutType)
        this.panelView.setLayoutParamsType(this.layoutType);
    }
  }

  public void restoreBar()
  {
    if (this.handlerBar != null)
      this.handlerBar.resumeBar();
  }

  /**
   * Message 4 closes the bar now and shows it again 1.5 s later.
   */
  public void postShowRequest()
  {
    this.mHandler.sendEmptyMessage(4);
  }

  /**
   * Creates the bar once and attaches the touch listener; later calls reuse it. Any exception is
   * swallowed and leaves barType unchanged.
   */
  public void showBar(int type)
  {
    try
    {
      if (this.handlerBar == null)
      {
        this.handlerBar = new HandlerBar(this.mContext, type);
        this.handlerBar.setOnTouchListener(new BarTouchListener());
      }
      this.handlerBar.show();
      this.barType = type;
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Builds the panel only on the first call, but every call stores windowType and tries to apply
   * it. The bottom offset is read before the config cache is cleared, so the next config read
   * loads the list again.
   */
  protected void ensurePanelCreated(int windowType)
  {
    if (this.panelView == null)
    {
      int bottomOffset = QuickPanelConfig.getInstance().getFourthIntValue();
      QuickPanelConfig.getInstance().clearConfig();
      switch (this.barType)
      {
      case 2:
        this.panelView = new RightFloatWindow(this.mContext);
        break;
      case 3:
        this.panelView = new LeftFloatWindow(this.mContext);
        break;
      default:
        this.panelView = new SlideFloatView(this.mContext);
        break;
      }
      this.panelView.setBottomOffset(bottomOffset);
      this.panelCallback = new PanelStateCallback();
      this.panelView.setListener(this.panelCallback);
      bindFunctionView();
      bindShortcutViews(this.barType);
    }
    this.layoutType = windowType;
    updateLayoutType();
  }

  /**
   * Picks the window type: TYPE_TOAST when float permission is 0 and toast windows are supported;
   * otherwise TYPE_PHONE up to SDK 11 and TYPE_SYSTEM_ALERT above it.
   */
  protected void createPanelForCurrentMode()
  {
    boolean useToastWindow = false;
    int windowType = WindowManager.LayoutParams.TYPE_TOAST;
    int sdkVersion = SystemInfo.getSdkVersion();
    if ((AccessHelper.getFloatWindowPermission() == 0) && (AccessHelper.supportsToastWindow()))
      useToastWindow = true;
    // Example: a permission result of 0 with toast support gives TYPE_TOAST on any SDK. Otherwise
    // SDK 10 gives TYPE_PHONE and SDK 19 gives TYPE_SYSTEM_ALERT.
    if (sdkVersion <= 11)
    {
      if (!useToastWindow)
        windowType = WindowManager.LayoutParams.TYPE_PHONE;
    }
    else if (!useToastWindow)
    {
      windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    ensurePanelCreated(windowType);
  }

  /**
   * Reapplies the configured bottom offset to an existing panel, then clears the cache so each
   * call reads a fresh list.
   */
  public void reloadPanelOffset()
  {
    if (this.panelView != null)
    {
      int bottomOffset = QuickPanelConfig.getInstance().getFourthIntValue();
      QuickPanelConfig.getInstance().clearConfig();
      this.panelView.setBottomOffset(bottomOffset);
    }
  }

  public void refreshBarOffset()
  {
    if (this.handlerBar != null)
      this.handlerBar.updateMinOffset();
  }

  /**
   * Closes and drops the bar, then destroys the panel and releases all FunctionManager resources;
   * the next showBar and panel request build new windows.
   */
  public void releaseBar()
  {
    if (this.handlerBar != null)
    {
      this.handlerBar.close();
      this.handlerBar = null;
    }
    destroyPanel();
  }

  protected void bindFunctionView()
  {
    if (this.panelView != null)
      this.actionHandler.bindFunctionView((FunctionView)this.panelView.getView().findViewById(R.id.function_view));
  }

  /**
   * Only bar type 1 gets the image view; other types bind only the text view. panelView must
   * already be set, as it is when this is called from ensurePanelCreated.
   */
  protected void bindShortcutViews(int type)
  {
    if (type == 1)
      this.shortcutController.bindViews((QImageView)this.panelView.getView().findViewById(R.id.e), (TextView)this.panelView.getView().findViewById(R.id.f));
    else
      this.shortcutController.bindViews(null, (TextView)this.panelView.getView().findViewById(R.id.f));
  }

  public void releaseBitmapCache()
  {
    releaseBitmaps();
  }

  protected void releaseBitmaps()
  {
    if (this.actionHandler != null)
    {
      this.actionHandler.releaseCaches();
      if (this.panelView != null)
        this.panelView.releaseBitMap();
    }
  }

  /**
   * FunctionManager resources are released even when no panel exists.
   */
  protected void destroyPanel()
  {
    if (this.panelView != null)
    {
      this.panelView.destroy();
      this.panelView = null;
    }
    this.actionHandler.releaseAll();
  }

  public void setUserVisible(boolean visible)
  {
    if (this.handlerBar != null)
      this.handlerBar.setUserVisible(visible);
  }

  public void handleShortcut(String text)
  {
    this.shortcutController.showText(text);
  }

  /**
   * Passes system broadcasts to FunctionManager; a null intent is ignored.
   */
  public void handleIntent(Intent intent)
  {
    if ((intent != null) && (this.actionHandler != null))
      this.actionHandler.onSystemBroadcast(intent);
  }

  /**
   * Counts triggers, restarting at 1 when more than a day has passed since the
   * previous one; once count reaches threshold it stops changing.
   */
  class DailyTriggerCounter
  {
    int count = 0;
    long lastTriggerTime = -1L;
    int threshold = 0;

    public DailyTriggerCounter(int threshold)
    {
      this.threshold = threshold;
    }

    public void recordTrigger()
    {
      if (!reachedThreshold())
      {
        long now = System.currentTimeMillis();
        // The first trigger starts the count at 1. A later trigger adds 1 if it comes within a day
        // of the previous one, and otherwise restarts at 1. Example with threshold 3: triggers at
        // 9:00 and 20:00 give 2, and one at 21:00 gives 3 and freezes the counter; a second
        // trigger two days after the first would instead have reset the count to 1.
        if (this.lastTriggerTime < 0L)
        {
          this.lastTriggerTime = now;
          this.count = 1;
        }
        else
        {
          // restart counting when more than a day has passed
          if (now - this.lastTriggerTime > DateUtils.DAY_IN_MILLIS)
            this.count = 1;
          else
            this.count = (1 + this.count);
          // The stored time moves on each trigger, so the one-day window is measured from the
          // latest trigger, not the first.
          this.lastTriggerTime = now;
        }
      }
    }

    public boolean reachedThreshold()
    {
      return this.count >= this.threshold;
    }
  }

  protected class BarTouchListener
    implements View.OnTouchListener
  {
    protected BarTouchListener()
    {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      // True only for an accepted move; every other event, forwarded or not, is reported as
      // unhandled.
      boolean handled = false;
      if (FloatViewManager.this.handlerBar != null)
      {
        boolean shouldHandle = FloatViewManager.this.handlerBar.shouldHandleEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_MOVE) && (shouldHandle))
        {
          // The drag opens the panel, and the bar is hidden so that only the panel is on screen.
          FloatViewManager.this.forwardTouchEvent(event);
          if (FloatViewManager.this.handlerBar != null)
            FloatViewManager.this.handlerBar.setVisibility(View.GONE);
          handled = true;
        }
        // Events the bar rejects reach the tap-hide branch, except a release while the panel is
        // visible, which is forwarded to the panel instead; an accepted move is forwarded once above.
        else if ((!shouldHandle) && ((event.getAction() != MotionEvent.ACTION_UP) || (FloatViewManager.this.panelView == null) || (FloatViewManager.this.panelView.getView().getVisibility() != View.VISIBLE)))
        {
          // Only actions other than down or move hide the bar; a rejected down or move has no
          // effect.
          if ((event.getAction() != MotionEvent.ACTION_MOVE) && (event.getAction() != MotionEvent.ACTION_DOWN) && (FloatViewManager.this.handlerBar != null))
          {
            // hide the bar for a while after it was tapped
            FloatViewManager.this.handlerBar.hideBar();
            FloatViewManager.this.barHiddenByUser = true;
            // Removing any pending message 1 restarts the two-second delay, so repeated taps keep
            // the bar hidden until two seconds after the last one.
            FloatViewManager.this.mHandler.removeMessages(1);
            FloatViewManager.this.mHandler.sendEmptyMessageDelayed(1, 2000L);
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28173, 4);
            if (FloatViewManager.this.handlerBar.getLastHandleMoveOffset() > 1.0F)
              QuickPanelStats.getInstance().reportGuideClick();
          }
        }
        else
        {
          FloatViewManager.this.forwardTouchEvent(event);
        }
      }
      return handled;
    }
  }

  /**
   * Gets the panel's expand and collapse notices. expanded records whether the current open has
   * been handled, so the work in each method runs once per open and once per close.
   */
  class PanelStateCallback
    implements FloatWindowBase.FloatViewListener
  {
    protected boolean expanded = false;

    PanelStateCallback()
    {
    }

    @Override
    public void onCollapsed(FloatWindowBase floatWindow)
    {
      // A null window skips the window teardown but still runs the rest.
      if (floatWindow != null)
      {
        // A window already gone or not showing means this close was handled, so only the flag is
        // reset.
        if ((!floatWindow.isShowing()) || (floatWindow.getVisibility() == View.GONE))
        {
          this.expanded = false;
          return;
        }
        FloatViewManager.this.shortcutController.reset();
        floatWindow.tryCloseView();
        floatWindow.setVisibility(View.GONE);
        FloatViewManager.this.updateLayoutType();
      }
      if (FloatViewManager.this.handlerBar != null)
        FloatViewManager.this.handlerBar.setVisibility(View.VISIBLE);
      PiQuickPanelUD.getInstance().releaseSession();
      if (FloatViewManager.this.panelView != null)
        FloatViewManager.this.panelView.restoreBackground();
      long now = System.currentTimeMillis();
      // Example: opened at 1000 ms and closed at 1400 ms, 400 / 500 is 0, so the close is quick;
      // closed at 1600 ms, 600 / 500 is 1, so it is not.
      boolean quickClose = false;
      // a close within half a second of opening counts as a quick close
      if ((FloatViewManager.this.lastShowTime > 0L) && ((now - FloatViewManager.this.lastShowTime) / 500L < 1L))
      {
        QuickPanelStats.getInstance().reportGuideClose();
        quickClose = true;
      }
      // The counter gets a trigger when the panel closed without expanding, or when it expanded
      // but FunctionManager reported no action.
      if ((FloatViewManager.this.guideCounter != null) && ((this.expanded) && (FloatViewManager.this.actionHandler != null) && (!FloatViewManager.this.actionHandler.isReported()) || (!this.expanded)))
        FloatViewManager.this.guideCounter.recordTrigger();
      // The guide ends for good, with the flag saved in prefs, when a tip was shown, the panel had
      // expanded, the close was not quick and an action was reported.
      if ((FloatViewManager.this.shortcutController.hasTip()) && (this.expanded) && (!quickClose) && (FloatViewManager.this.actionHandler.isReported()))
      {
        QuickPanelPrefs.getInstance().setHaveGuideClosePanel(true);
        FloatViewManager.this.shortcutController.clearTip();
        FloatViewManager.this.guideCounter = null;
      }
      this.expanded = false;
      if (QuickPanelPrefs.getInstance().getItIsFirstClickSessionManager())
        FloatViewManager.this.actionHandler.stopGuideAnimation();
    }

    @Override
    public void onExpanded(FloatWindowBase floatWindow)
    {
      // Runs once per open. It resets the reported flag that onCollapsed checks and stores the
      // open time used for the quick-close test.
      if (!this.expanded)
      {
        FloatViewManager.this.actionHandler.resetReported();
        if (ServiceSettings.getInstance().isReportEnabled())
          StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28172, 4);
        long now = System.currentTimeMillis();
        FloatViewManager.this.lastShowTime = now;
        Bundle request = new Bundle();
        Bundle result = new Bundle();
        request.putInt("plugin.request", 26);
        PiQuickPanelUD.getInstance().sendRequest(request, result);
      }
      this.expanded = true;
    }
  }
}
