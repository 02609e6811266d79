package com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.tencent.qqpimsecure.plugin.quickpanel.background.FloatViewManager;
import com.tencent.qqpimsecure.plugin.quickpanel.background.HostTestBase;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

/** Job 5: the bar opens the panel of its edge; the panel follows the finger, expands or collapses. */
@Config(shadows = FloatWindowTest.StatusBar.class)
public class FloatWindowTest extends HostTestBase {
    /** Robolectric's visible frame always starts at 0; the bar's leaves room for a status bar of height top. */
    @Implements(LinearLayout.class)
    public static class StatusBar extends ShadowLinearLayout {
        /**
         * Static, so beforeLoad sets it for every test. 24 acts as a status bar; 0 makes the
         * screen look full.
         */
        static int top;

        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect r) {
            super.getWindowVisibleDisplayFrame(r);
            // Only the top edge is changed; the rest of the frame comes from Robolectric.
            r.top = top;
        }
    }

    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeLoad() {
        StatusBar.top = 24;
        freshTrackers();
        String n = name.getMethodName();
        // The prefs model follows the test name: 2 for "right", 3 for "left", otherwise 1
        // (bottom).
        app.getSharedPreferences("plugin_prefs", Context.MODE_PRIVATE).edit().putBoolean("have_guide_user", true)
                .putInt("quick_panel_model", n.startsWith("right") ? 2 : n.startsWith("left") ? 3 : 1).commit();
    }

    /** Takes Robolectric's pooled velocity trackers out, as the ones a former test recycled give wrong speeds. */
    public static void freshTrackers() {
        // Trackers obtained and never recycled stay out of the pool, so the code under test gets
        // new ones.
        VelocityTracker.obtain();
        VelocityTracker.obtain();
    }

    /** Down at the first point, a move at each point dt ms apart, up at the last point up ms later. */
    public static void gesture(View v, long dt, long up, float... p) {
        long t = SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are MotionEvent DOWN, MOVE and UP.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, p[0], p[1], 0));
        int n = p.length / 2;
        // The first move repeats the down point, as in swipe.
        for (int i = 0; i < n; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * dt, 2, p[2 * i], p[2 * i + 1], 0));
        // With 3 points, dt 250 and up 50, the moves fall at 0, 250 and 500 ms and the up at 550.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + (n - 1) * dt + up, 1, p[2 * n - 2], p[2 * n - 1], 0));
    }

    /** A move from x, y by dx, dy at speed px/s, in 10 ms steps, released at once (a fling if fast). */
    static void fling(View v, float x, float y, float dx, float dy, float speed) {
        // 80 px at 600 px/s gives 13 steps of 10 ms, so it arrives in 130 ms. The distance must be
        // at least speed / 100, or n is 0.
        int n = (int) (Math.hypot(dx, dy) * 100 / speed);
        float[] p = new float[2 * n + 2];
        for (int i = 0; i <= n; i++) {
            p[2 * i] = x + dx * i / n;
            p[2 * i + 1] = y + dy * i / n;
        }
        gesture(v, 10, 10, p);
    }

    /** Lets the animation threads finish while the main looper runs their moves. */
    public static void settle() throws InterruptedException {
        // Alternates 10 ms of looper time with 5 ms of real time so the animation threads and the
        // main looper both advance. It stops after at least three rounds once no
        // FloatWindowBaseView thread is alive, so a thread that has just started is not missed.
        for (int i = 0; i < 300; i++) {
            idle(10);
            Thread.sleep(5);
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                busy |= t.getName().startsWith("FloatWindowBaseView");
            if (!busy && i > 2)
                break;
        }
        // Runs the moves the last thread posted before it ended.
        idle(10);
    }

    View panel() {
        return window(QuickPanelAbsoluteLayout.class);
    }

    /** Container position on the panel window: x for the side panels, y for the bottom one. */
    int pos(boolean x) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) panel().findViewById(R.id.container).getLayoutParams();
        return x ? lp.x : lp.y;
    }

    /** Drags slowly through the points (on the bar or the panel's handle), releases, and tells whether the panel stayed open. */
    boolean release(View v, float... p) throws InterruptedException {
        // Points 250 ms apart are too slow for a fling, so only the release position decides.
        gesture(v, 250, 50, p);
        settle();
        return panel() != null;
    }

    /** Taps outside the panel, which collapses it. */
    void tapOutside() throws InterruptedException {
        // y 20 lies above the bottom panel, so the tap falls outside it.
        gesture(panel(), 10, 50, 160, 20);
        idle(400);
        settle();
        assertNull(panel());
    }

    View handle() {
        return panel().findViewById(R.id.touch_view);
    }

    @Test
    public void swipeUpOpensBottomPanelThatCollapsesOnTapOutsideOrDragDown() throws Exception {
        HandlerBar bar = window(HandlerBar.class);
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 460));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 460));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 400));
        // the panel follows the finger: its handle (24 px) sits under it
        assertEquals(376, pos(false));
        assertEquals(View.GONE, bar.getVisibility());
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 300));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 300));
        settle();
        assertEquals(218, pos(false));
        assertEquals(View.GONE, bar.getVisibility());
        tapOutside();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // a quick flick opens it again; dragging the handle down closes it
        fling(bar, 160, 460, 0, -80, 600);
        settle();
        assertEquals(218, pos(false));
        assertFalse(release(handle(), 160, 250, 160, 300, 160, 400));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // back collapses it
        fling(bar, 160, 460, 0, -80, 600);
        settle();
        panel().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertNull(panel());
    }

    @Test
    public void tapHidesBarTwoSecondsAndFullScreenHidesItUntilLeft() {
        HandlerBar bar = window(HandlerBar.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
        // A single-point tap collapses the bar to height 0 for 2 s. At 1900 ms it is still hidden;
        // by 2100 ms it is back at 14.
        gesture(bar, 10, 50, 160, 460);
        assertEquals(0, lp.height);
        idle(1900);
        assertEquals(0, lp.height);
        idle(200);
        assertEquals(14, lp.height);
        // an app goes full screen: the re-check loop started on unlock hides the bar, then brings it back
        StatusBar.top = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(600);
        assertEquals(0, lp.height);
        StatusBar.top = 24;
        idle(1000);
        assertEquals(14, lp.height);
    }

    boolean swipes(HandlerBar b, float dx, float dy) {
        // Calls the swipe check directly, with no window, and returns its answer to the move that
        // carries the offset.
        b.shouldHandleEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        b.shouldHandleEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
        boolean r = b.shouldHandleEvent(event(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
        b.shouldHandleEvent(event(MotionEvent.ACTION_UP, 100 + dx, 100 + dy));
        return r;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void barSwipeNeedsMinOffsetInDpWithin30DegreesOfItsAxisIn300Ms() throws Exception {
        HandlerBar bottom = new HandlerBar(app, 1), right = new HandlerBar(app, 2), left = new HandlerBar(app, 3);
        // 25 dp is 50 px here
        assertFalse(swipes(bottom, 0, -50));
        assertTrue(swipes(bottom, 0, -51));
        assertTrue(swipes(bottom, 34, -60));
        assertFalse(swipes(bottom, 35, -60));
        // The right bar only takes swipes toward the left.
        assertFalse(swipes(right, 0, -80));
        assertTrue(swipes(right, -51, 0));
        assertTrue(swipes(left, 60, -34));
        assertFalse(swipes(left, 60, 35));
        assertFalse(swipes(left, 50, 0));
        bottom.shouldHandleEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        bottom.shouldHandleEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
        // The move now comes more than 300 ms after the down, so the swipe is refused.
        Thread.sleep(310);
        assertFalse(bottom.shouldHandleEvent(event(MotionEvent.ACTION_MOVE, 100, 0)));
        // With model 4, the left bar refuses even a swipe it took before.
        left.mCurrentModel = 4;
        assertFalse(swipes(left, 80, 0));
    }

    @Test
    public void bottomPanelReleaseAndFlingThresholds() throws Exception {
        HandlerBar bar = window(HandlerBar.class);
        // moving up, a release above half way (322 of 198..446) expands
        assertTrue(release(bar, 160, 460, 160, 400, 160, 345));
        // moving down, a release within 2.5 % of the top (204) expands
        assertTrue(release(handle(), 160, 250, 160, 222, 160, 227));
        assertFalse(release(handle(), 160, 250, 160, 222, 160, 228));
        assertFalse(release(bar, 160, 460, 160, 400, 160, 346));
        // an upward fling of at least 300 px/s expands from where a release collapses
        fling(bar, 160, 460, 0, -80, 400);
        settle();
        assertTrue(panel() != null);
        tapOutside();
        fling(bar, 160, 460, 0, -80, 200);
        settle();
        assertNull(panel());
    }

    @Test
    public void rightPanelReleaseAndFlingThresholds() throws Exception {
        HandlerBar bar = window(HandlerBar.class);
        // moving left, a release past half way (160 of 320..0) expands
        assertTrue(release(bar, 315, 400, 285, 400, 179, 400));
        assertEquals(0, pos(true));
        // moving right, a release within 2 % (6) expands
        assertTrue(release(handle(), 20, 400, 25, 400));
        assertFalse(release(handle(), 20, 400, 26, 400));
        assertFalse(release(bar, 315, 400, 285, 400, 180, 400));
        fling(bar, 315, 400, -80, 0, 400);
        settle();
        assertEquals(0, pos(true));
        tapOutside();
        fling(bar, 315, 400, -80, 0, 200);
        settle();
        assertNull(panel());
    }

    @Test
    public void leftPanelReleaseAndFlingThresholds() throws Exception {
        HandlerBar bar = window(HandlerBar.class);
        // moving right, a release past half way (-160 of -320..0) expands
        assertTrue(release(bar, 5, 400, 35, 400, 160, 400));
        assertEquals(0, pos(true));
        // moving left, a release within 2 % (-6) expands
        assertTrue(release(handle(), 319, 400, 314, 400));
        assertFalse(release(handle(), 319, 400, 313, 400));
        assertFalse(release(bar, 5, 400, 35, 400, 159, 400));
        fling(bar, 5, 400, 80, 0, 400);
        settle();
        assertEquals(0, pos(true));
        tapOutside();
        fling(bar, 5, 400, 80, 0, 200);
        settle();
        assertNull(panel());
    }

    @Test
    public void rightBarReloadTakesTheNewThicknessAndKeepsItsLength() {
        HandlerBar bar = window(HandlerBar.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bar.getLayoutParams();
        // A side bar takes the new height as its width and keeps its length of 160.
        QuickPanelPrefs.getInstance().setHandlerBarHeight(20);
        bar.reloadHandlerBarHeight();
        assertEquals(20, lp.width);
        assertEquals(160, lp.height);
    }

    @Test
    public void hiddenTipAndHiddenPanelLeaveTheScreenWhenClosed() throws Exception {
        // the tip hides itself while a touch goes on to the bar, then closes
        GuidTipWindow tip = new GuidTipWindow(app, null, 1);
        tip.show();
        // A tip that is invisible must still leave the screen on close.
        tip.setVisibility(View.INVISIBLE);
        tip.close(false);
        assertNull(window(GuidTipWindow.class));
        // the panel hidden for a full-screen app is destroyed with the bar
        assertTrue(release(window(HandlerBar.class), 160, 460, 160, 400, 160, 300));
        // The panel is hidden first; releasing the bar must still remove it and the night overlay.
        FloatViewManager.getInstance().hideBarAndPanel();
        FloatViewManager.getInstance().releaseBar();
        assertNull(panel());
        assertNull(window(NightView.class));
    }
}
