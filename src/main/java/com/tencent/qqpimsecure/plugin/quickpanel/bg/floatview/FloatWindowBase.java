/*
 * Drives a panel that slides along one screen edge inside a full-screen overlay window. The
 * constructor builds the root view, the layout params and the touch handling; tryShowView adds the
 * window to the WindowManager, and tryCloseView or destroy remove it. Drags on the handle move the
 * container through moveTo, which clamps x and y to the subclass limits and recomputes the
 * background tint from the position. expand, collapse and guideAnimation run on a pool thread,
 * where the subclass animation sleeps frame by frame and posts each position to the main thread
 * through postMove. The volatile flags coordinate these threads, and handle bitmaps are loaded
 * before showing and released by destroy.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;
import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.FunctionView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import quickpanel.LinearInterp;
import quickpanel.NightModeManager;

import tcs.DensityUtil;
import tcs.SystemInfo;
import tcs.ThreadPoolService;

import uilib.components.QImageView;

/**
 * 浮窗基类
 */
@SuppressWarnings("deprecation")
public abstract class FloatWindowBase {

    /**
     * Notified on the main thread through the handler, after the expand or collapse animation has
     * returned on the pool thread.
     */
    public interface FloatViewListener {

        void onCollapsed(FloatWindowBase floatWindow);

        void onExpanded(FloatWindowBase floatWindow);

    }

    public interface AnimationCallback {

        void onAnimationEnd();

    }

    /**
     * These flags are written from pool threads in expand/collapse and read from touch callbacks
     * on the main thread, so they are volatile; their checks and updates are not locked.
     */
    protected volatile boolean animating, pendingAfterAnimation, expanded, tapPending;

    /**
     * When true, handle MOVE events no longer reach onDrag and flings are ignored; expand and
     * collapse both clear it after animating.
     */
    protected boolean dragLocked;

    protected Context mContext;

    /** 容纳 handle 及 panel 的容器 */
    protected QuickPanelAbsoluteLayout rootView;

    /** 容器浮窗的浮动起始 x 坐标 */
    protected int posX;

    /** 浮窗的 y 坐标，不变 */
    protected int posY;

    /**
     * Handle MOVE deltas set this: 1 for an upward move and -1 for a downward one, since screen y
     * grows downward. expand and collapse negate it afterwards.
     */
    protected int verticalDirection = 0;

    /**
     * Handle MOVE deltas set this: 2 after a move to the right, -2 after a move to the left, and 0
     * before any movement. Subclasses read it in onHandleRelease and handleFling to choose a
     * direction.
     */
    protected int horizontalDirection = 0;

    /** 用于监听容器上的手势 */
    protected View touchView;

    /** handle 及 panel 的容器 */
    protected ViewGroup containerView;

    protected FunctionView functionView;

    /**
     * Last value accepted by setVisibility; it starts as GONE to match the root view hidden in the
     * constructor.
     */
    protected int visibility = View.GONE;

    protected FloatViewListener listener;

    protected Handler handler;

    protected WindowManager.LayoutParams mLayoutParams;

    /**
     * Sets the type on the current params and records it in layoutType, the value
     * createLayoutParams reads when it builds params.
     */
    public void setLayoutParamsType(int type) {

        mLayoutParams.type = type;

        layoutType = type;

    }

    protected int getLayoutParamsType() {
        return layoutType;
    }

    protected abstract void animateCollapse();

    protected abstract void animateExpand();

    protected final int START_ALPHA_BG_COLOR = 0x00;

    /**
     * The tint alpha runs from 0 when the container is hidden to 0x7f when it is fully shown;
     * subclasses scale this end value by how far the container has moved.
     */
    protected final int END_ALPHA_BG_COLOR = 0x7f;

    /**
     * Durations in ms that the subclass expand and collapse animations pass to animateTo.
     */
    protected final int expandDurationMs = 150;

    protected final int collapseDurationMs = 80;

    protected float mLastHandleMoveOffset = 0f;

    /**
     * Pixel gap kept below the container when the default position is computed.
     */
    protected int bottomOffset = 0;

