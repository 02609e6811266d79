/*
 * Slides the panel in from the right edge: x runs from screenWidth (hidden) to 0 (shown).
 * Animations run on the calling pool thread and post each frame through MoveRunnable. Release and
 * fling pick expand or collapse from posX and the last horizontal direction, and the tint deepens
 * as the container nears 0. The default position leaves the handle on screen.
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

@SuppressWarnings("deprecation")
public final class RightFloatWindow extends FloatWindowBase {

    public RightFloatWindow(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onGuideAnimation(int guideType) {

        // Slides to x = 0.75 × screen width (810 on a 1080 px screen); type 1 then waits 500 ms
        // and returns to hidden.
        animateTo(posX, (int) (0.75 * ScreenUtil.getScreenWidth(mContext)), 500);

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

        int hiddenX = getHiddenX();

        animateTo(posX, hiddenX, collapseDurationMs);

        animating = false;

    }

    @Override
    protected void animateExpand() {

        animating = true;

        pendingAfterAnimation = false;

        int shownX = getShownX();

        animateTo(posX, shownX, expandDurationMs);

        animating = false;

    }

    @Override
    public int getBackgroundColor() {

        int hiddenX = getHiddenX(), shownX = getShownX();

        // progress = (hiddenX − posX) / (hiddenX − shownX), clamped to 0..1. On a 1080 px screen,
        // posX 810 gives 270 / 1080 = 0.25 and an alpha of (int)(127 × 0.25) = 31.
        float progress = (shownX - posX == 0) ? 1 : ((float) (hiddenX - posX) / (float) (hiddenX - shownX));

        if (progress > 1) progress = 1;

        if (progress < 0) progress = 0;

        int alpha = (int) (END_ALPHA_BG_COLOR * progress);

        int color = Color.argb(alpha, 0, 0, 0);

        return color;

    }

    @Override
    public int getHiddenX() {
        return ScreenUtil.getScreenWidth(mContext);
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
        // The default x leaves the container's leftmost handle_width pixels on screen.
        pos[0] = getHiddenX() - QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.handle_width);
        pos[1] = screenHeight - (QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.container_height) + bottomOffset);
        return pos;
    }

    @Override
    protected QuickPanelAbsoluteLayout createRootView() {
        return (QuickPanelAbsoluteLayout) QuickPanelHelper.getInstance().inflate(mContext, R.layout.right_float_window, null);
    }

    @Override
    protected String getBitmapKey() {
        return QuickPanelImages.handleVerticalIcon;
    }

    @Override
    protected void onDrag(MotionEvent event) {
        // The container's left edge sits handle_width to the left of the finger, so the finger
        // stays that far inside it.
        moveTo((int) (event.getRawX() - QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(R.dimen.handle_width)), -1);
    }

    @Override
    public boolean isTouchInContainer(MotionEvent event) {
        // Raw y is tested against the visible height placed at the screen bottom; the x range is
        // the visible rect's local left..right.
        int rawx = (int) event.getRawX(), rawy = (int) event.getRawY();

        Rect rect = new Rect();

        containerView.getLocalVisibleRect(rect);

        int height = rect.bottom;

        int screenHeight = ScreenUtil.getScreenHeight(mContext);

        rect.bottom = screenHeight;

        rect.top = rect.bottom - height;

        return rect.contains(rawx, rawy);
    }

    @Override
    public boolean isTouchInTouchView(MotionEvent event) {
        // The strip starts at screenWidth minus the visible local right and is touchView-wide. If
        // the visible local right is 270 on a 1080 px screen, it starts at 810.
        int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();

        Rect rect = new Rect();
        containerView.getLocalVisibleRect(rect);

        int height = rect.bottom;

        int screenHeight = ScreenUtil.getScreenHeight(mContext);
        int screenWidth = ScreenUtil.getScreenWidth(mContext);
        rect.bottom = screenHeight;

        rect.top = rect.bottom - height;

        rect.left = screenWidth - rect.right;
        rect.right = screenWidth;

        rect.right = rect.left + touchView.getWidth();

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
     * The threshold depends on the last drag direction. On a 1080 px screen, moving left collapses
     * only from posX ≥ 540, and moving right collapses from ≥ 21 (2% of the way to hidden). With
     * no direction the threshold is 0, and since moveTo keeps x ≥ 0, the release collapses.
     */
    @Override
    protected void onHandleRelease() {

        int hiddenX = getHiddenX(), shownX = getShownX(), thresholdX = 0;

        if (horizontalDirection == -2) {

            thresholdX = shownX + (int) ((hiddenX - shownX) * 0.5);

        } else if (horizontalDirection == 2) {

            thresholdX = shownX + (int) ((hiddenX - shownX) * 0.02);
        }

        if (posX >= thresholdX) {

            // A close is reported only when the panel is released at least three quarters hidden
            // (posX ≥ 810 on 1080) and is not currently expanded.
            int closeReportX = shownX + (int) ((hiddenX - shownX) * 0.75);

            if (posX >= closeReportX && !expanded) {
                QuickPanelStats.getInstance().reportPanelClose();

            }

            collapse();

        } else {

            expand();

        }

    }

    /**
     * A fling to the left expands and one to the right collapses. With direction 0 the fling is
     * not consumed, so the release path runs instead.
     */
    @Override
    protected boolean handleFling() {

        boolean fling = false;

        if (horizontalDirection == -2) {

            expand();

            fling = true;

        } else if (horizontalDirection == 2) {

            collapse();

            fling = true;

        }

        return fling;
    }
}
