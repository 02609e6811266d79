/*
 * A panel that slides up from the screen bottom through three heights. Each height is the screen
 * height minus a dimension resource and bottomOffset: getBottomLimit (collapsed), getMidPosition
 * and getTopLimit (expanded). Drag, release and fling handlers choose between expand and collapse.
 * The animation methods sleep in loops and post MoveRunnable steps to handler, so they block the
 * thread that calls them. Every move passes -1 for x, so only the vertical position changes.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelStats;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import quickpanel.Easing;
import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

import tcs.ScreenUtil;

/**
 * 从屏幕底部滑出的浮窗view
 *
 * @see QuickPanelAbsoluteLayout
 */
public final class SlideFloatView extends FloatWindowBase {






  public SlideFloatView(Context context) {
    super(context);
  }

  @Override
  protected void onGuideAnimation(final int guideType) {
    // Guide animation: moves to half the expanded height above the screen bottom with 500 passed
    // as the last argument. For guide type 1 it waits 500 ms and then returns to the bottom limit.
    animateTo(posY, (int) (ScreenUtil.getScreenHeight(mContext) - QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.quick_panel_expanded_height) * 0.5), 500);
    if (guideType == 1) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
      animateTo(posY, getBottomLimit(), 200);
    }
    this.animating = false;
  }

  @Override
  protected void animateCollapse() {
    this.animating = true;
    pendingAfterAnimation = false;
    animateTo(posY, getBottomLimit(), 80);
    this.animating = false;
  }

  /**
   * expand the panel, with quick or slow animation
   * <p/>
   */
  @Override
  protected void animateExpand() {

    this.animating = true;
    pendingAfterAnimation = false;
    int startY = posY;
    int topLimit = getTopLimit();
    int midPosition = getMidPosition();

    // speedUp is true when the start is at least 0.8 of the mid-to-top distance away from mid.
    // Example: top 400, mid 800 and start 1200 give 400 ≥ 320, so it speeds up. Otherwise a single
    // move goes straight to mid.
    boolean speedUp = Math.abs(startY - midPosition) >= Math.abs(midPosition - topLimit) * .8;
    if (!speedUp) {
      handler.post(new MoveRunnable(midPosition));
      this.animating = false;
      return;
    }

    // accelerate upwards to the top limit
    int delta = -50;
    // Stops once posY reaches the top limit or pendingAfterAnimation is set. delta is an int, so
    // each 1.1 scaling truncates: -55, -60, -66 and so on, one step every 10 ms, clamped at 0.
    while (posY > topLimit && !pendingAfterAnimation) {
      delta *= 1.1f;
      int nextPos = posY + delta;
      if (nextPos < 0) {
        nextPos = 0;
      }
      handler.post(new MoveRunnable(nextPos));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
      }
    }
    if (speedUp) {
      // ease back down to the middle position
      startY = posY;
      boolean started = false;
      int animationDuration = 300;
      long animationStartTime = System.currentTimeMillis();
      long time = animationStartTime;

      // The first pass uses time equal to the start time, so t is 0 and the first posted step is
      // startY. The loop ends once 300 ms have passed.
      while (true) {
        if (started) {
          time = System.currentTimeMillis();
        }
        float elapsedTime = (time - animationStartTime);
        float t = elapsedTime / animationDuration;
        if (t >= 1 || t < 0) {
          break;
        }
        int total = midPosition - startY;
        // easeOutCubic scales the distance from startY to mid, so steps are large early and shrink
        // near the end.
        int step = (int) (Easing.easeOutCubic(t, 0f, 1f, 1) * total) + startY;
        if (step < 0) {
          step = 0;
        }
        handler.post(new MoveRunnable(step));
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        started = true;
      }
      // The final post lands exactly on mid, since the last eased step can stop short of it.
      handler.post(new MoveRunnable(midPosition));
    }
    this.animating = false;
  }

  @Override
  public int getBackgroundColor() {
    float ratio = 1.0f;
    int bottom = getBottomLimit();
    int middle = getMidPosition();
    if (middle - posY == 0) {
      ratio = 1.0f;
    } else {
      // Fraction of the way from the bottom limit up to mid, clamped to 0..1, gives alpha up to
      // 127. Example: bottom 1800, mid 1200 and posY 1500 give 0.5, so alpha is 63.
      ratio = (float) (bottom - posY) / (float) (bottom - middle);
    }

    if (ratio > 1.0f) {
      ratio = 1.0f;
    }
    if (ratio < 0.0f) {
      ratio = 0.0f;
    }
    return Color.argb((int) (ratio * 127), 0x00, 0x00, 0x00);
  }

  @Override
  public int getHiddenX() {
    return -1;
  }

  @Override
  public int getBottomLimit() {
    // The collapsed position: screen height minus collapsed height and bottomOffset.
    return ScreenUtil.getScreenHeight(mContext) - (QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.quick_panel_collapsed_height)
      + bottomOffset);
  }

  public int getMidPosition() {
    return ScreenUtil.getScreenHeight(mContext) - (QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.quick_panel_middle_height)
      + bottomOffset);
  }

  @Override
  public int getShownX() {
    return -1;
  }

  @Override
  public int getTopLimit(){
    int result=0;
    // Returns 0 when the context or the resources are null.
    if(mContext!=null){
      Resources resource=QuickPanelHelper.getInstance().getResources();
      if(resource!=null){
        result=ScreenUtil.getScreenHeight(mContext) - (resource.getDimensionPixelSize(R.dimen.quick_panel_expanded_height)
          + bottomOffset);
      }
    }
    return result;
  }

  @Override
  protected int[] getDefaultPosition() {
    return new int[]{0, getBottomLimit()};
  }

  @Override
  protected QuickPanelAbsoluteLayout createRootView() {
    return (QuickPanelAbsoluteLayout) QuickPanelHelper.getInstance().inflate(mContext, R.layout.quick_panel_horizontal, null);
  }

  @Override
  protected String getBitmapKey() {
    return QuickPanelImages.handleHorizonIcon;
  }

  @Override
  protected void onDrag(MotionEvent event) {
    // Places the panel's top the collapsed height above the finger's raw y.
    moveTo(-1, (int) (event.getRawY() - QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.quick_panel_collapsed_height)));
  }

  /**
   * 判断浮窗是否盖住坐标
   */
  @Override
  public boolean isTouchInContainer(MotionEvent event) {
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    Rect r = new Rect();
    containerView.getLocalVisibleRect(r);
    int bottomMax = ScreenUtil.getScreenHeight(mContext);
    // The visible rect's bottom is used as the visible height. That band is placed flush against
    // the screen bottom and tested against the raw touch point.
    int height = r.bottom;
    r.bottom = bottomMax;
    r.top = r.bottom - height;
    return r.contains(x, y);
  }

  /**
   * 判断TouchView是否盖住坐标
   */
  @Override
  public boolean isTouchInTouchView(MotionEvent event) {
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();



    Rect r = new Rect();
    containerView.getLocalVisibleRect(r);
    int bottomMax = ScreenUtil.getScreenHeight(mContext);
    int height = r.bottom;
    r.bottom = bottomMax;
    r.top = r.bottom - height;
    int touchViewHeight = touchView.getHeight();
    // Same band as isTouchInContainer, cut to the touch view's height measured from the band's
    // top.
    r.bottom = r.top + touchViewHeight;
    return r.contains(x, y);
  }

  @Override
  protected void postMove(int posY) {
    handler.post(new MoveRunnable(posY));
  }

  @Override
  protected void onHandleRelease() {
    int threshold = 0;
    // Direction 1 collapses only when posY is past halfway. Direction -1 collapses unless posY is
    // within 2.5% of the top. Any other direction leaves the threshold at 0. Example: top 400 and
    // bottom 1800 give 1100 and 435.
    if (verticalDirection == 1) {
      threshold = getTopLimit()
          + (int) ((getBottomLimit() - getTopLimit()) * .5);
    } else if (verticalDirection == -1) {
      threshold = getTopLimit()
          + (int) ((getBottomLimit() - getTopLimit()) * 0.025);
    }

    if (posY >= threshold) {
      int collapsePosition = getTopLimit()
          + (int) ((getBottomLimit() - getTopLimit()) * 0.75);
      // The close stat is reported only for a release at 75% or more of the way down while not
      // expanded; in the example above, posY ≥ 1450.
      if (posY >= collapsePosition && !expanded) {
        QuickPanelStats.getInstance().reportPanelClose();
      }

      collapse();
    } else {
      expand();
    }
  }

  @Override
  protected boolean handleFling() {
    boolean continued = true;
    if (verticalDirection == 1) {
      expand();
    } else if (verticalDirection == -1) {
      collapse();
    } else {
      // No direction means no fling action, and false is returned.
      continued = false;
    }
    return continued;
  }

  protected class MoveRunnable implements Runnable {
    protected int position;

    MoveRunnable(int position) {
      this.position = position;
    }

    @Override
    public void run() {
      // Runs on the handler's thread, so moves posted from the animation loops are applied there
      // in order.
      moveTo(-1, position);
    }
  }

}
