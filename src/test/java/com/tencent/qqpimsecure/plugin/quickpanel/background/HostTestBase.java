package com.tencent.qqpimsecure.plugin.quickpanel.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.quickpanel.fg.PiQuickPanel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts both plug-ins through the stand-in host as the host app does, and runs setup (message 6).
 * Singletons are dropped before each test, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTestBase {
    protected Application app;
    protected PluginHost host;
    protected PiQuickPanelUD bg;
    protected PiQuickPanel fg;

    @Before
    public void startHost() throws Exception {
        // Each class listed here has its static fields of its own type set to null. A new
        // singleton must be added here, or its state leaks into later tests.
        for (String name : new String[] {"quickpanel.NightModeManager", "quickpanel.QuickPanelHelper",
                "quickpanel.FlashlightManager", QuickPanelConfig.class.getName(), QuickPanelStats.class.getName(),
                BitmapCache.class.getName(), FloatViewManager.class.getName(), QuickPanelPrefs.class.getName(),
                PiQuickPanelUD.class.getName(), CacheRegistry.class.getName()}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Matches the exact type name only; static fields of other types keep their
                // values.
                if (f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // Runs before the plug-ins are constructed, so their startup sees the prepared settings
        // and prefs.
        beforeLoad();
        host = new PluginHost(app);
        bg = new PiQuickPanelUD();
        fg = new PiQuickPanel();
        host.load(bg, fg);
        // Runs the setup work the load posted on the paused main looper before the test body.
        idle(200);
    }

    /** Lets a test prepare Android state (settings, prefs) before the plug-ins start. */
    protected void beforeLoad() {
    }

    @After
    public void stopHost() throws Exception {
        bg.onDestroy();
        fg.onDestroy();
    }

    protected static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The windows on screen, in the order they were added. */
    protected List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Copied so callers can keep the list while windows are added or removed.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T window(Class<T> type) {
        for (View v : windows())
            if (type.isInstance(v))
                return (T) v;
        return null;
    }

    protected static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A quick swipe on the bar: down, a first move, then a move of dx, dy pixels. */
    protected static void swipe(View bar, float dx, float dy) {
        // Down, then a move in place, then the move that carries the offset. No up is sent, so the
        // finger stays on the bar.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy));
    }
}