    /**
     * Field initializers run before the constructor body, so createLayoutParams sees this default
     * when no type has been set yet.
     */
    protected int layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

    /**
     * The value is taken in dp and converted with the context density, so it needs mContext and so
     * can only be called after construction.
     */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = DensityUtil.dip2px(mContext, bottomOffset);
    }

    /**
     * Unchanged values and values above 1 are skipped. Values from 0 up to the floor are raised to
     * it, and negative values pass through unchanged. Example: 0.05 becomes 0.09803922, while 0.5
     * stays 0.5.
     */
    public void setScreenBrightness(float percent) {

        if (mLayoutParams != null) {

            if (mLayoutParams.screenBrightness == percent) {
                return;
            }

            if (percent > 1)

            {

                return;

            }

            if (percent <= 0.09803922F && percent >= 0) {
                percent = 0.09803922F;

            }

            mLayoutParams.screenBrightness = percent;
            try {

                // The new params reach the live window only while the root view is shown; an
                // exception from the window manager is only logged.
                if (rootView.isShown())
                    ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(
                            rootView, mLayoutParams);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Order matters. mContext is set before createRootView and createLayoutParams, which
     * subclasses implement with it, and initViews needs the inflated root. The handler is bound to
     * the main looper so pool threads can post UI work through it.
     */
    public FloatWindowBase(Context ctx) {

        handler = new Handler(PiQuickPanelUD.getInstance().getApplicationContext().getMainLooper());

        this.mContext = ctx;

        this.rootView = createRootView();

        mLayoutParams = createLayoutParams();

        rootView.setVisibility(View.GONE);

        initViews();

    }

    /**
     * True from a successful addView until removeView, so the same view is never added twice.
     */
    protected boolean mIsShowing = false;

    /**
     * Adds the window only once, guarded by mIsShowing. Bitmaps are loaded before adding. On any
     * failure it hides the night view again, releases the bitmaps and returns false.
     */
    public boolean tryShowView() {
        boolean success = true;
        try {

            if (rootView != null && !mIsShowing) {

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

                initBitMap();

                NightModeManager.getInstance().showNightView();

                wm.addView(rootView, mLayoutParams);

                mIsShowing = true;

            }

        } catch (Exception e) {

            e.printStackTrace();

            NightModeManager.getInstance().hideIfNotActive();

            releaseBitMap();

            success = false;

        }

        return success;

    }

    /**
     * Removes the window and lets the night view hide if it is not active, but leaves the bitmaps
     * loaded. Returns false only when removal throws, and in that case mIsShowing stays true.
     */
    public boolean tryCloseView() {
        boolean success = true;
        try {

            if (rootView != null && mIsShowing) {

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(rootView);
                NightModeManager.getInstance().hideIfNotActive();

                mIsShowing = false;
            }

        } catch (Exception e) {

            e.printStackTrace();
            success = false;
        }

        return success;

    }

    /**
     * Time of the first collapse request that was dropped while a collapse was animating; 0 when
     * there is none.
     */
    protected long lastTapTime = 0;

    /**
     * Runs off the UI thread because animateCollapse blocks with sleeps. A second collapse tap
     * during a pending animation is dropped. If the state stays stuck for over 1 s, the next call
     * resets the flags and proceeds; a collapse that goes ahead clears the dropped tap's time.
     */
    public void collapse() {
        ((ThreadPoolService) PiQuickPanelUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {

            @Override
            public void run() {

                long curTime = System.currentTimeMillis();

                // Example: a request dropped at t=1000 records lastTapTime. A call at t=2100 finds
                // 1100 ms elapsed, clears the flags, and runs the collapse even if the earlier
                // animation never cleared them.
                if (lastTapTime > 0 && curTime - lastTapTime > 1000) {

                    lastTapTime = 0;

                    animating = false;

                    tapPending = false;

                } else if (animating && tapPending) {

                    if (lastTapTime <= 0) {
                        lastTapTime = System.currentTimeMillis();
                    }
                    return;

                }

                lastTapTime = 0;

                // pendingAfterAnimation is set only if another animation is running; the subclass
                // animations reset it when they start.
                markPendingIfAnimating();

                // Marks a collapse in progress. A second collapse is dropped while this is set,
                // but expand still proceeds, so an expand can overtake a running collapse.
                tapPending = true;

                // Blocks this pool thread until the subclass animation returns.
                animateCollapse();

                dragLocked = false;

                expanded = false;

                if (listener != null) handler.post(new CollapseRunnable());

                // Both directions are negated after each collapse or expand; the next handle MOVE
                // with a nonzero delta overwrites them.
                verticalDirection = -verticalDirection;

                horizontalDirection = -horizontalDirection;

            }

        }, "FloatWindowBaseView::collapse");
    }

    /**
     * Removes the window while it is added, even when hidden, then always releases the bitmaps.
     */
    public void destroy() {

        tryCloseView();

        releaseBitMap();

    }

    protected void onGuideAnimation(int guideType) {
    }

    /**
     * Runs on a pool thread like collapse. It proceeds when nothing is animating or a collapse is
     * pending; otherwise the request is dropped without a retry. Clearing tapPending means a
     * collapse issued during this expand is not dropped.
     */
    public void expand() {
        ((ThreadPoolService) PiQuickPanelUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {

            @Override
            public void run() {

                if (!animating || tapPending) {

                    markPendingIfAnimating();

                    tapPending = false;

                    animateExpand();

                    dragLocked = false;

                    expanded = true;

                    if (listener != null) handler.post(new ExpandRunnable());

                    verticalDirection = -verticalDirection;

                    horizontalDirection = -horizontalDirection;

                }

            }

        }, "FloatWindowBaseView::expand");
    }

    /**
     * The subclass animation blocks this pool thread. The callback runs on that thread, while the
     * collapse listener is posted to the main thread only when notifyCollapse is true.
     */
    public void guideAnimation(final AnimationCallback callback, final int guideType,
            final boolean notifyCollapse) {
        ((ThreadPoolService) PiQuickPanelUD.getInstance().getPluginContext().getService(4)).addTask(new Runnable() {

            @Override
            public void run() {

                markPendingIfAnimating();

                // Subclasses slide the container partway and, for guideType 1, back to hidden;
                // they clear animating when they finish.
                onGuideAnimation(guideType);

                if (callback != null) {

                    callback.onAnimationEnd();

                }

                if (notifyCollapse && listener != null) {

                    handler.post(new CollapseRunnable());

                }

            }

        }, "FloatWindowBaseView::guideAnimation");
    }

    protected abstract void postMove(int posX);

    protected abstract void onDrag(MotionEvent event);

    protected abstract void onHandleRelease();

    protected abstract boolean handleFling();

    protected abstract QuickPanelAbsoluteLayout createRootView();

    public abstract int getHiddenX();

    public abstract int getShownX();

    public abstract int getTopLimit();

    public abstract int getBottomLimit();

    protected abstract int[] getDefaultPosition();

    protected abstract int getBackgroundColor();

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    protected abstract String getBitmapKey();

    public View getView() {
        return rootView;
    }

    /**
     * Reports whether the root and its ancestors are visible on screen, unlike mIsShowing, which
     * only records whether the view has been added.
     */
    public boolean isShowing() {

        return rootView != null ? rootView.isShown() : false;

    }

    public int getVisibility() {
        return visibility;
    }

    public View getTouchView() {
        return touchView;
    }

    /**
     * Subclasses hit-test raw screen coordinates against the container's visible rect, anchored to
     * the screen bottom.
     */
    public abstract boolean isTouchInContainer(MotionEvent event);

    public abstract boolean isTouchInTouchView(MotionEvent event);

    /**
     * Posted to the main handler so the listener runs on the UI thread; it is posted only if a
     * listener was set at that moment.
     */
    protected class ExpandRunnable implements Runnable {

        @Override
        public void run() {
            listener.onExpanded(FloatWindowBase.this);
        }

    }

    protected class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        public FlingGestureListener() {
        }

        /**
         * A fling counts only at 300 px/s or more on either axis and while dragging is not locked.
         * Returning true makes the handle listener skip its own handling of that UP event, so a
         * fling replaces the release snap.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean fling = false;

            if (!dragLocked &&
                    (Math.abs(velocityX) >= 300 || Math.abs(velocityY) >= 300)) {
                fling = handleFling();

            }

            return fling;
        }

    }

    protected class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        public TapGestureListener() {
        }

        /**
         * A confirmed tap that reaches the root collapses the panel, and the true return skips the
         * root listener's other handling.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            collapse();
            return true;
        }

    }

    protected class CollapseRunnable implements Runnable {

        @Override
        public void run() {
            listener.onCollapsed(FloatWindowBase.this);
        }

    }

    /**
     * Builds params for a full-screen translucent window pinned to the top-left; moveTo then
     * places the container inside it. FLAG_NOT_FOCUSABLE is not set, so the window can take key
     * focus, which the back-key listener relies on. FLAG_SPLIT_TOUCH and SOFT_INPUT_ADJUST_NOTHING
     * are added only from API 11.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lps;

        if (SystemInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            lps = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    getLayoutParamsType(),
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                    PixelFormat.TRANSLUCENT);

            lps.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        } else {
            lps = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, getLayoutParamsType(),
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    PixelFormat.TRANSLUCENT);
            lps.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        }

        // This overrides the TRANSLUCENT format passed to the constructor.
        lps.format = PixelFormat.RGBA_8888;
        lps.gravity = Gravity.LEFT | Gravity.TOP;

        return lps;
    }

    protected void initViews() {
        touchView = rootView.findViewById(R.id.touch_view);

        touchView.setLongClickable(true);

        touchView.setOnTouchListener(new View.OnTouchListener() {
            // This listener is on the handle. Direction is tracked from raw deltas between MOVE
            // events. lastRaw* starts at -1 to mark that no previous sample exists, and DOWN sets
            // it to the point where the gesture starts.
            GestureDetector gestureDetector = new GestureDetector(mContext, new FlingGestureListener());

            protected float lastRawX = -1;

            protected float lastRawY = -1;

            boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // When the fling detector consumes an event (a qualifying fling on UP), none of
                // the handling below runs.
                if (!gestureDetector.onTouchEvent(event)) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        lastRawX = event.getRawX();

                        lastRawY = event.getRawY();

                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        float currentRawX = event.getRawX();

                        float currentRawY = event.getRawY();

                        if (lastRawX != -1) {

                            float distX = currentRawX - lastRawX;

                            if (distX > 0) {

                                horizontalDirection = 2;

                            } else if (distX < 0) {

                                horizontalDirection = -2;

                            }

                        }

                        if (lastRawY != -1) {

                            float distY = currentRawY - lastRawY;

                            // Screen y grows downward, so a downward move gives -1 and an upward
                            // move gives 1.
                            if (distY > 0) {

                                verticalDirection = -1;

                            } else if (distY < 0) {

                                verticalDirection = 1;

                            }

                        }

                        lastRawX = currentRawX;

                        lastRawY = currentRawY;

                    }

                    // dragging is set when a DOWN collapses an expanded panel; the rest of that
                    // gesture is ignored until its UP.
                    if (dragging) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            dragging = false;

                        }

                    } else {

                        // A DOWN outside the container, or any UP, enters here. A DOWN inside the
                        // container does nothing, and neither does a DOWN outside it while the
                        // panel is collapsed.
                        if ((event.getAction() == MotionEvent.ACTION_DOWN && !isTouchInContainer(event))
                                || event.getAction() == MotionEvent.ACTION_UP) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN && expanded) {

                                collapse();

                                dragging = true;

                            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                                // The subclass snaps to expanded or hidden from posX and the last
                                // horizontal direction.
                                onHandleRelease();

                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Drag moves are ignored while an animation runs; both would otherwise
                            // move the same container.
                            if (!dragLocked && !animating)
                                onDrag(event);

                        }

                    }

                }

                // The handle always consumes events, so it keeps receiving the whole gesture.
                return true;
            }

        });

        containerView = (ViewGroup) rootView.findViewById(R.id.container);

        // The empty click listener makes the container clickable. Touches inside it are then
        // consumed there and never reach the root's tap-to-collapse listener.
        containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        functionView = (FunctionView) rootView.findViewById(R.id.function_view);

        // BACK collapses the panel and HOME is swallowed. Other keys return false so normal
        // dispatch continues.
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    collapse();

                } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                    // consumed without further action
                } else {

                    return false;
                }

                return true;
            }

        });

        // Sees touches not consumed by children. A confirmed tap collapses the panel, and a DOWN
        // outside the container collapses it at once if it is expanded. Other events are passed to
        // the handle listener when isOutsideTouchable allows it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(mContext, new TapGestureListener());

            boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;
                if (!gestureDetector.onTouchEvent(event)) {
                    if (dragging) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            dragging = false;

                        }
                    } else {
                        if ((event.getAction() == MotionEvent.ACTION_DOWN && !isTouchInContainer(event))
                                || (event.getAction() == MotionEvent.ACTION_UP)) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN && expanded) {
                                collapse();
                                dragging = true;
                            } else {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    onHandleRelease();
                                }
                            }
                        } else {
                            // MOVE events of a gesture that began on the root reach the handle
                            // listener this way, so they can drag the container. consumed is
                            // false, so the root's own onTouchEvent also sees them.
                            if (isOutsideTouchable()) {
                                touchView.dispatchTouchEvent(event);
                                consumed = false;
                            }
                        }
                    }

                }

                return consumed;

            }

        });
    }

    protected boolean isOutsideTouchable() {

        return true;

    }

    /**
     * Sets pendingAfterAnimation only while an animation runs; the subclass animations clear it
     * when they start.
     */
    protected void markPendingIfAnimating() {
        if (animating) {

            pendingAfterAnimation = true;

        }
    }

    /**
     * While true, moveTo leaves the background alone, so the clear color from makeTransparent
     * survives drags and animation frames.
     */
    protected boolean backgroundTransparent = false;

    /**
     * Limits are swapped into ascending order first, and -1 from a limit getter means that side is
     * unbounded. On a 1080 px screen the right window clamps x to 0..1080 and the left window to
     * -1080..0. Example: moveTo(1200, -1) on the right window ends at x=1080.
     */
    public void moveTo(int x, int y) {
        int leftLimit = getShownX(), rightLimit = getHiddenX();

        if (leftLimit > rightLimit) {
            int tmp = leftLimit;
            leftLimit = rightLimit;
            rightLimit = tmp;
        }

        int topLimit = getTopLimit(), bottomLimit = getBottomLimit();

        if (topLimit > bottomLimit) {
            int tmp = topLimit;
            topLimit = bottomLimit;
            bottomLimit = tmp;
        }

        AbsoluteLayout.LayoutParams lps = (AbsoluteLayout.LayoutParams) containerView
                .getLayoutParams();

        // A coordinate of -1 keeps the container's current value on that axis.
        if (x == -1) {

            x = lps.x;
        }

        if (y == -1) {

            y = lps.y;
        }

        if ((topLimit != -1) && (y < topLimit)) {

            y = topLimit;
        } else if ((bottomLimit != -1) && (y > bottomLimit)) {

            y = bottomLimit;
        }

        if ((leftLimit != -1) && (x < leftLimit)) {

            x = leftLimit;
        } else if ((rightLimit != -1) && (x > rightLimit)) {

            x = rightLimit;
        }

        lps.x = x;

        lps.y = y;

        containerView.setLayoutParams(lps);

        // posX and posY record the clamped position. Subclasses read posX as the start of each
        // animation and for the tint.
        posX = x;

        posY = y;

        // The background alpha follows the position, so it is set after posX and posY are updated.
        if (!backgroundTransparent)
            rootView.setBackgroundColor(getBackgroundColor());

    }

    public void makeTransparent() {

        if (rootView != null) {
            rootView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            backgroundTransparent = true;

        }
    }

    /**
     * The flag is cleared and the tint is recomputed from the current posX, so the background
     * matches the position at once.
     */
    public void restoreBackground() {
        if (rootView != null) {
            backgroundTransparent = false;
            rootView.setBackgroundColor(getBackgroundColor());

        }
    }

    public void setListener(FloatViewListener listener) {

        this.listener = listener;

    }

    /**
     * Acts only on a change. GONE clears expanded without animating, and VISIBLE reloads bitmaps
     * if they were released; GONE does not release them.
     */
    public void setVisibility(int visibility) {
        if (this.visibility != visibility) {
            this.visibility = visibility;

            if (visibility == View.GONE) {

                expanded = false;

            } else if (visibility == View.VISIBLE) {

                initBitMap();
            }

            rootView.setVisibility(visibility);

        }

    }

    /**
     * Only when the panel is not already visible: it makes the root visible, then places the
     * container at the subclass default position.
     */
    public void show() {

        if (visibility != View.VISIBLE) {

            setVisibility(View.VISIBLE);
            int[] position = getDefaultPosition();

            moveTo(position[0], position[1]);

        }
    }

    /**
     * 在当前线程中逐帧（约 10ms 一帧）把容器从 from 移到 to，最后停在 to
     */
    protected void animateTo(int from, int to, long durationMs) {
        long startTime = System.currentTimeMillis();
        int frames = 0;
        boolean started = false;
        long now = startTime;
        // The frame cap bounds the loop even if the elapsed time never reaches durationMs.
        while (frames < 5024) {
            // The first frame uses progress 0 without reading the clock. A clock that goes
            // backwards gives a negative progress, which also ends the loop.
            if (started) {
                now = System.currentTimeMillis();
            }
            float progress = (float) (now - startTime) / durationMs;
            if (progress >= 1 || progress < 0) {
                break;
            }
            // Each frame posts from + f(progress)·(to − from) to the main thread. Example: from
            // 1080 to 0 with an interpolated value of 0.5 posts 540.
            postMove((int) (LinearInterp.interpolate(progress, 0f, 1f, 1f) * (to - from)) + from);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
            frames++;
            started = true;
        }
        // The last post lands exactly on to. Posts are handled on the main thread later, so posX
        // may still hold an older value when this returns.
        postMove(to);
    }

    /**
     * Guards initBitMap and releaseBitMap so each acts once per load/release cycle.
     */
    protected boolean mIsBitmapInited = false;
    /**
     * Handle image visibility saved by releaseBitMap and restored by initBitMap once a bitmap is
     * available; -1 means nothing is saved.
     */
    protected int savedVisibility = -1;

    /**
     * Loads the handle image from BitmapCache under the subclass key, plus the function view's
     * images. If the cache returns null, the handle keeps its current image and visibility, but
     * the flag is still set, so a retry needs releaseBitMap first.
     */
    public void initBitMap() {
        if (!mIsBitmapInited) {
            QImageView iv = (QImageView) rootView.findViewById(R.id.handle_image);
            Bitmap bitmap = BitmapCache.getInstance().getScaledBitmap(getBitmapKey(), mContext, true);
            if (null != bitmap) {
                iv.setImageBitmap(bitmap);
                if (savedVisibility != -1) {
                    iv.setVisibility(savedVisibility);
                }
            }
            if (functionView != null) {
                functionView.initBitMap();
            }
            mIsBitmapInited = true;
        }


    }

    /**
     * Clears the image before its cache entry is released, hides the handle, and saves its prior
     * visibility for the next initBitMap.
     */
    public void releaseBitMap() {
        if (mIsBitmapInited) {
            QImageView iv = (QImageView) rootView.findViewById(R.id.handle_image);
            iv.setImageBitmap(null);
            savedVisibility = iv.getVisibility();
            iv.setVisibility(View.GONE);

            BitmapCache.getInstance().releaseEntry(getBitmapKey());
            if (functionView != null) {
                functionView.releaseBitMap();
            }
            mIsBitmapInited = false;

        }
    }

}
