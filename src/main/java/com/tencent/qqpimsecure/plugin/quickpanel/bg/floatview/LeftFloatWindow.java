/*
 * Slides the panel in from the left edge: x runs from -screenWidth (hidden) to 0 (shown).
 * Animations run on the calling pool thread and post each frame through MoveRunnable. Release and
 * fling pick expand or collapse from posX and the last horizontal direction, and the tint deepens
 * as the container nears 0.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelStats;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import quickpanel.QuickPanelHelper;
import quickpanel.QuickPanelImages;

import tcs.ScreenUtil;

public final class LeftFloatWindow extends FloatWindowBase {

    public LeftFloatWindow(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onGuideAnimation(int guideType) {

        // Slides to x = -0.75 × screen width (-810 on a 1080 px screen); type 1 then waits 500 ms
        // and returns to hidden.
        animateTo(posX, (int) (0.75 * -ScreenUtil.getScreenWidth(mContext)), 500);
        if (guideType == 1) {

            try {
                Thread.sleep(500);

            } catch (InterruptedException ie) {

            }

            animateTo(posX, getHiddenX(), 200);

        }

        animating = false;

    }

    @Override
    protected void animateCollapse() {

        animating = true;

        pendingAfterAnimation = false;

        animateTo(posX, getHiddenX(), collapseDurationMs);

        animating = false;

    }

    @Override
    protected void animateExpand() {

        animating = true;

        pendingAfterAnimation = false;

        animateTo(posX, getShownX(), expandDurationMs);

        animating = false;

    }

    @Override
    public int getBackgroundColor() {

        int hiddenX = getHiddenX(), shownX = getShownX();

        // progress is 0 at hiddenX and 1 at shownX, clamped to that range. On a 1080 px screen,
        // posX -540 gives (−540 + 1080) / 1080 = 0.5 and an alpha of (int)(127 × 0.5) = 63.
        float progress = (shownX - posX == 0) ? 1 : ((float) (posX - hiddenX) / (float) (shownX - hiddenX));

        if (progress > 1) progress = 1;

        if (progress < 0) progress = 0;

        int alpha = (int) (END_ALPHA_BG_COLOR * progress);

        int color = Color.argb(alpha, 0, 0, 0);

        return color;
    }

    @Override
    public int getHiddenX() {
        return -ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    public int getBottomLimit() {

        return -1;
    }

    @Override
    public int getShownX() {
        return 0;
    }

    @Override
    public int getTopLimit() {
        return -1;
    }

    @Override
    protected int[] getDefaultPosition() {
        int[] pos = new int[2];
        int screenHeight = ScreenUtil.getScreenHeight(mContext);
        pos[0] = getHiddenX();
        // The container's bottom sits bottomOffset pixels above the screen bottom, for a
        // container_height-tall container.
        pos[1] = screenHeight - (QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.container_height) + bottomOffset);
        return pos;
    }

    @Override
    protected QuickPanelAbsoluteLayout createRootView() {
        return (QuickPanelAbsoluteLayout) QuickPanelHelper.getInstance().inflate(mContext, R.layout.left_float_window, null);
    }

    @Override
    protected String getBitmapKey() {

        return QuickPanelImages.handleVerticalIcon;
    }

    @Override
    protected void onDrag(MotionEvent event) {
        // The finger's raw x maps to rawX − screenWidth; rawX 300 on a 1080 px screen gives −780.
        moveTo((int) (event.getRawX() + getHiddenX()), -1);
    }

    @Override
    public boolean isTouchInContainer(MotionEvent event) {
        // Raw y is tested against the visible height placed at the screen bottom; the x range is
        // the visible rect's local left..right.
        int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();

        Rect rect = new Rect();
        containerView.getLocalVisibleRect(rect);

        int height = rect.bottom;

        int screenHeight = ScreenUtil.getScreenHeight(mContext);

        rect.bottom = screenHeight;

        rect.top = rect.bottom - height;

        return rect.contains(rawX, rawY);
    }

    @Override
    public boolean isTouchInTouchView(MotionEvent event) {
        // The strip is touchView-wide and ends at the visible width, so it is the right end of the
        // visible container, anchored to the bottom like isTouchInContainer.
        int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();

        Rect rect = new Rect();
        containerView.getLocalVisibleRect(rect);

        int height = rect.bottom;

        int width = rect.width();

        int screenHeight = ScreenUtil.getScreenHeight(mContext);

        rect.bottom = screenHeight;

        rect.top = rect.bottom - height;

        rect.left = 0;
        rect.right = width;

        rect.left = rect.right - touchView.getWidth();

        return rect.contains(rawX, rawY);
    }

    /**
     * Carries one frame to the main thread, where moveTo clamps it and updates posX and the tint.
     */
    protected class MoveRunnable implements Runnable {

        protected int targetX;

        MoveRunnable(int tx) {
            this.targetX = tx;
        }

        @Override
        public void run() {
            moveTo(targetX, -1);
        }
    }

    @Override
    protected void postMove(int x) {
        handler.post(new MoveRunnable(x));
    }

    /**
     * The threshold depends on the last drag direction. On a 1080 px screen, moving left expands
     * only from posX ≥ −21 (2% of the way to hidden), and moving right expands from ≥ −540. With
     * no direction the threshold stays 0, so only a fully shown panel expands.
     */
    @Override
    protected void onHandleRelease() {

        int shownX = getShownX();
        int thresholdX = 0;

        if (horizontalDirection == -2) {

            thresholdX = shownX + (int) ((getHiddenX() - shownX) * 0.02);

        } else if (horizontalDirection == 2) {

            thresholdX = shownX + (int) ((getHiddenX() - shownX) * 0.5);
        }

        if (posX >= thresholdX) {

            expand();

        } else {

            // A close is reported only when the panel is released at least three quarters hidden
            // (posX ≤ −810 on 1080) and is not currently expanded.
            int closeReportX = shownX + (int) ((getHiddenX() - shownX) * 0.75);

            if (posX <= closeReportX && !expanded) {

                QuickPanelStats.getInstance().reportPanelClose();

            }

            collapse();

        }

    }

    /**
     * A fling to the left collapses and one to the right expands. With direction 0 the fling is
     * not consumed, so the release path runs instead.
     */
    @Override
    protected boolean handleFling() {

        boolean fling = false;

        if (horizontalDirection == -2) {

            collapse();

            fling = true;

        } else if (horizontalDirection == 2) {

            expand();

            fling = true;

        }

        return fling;
    }

}
