/*
 * A thin overlay strip, added to the window manager, that watches touches and reports when a
 * gesture counts as a quick swipe. The model passed to the constructor picks the layout: 1 is a
 * full-width strip at the bottom, while 2 and 3 are narrow strips at the bottom right and bottom
 * left. Its thickness comes from preferences in dp. shouldHandleEvent sends each event to the
 * detector for that edge, which measures from the first move and returns true once the swipe
 * qualifies. tryShowView and tryCloseView add and remove the window. hideBar and resumeBar shrink
 * it to zero height and make it untouchable, then restore it.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import meri.util.AccessHelper;

import quickpanel.QuickPanelHelper;

import tcs.DensityUtil;
import tcs.ScreenUtil;
import tcs.SystemInfo;

public class HandlerBar extends LinearLayout {
  public static final String TAG = "HandlerBar";
  protected Context mContext = null;
  protected LinearLayout mLinearLayout = null;
  /**
   * The window params this bar owns. The constructor, hideBar, resumeBar and
   * reloadHandlerBarHeight all edit this one object and push it with updateViewLayout, and
   * isBarHide reads its height.
   */
  protected WindowManager.LayoutParams layoutParams = null;
  /**
   * The height resumeBar restores. For model 1 it follows the preference thickness. For models 2
   * and 3 it keeps the side_handler_bar_height resource value set in the constructor, because
   * reloadHandlerBarHeight changes only their width.
   */
  protected int mBarHeight = 0;
  /**
   * Minimum swipe distance in dp, replaced from preferences by updateMinOffset and converted to px
   * at each check.
   */
  protected int mMinOffset = 25;
  protected int mCurrentModel = 1;

  protected final int INVISIBLE_COLOR = 0;

  protected final int VISIBLE_COLOR = 0xFF28B6FF;
  protected final int DEFAULT_FLOATMINOFFSET_TIME = 300;
  // tan(30°): maximum slope of a swipe that opens the panel
  protected final float tan30 = 0.577f;

  /**
   * -1 means no gesture start is recorded; the first ACTION_MOVE of a gesture fills both
   * coordinates and the start time.
   */
  protected float mLastY = -1;
  protected float mLastX = -1;
  protected long mLastOnTouchEventTime = -1;

  protected float mLastHandleMoveOffset = 0;
  /**
   * Latched: once set true it stays true for the rest of the gesture, until ACTION_UP or
   * ACTION_CANCEL clears it.
   */
  boolean mTouchHandled = false;
  /**
   * Guards addView and removeView so each runs at most once per show/close cycle.
   */
  protected boolean mIsShowing = false;

  public HandlerBar(Context context, int model) {
    super(context);

    mContext = context;
    mCurrentModel = model;
    int barHeight = DensityUtil.dip2px(context, QuickPanelPrefs.getInstance().getHandlerBarHeight());
    setEnabled(true);
    LinearLayout.LayoutParams layParams = null;
    switch (mCurrentModel) {
      case 1:
        // Model 1 uses the bar thickness as the window height across the full width, pinned to the
        // bottom.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, barHeight, 0, 0, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, barHeight);
        break;
      case 2:
        // Models 2 and 3 use the thickness as the width and take the height from a dimension
        // resource, pinned to the bottom right or bottom left corner.
        layoutParams = new WindowManager.LayoutParams(barHeight, QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.side_handler_bar_height), 0, 0, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layParams = new LinearLayout.LayoutParams(barHeight, WindowManager.LayoutParams.MATCH_PARENT);
        break;
      case 3:
        layoutParams = new WindowManager.LayoutParams(barHeight, QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.side_handler_bar_height), 0, 0, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        break;
      default:
        break;
    }

    // Not focusable, and not touch modal, so touches outside the strip go to the windows behind
    // it.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
      WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    int sdkVersion = SystemInfo.getSdkVersion();
    // TYPE_TOAST is used only when the float-window permission check returns 0 and toast windows
    // are supported. Otherwise the type is TYPE_PHONE up to HONEYCOMB and TYPE_SYSTEM_ALERT after
    // it.
    boolean useToastWindow = AccessHelper.getFloatWindowPermission() == 0 && AccessHelper.supportsToastWindow();
    if (sdkVersion <= Build.VERSION_CODES.HONEYCOMB) {
      layoutParams.type = useToastWindow ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
    } else {
      layoutParams.type = useToastWindow ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    mBarHeight = layoutParams.height;
    mLinearLayout = new LinearLayout(mContext);
    // The inner layout starts fully transparent; setUserVisible swaps its colour so the strip can
    // be seen.
    mLinearLayout.setBackgroundColor(INVISIBLE_COLOR);
    addView(mLinearLayout, layParams);

    updateMinOffset();
  }

  public void updateMinOffset() {
    QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
    mMinOffset = prefs.getShowFloatMinOffset();
  }

  public boolean shouldHandleEvent(MotionEvent event) {
    boolean shouldHandle = false;
    // Any model other than 1, 2 or 3 falls to default and never handles an event.
    switch(mCurrentModel){
      case 2:
        shouldHandle=shouldHandleEventRight(event);
        break;
      case 3:
        shouldHandle=shouldHandleEventLeft(event);
        break;
      case 1:
        shouldHandle=shouldHandleEventBottom(event);
        break;
      default:
        break;
    }
    return shouldHandle;
  }

  protected boolean shouldHandleEventBottom(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      mLastHandleMoveOffset = 0;
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // The start point comes from the first move, not from ACTION_DOWN, so distance and time are
      // measured from when the finger first moves.
      if (mLastY == -1) {

        mLastY = event.getRawY();
        mLastX = event.getRawX();
        mLastOnTouchEventTime = System.currentTimeMillis();
        mTouchHandled = false;
      }
      float offsetX = Math.abs(mLastX - event.getRawX());
      float offsetY = Math.abs(mLastY - event.getRawY());
      // Qualifies when vertical travel beats the minimum, horizontal/vertical stays within tan30,
      // and less than 300 ms has passed since the start. Example: a 25 dp minimum at density 2 is
      // 50 px, and a move of 60 px vertically and 20 px sideways gives 0.33, so it counts. The
      // offset test runs first, so the division never sees a zero offsetY.
      if (offsetY > DensityUtil.dip2px(mContext, mMinOffset) && ((offsetX /offsetY) <=tan30) && (System.currentTimeMillis() - mLastOnTouchEventTime < DEFAULT_FLOATMINOFFSET_TIME)) {
        mTouchHandled = true;
      }

    }

    // ACTION_UP and ACTION_CANCEL reset the start point to -1 so the next gesture starts over.
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      mLastY = -1;
      mLastX = -1;
      mTouchHandled = false;
    }

    //handle whether the correct bar is touched, yes, return true, no, false
    return mTouchHandled;
  }

  protected boolean shouldHandleEventRight(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      mLastHandleMoveOffset = 0;
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (mLastY == -1) {

        mLastY = event.getRawY();
        mLastX = event.getRawX();
        mLastOnTouchEventTime = System.currentTimeMillis();
        mTouchHandled = false;
      }
      float offsetX = Math.abs(mLastX - event.getRawX());
      float offsetY = Math.abs(mLastY - event.getRawY());
      // Same test as the bottom bar with the axes swapped: horizontal travel must beat the minimum
      // and the vertical/horizontal ratio must stay within tan30.
      if (offsetX > DensityUtil.dip2px(mContext, mMinOffset) && ((offsetY /offsetX) <=tan30) && (System.currentTimeMillis() - mLastOnTouchEventTime < DEFAULT_FLOATMINOFFSET_TIME)) {
        mTouchHandled = true;
      }

    }

    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      mLastY = -1;
      mLastX = -1;
      mTouchHandled = false;
    }

    //handle whether the correct bar is touched, yes, return true, no, false
    return mTouchHandled;
  }

  protected boolean shouldHandleEventLeft(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      mLastHandleMoveOffset = 0;
    }

    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (mLastY == -1) {

        mLastY = event.getRawY();
        mLastX = event.getRawX();
        mLastOnTouchEventTime = System.currentTimeMillis();
        mTouchHandled = false;
      }
      float offsetX = Math.abs(mLastX - event.getRawX());
      float offsetY = Math.abs(mLastY - event.getRawY());
      // Identical to the right-edge check; left and right bars accept a horizontal swipe in either
      // direction because both offsets are absolute.
      if (offsetX > DensityUtil.dip2px(mContext, mMinOffset) && ((offsetY /offsetX) <=tan30) && (System.currentTimeMillis() - mLastOnTouchEventTime < DEFAULT_FLOATMINOFFSET_TIME)) {
        mTouchHandled = true;
      }

    }

    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      mLastY = -1;
      mLastX = -1;
      mTouchHandled = false;
    }

    //handle whether the correct bar is touched, yes, return true, no, false
    return mTouchHandled;
  }

  public float getLastHandleMoveOffset() {
    return mLastHandleMoveOffset;
  }

  /**
   * The thickness is the height of the bottom bar, also kept in mBarHeight for resumeBar, and the
   * width of the side bars.
   */
  public void reloadHandlerBarHeight() {
    QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
    int barHeight = DensityUtil.dip2px(mContext, prefs.getHandlerBarHeight());
    if (mCurrentModel == 1) {
      layoutParams.height = barHeight;
      mBarHeight = barHeight;
    } else {
      layoutParams.width = barHeight;
    }
    // If updateViewLayout fails, the error is only logged and the params keep their new values.
    try {
      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      wm.updateViewLayout(this, layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void hideBar() {
    int currentVisibility = getVisibility();
    // Acts only while the view is VISIBLE. Zero height is what isBarHide tests for.
    if (currentVisibility == View.VISIBLE) {
      layoutParams.height = 0;
      //设置FLAG_NOT_TOUCHABLE,FLAG_NOT_FOCUSABLE ,这样可以将这个barView变成不可以接触的
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      try {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(this, layoutParams);
      } catch (Exception e) {
      }
    }
  }

  public void resumeBar() {
    int currentVisibility = getVisibility();
    // Restores the height saved in mBarHeight and the constructor's flags.
    if (currentVisibility == View.VISIBLE) {
      layoutParams.height = mBarHeight;
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      try {
        // The update is pushed only when the view is shown; otherwise the stored params wait for a
        // later update or addView.
        if (isShown()) {
          WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
          wm.updateViewLayout(this, layoutParams);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public boolean isBarHide() {
    return (layoutParams.height == 0);
  }

  /**
   * try to show the view
   *
   * @return true if showed, false if failed
   */
  public boolean tryShowView() {
    try {
      // Returns true when already showing without adding the view again.
      if (!mIsShowing) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(this, layoutParams);
        mIsShowing = true;
      }
      return true;
    } catch (Exception ex) {
      // A failed addView leaves mIsShowing false, so this cleanup call does nothing and the result
      // is false.
      tryCloseView();
      return false;
    }
  }

  /**
   * try to close the view
   *
   * @return true if closed, false if failed
   */
  public boolean tryCloseView() {
    try {
      // A closed bar returns true at once. If removeView throws, mIsShowing stays true and the
      // result is false.
      if (mIsShowing) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this);
        mIsShowing = false;
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }


  public void show() {
    tryShowView();
  }

  public void close() {
    tryCloseView();
  }

  public void setUserVisible(boolean visible) {
    // Only the inner layout's background changes; the window keeps the same size and touch
    // handling whether the strip is visible or not.
    mLinearLayout.setBackgroundColor(visible ? VISIBLE_COLOR : INVISIBLE_COLOR);
  }

  /**
   * Left empty, so the bar sends no accessibility events.
   */
  @Override
  public void sendAccessibilityEvent(int eventType) {
  }

  @Override
  public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
  }
}
