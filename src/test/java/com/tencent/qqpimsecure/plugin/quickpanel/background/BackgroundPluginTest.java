package com.tencent.qqpimsecure.plugin.quickpanel.background;

import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.GuidTipWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.GuideTipBgWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.LeftFloatWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.RightFloatWindow;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.SlideFloatView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meri.service.conch.ConchService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import tcs.DensityUtil;
import tcs.MessageCenter;

/** The background plug-in's jobs, driven as the host drives them. */
public class BackgroundPluginTest extends HostTestBase {
    /**
     * Bar gravities for model 2 (right) and model 3 (left); model 1 uses Gravity.BOTTOM alone.
     */
    static final int RIGHT = Gravity.BOTTOM | Gravity.RIGHT, LEFT = Gravity.BOTTOM | Gravity.LEFT;

    SharedPreferences prefs() {
        return app.getSharedPreferences("plugin_prefs", 0);
    }

    HandlerBar bar() {
        return window(HandlerBar.class);
    }

    static int gravity(View v) {
        return ((WindowManager.LayoutParams) v.getLayoutParams()).gravity;
    }

    static Bundle todo(int todo) {
        Bundle b = new Bundle();
        b.putInt("todo", todo);
        return b;
    }

    FloatViewManager fvm() {
        return FloatViewManager.getInstance();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // The looper is idled after each send, so the assertions see the receivers' work.
        idle(10);
    }

    void config(String text) throws Exception {
        // Entries are keyed by device model, which is "robolectric" under Robolectric; a "**" line
        // is the fallback entry.
        File f = new File(app.getFilesDir(), "config/40011.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    void topTask(ComponentName top) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = top;
        ((MessageCenter) host.getService(8)).sendAction(1027, new Intent().putExtra("appinf", info));
        idle(10);
    }

    /** The display becomes taller than the app area, as with a navigation bar. */
    void largeScreen() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Only the real height changes, so the display becomes taller than the app area.
        Shadow.<ShadowDisplay>extract(wm.getDefaultDisplay()).setRealHeight(800);
    }

    /** Stops the plug-ins, clears the screen and starts them again on the stored prefs. */
    void restart() throws Exception {
        stopHost();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : windows())
            wm.removeView(v);
        startHost();
    }

    /** Lets the panel's animation threads finish, so nothing they post reaches the next test. */
    @After
    public void settle() throws Exception {
        // Joined with a 5 s cap, so a thread that never ends cannot hang the run.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("FloatWindowBase"))
                t.join(5000);
        idle(10);
    }

    <T extends View> T await(Class<T> type) throws Exception {
        // Up to 100 rounds of 50 ms real sleep plus 50 ms looper time, for windows that appear
        // only after real time passes; null if none appears.
        for (int i = 0; i < 100 && window(type) == null; i++) {
            Thread.sleep(50);
            idle(50);
        }
        return window(type);
    }

    /** Job 1: setup shows the bar at the stored edge; on first run the guide follows a task change. */
    @Test
    public void setupShowsBarAtStoredEdgeAndRunsGuideOnce() throws Exception {
        assertEquals(Gravity.BOTTOM, gravity(bar()));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // A task with no top activity starts no guide; only the named component below does.
        topTask(null);
        idle(1000);
        assertNull(window(GuideTipBgWindow.class));
        topTask(new ComponentName("a", "a.B"));
        idle(600);
        assertNotNull(window(GuideTipBgWindow.class));
        assertNotNull(await(GuidTipWindow.class));
        assertTrue(fvm().isPanelVisible());
        assertTrue(prefs().getBoolean("have_guide_user", false));

        // Each restart runs on the stored model; the guide does not come back because
        // have_guide_user stays set.
        for (int[] c : new int[][] {{2, RIGHT}, {3, LEFT}}) {
            prefs().edit().putInt("quick_panel_model", c[0]).commit();
            restart();
            assertEquals(c[1], gravity(bar()));
            assertNull(window(GuideTipBgWindow.class));
        }
        prefs().edit().putBoolean("enable_quick_panel", false).commit();
        restart();
        assertNull(bar());
        // Boot auto-clean on with Wi-Fi update off forces the panel off.
        prefs().edit().putBoolean("enable_quick_panel", true).commit();
        // With these two host settings, setup turns the panel off and writes false back to
        // enable_quick_panel.
        app.getSharedPreferences("host_settings", 0).edit().putBoolean("boot_auto_clean", true)
                .putBoolean("wifi_update", false).commit();
        restart();
        assertNull(bar());
        assertFalse(prefs().getBoolean("enable_quick_panel", true));
    }

    /** Job 1: a guide released before its first window opens opens none. */
    @Test
    public void guideReleasedBeforeItsWindowsOpensNone() throws Exception {
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        topTask(new ComponentName("a", "a.B"));
        idle(100);
        // Released 100 ms after the task change, before the guide's first window, which shows by
        // 600 ms in the test above.
        bg.releaseSession();
        idle(1000);
        assertNull(window(GuideTipBgWindow.class));
    }

    /** Destroying the plug-in takes the bar and the open panel off the screen. */
    @Test
    public void destroyRemovesBarAndPanel() throws Exception {
        swipe(bar(), 0, -100);
        assertTrue(fvm().isPanelVisible());
        bg.onDestroy();
        // Waits for the animation threads, so removals they post have run before the window list
        // is checked.
        settle();
        assertTrue(windows().isEmpty());
    }

    /** Job 2: enable, disable and query through the foreground plug-in's requests. */
    @Test
    public void enableDisableAndQuery() throws Exception {
        // off and on use the same request; a missing "enable_var_bool" reads as disable.
        Bundle off = todo(15138821), on = todo(15138821), r = new Bundle();
        on.putBoolean("enable_var_bool", true);
        assertEquals(0, fg.sendSyncRequest(off, r));
        idle(10);
        assertNull(bar());
        assertFalse(fg.queryState());
        assertNull(host.getForegroundEntries().get(26977));
        assertEquals(0, fg.sendSyncRequest(on, r));
        idle(10);
        assertNotNull(bar());
        assertTrue(fg.queryState());
        assertEquals(Integer.valueOf(28745), host.getForegroundEntries().get(26977));
        fg.sendEnable(false);
        idle(10);
        assertNull(bar());
        assertFalse(fg.queryState());
        fg.sendEnable(true);
        idle(10);
        assertNotNull(bar());
        assertEquals(-9, fg.sendSyncRequest(todo(1), r));
        assertEquals(-3, bg.doActionSync(null, r));
    }

    /** Job 3: a model change rebuilds the bar at the new edge and opens the panel; toast on a large screen. */
    @Test
    public void modelChangeRebuildsBarAndOpensPanel() throws Exception {
        Object[][] cases = {{2, RIGHT, RightFloatWindow.class}, {3, LEFT, LeftFloatWindow.class},
                {1, Gravity.BOTTOM, SlideFloatView.class}};
        for (Object[] c : cases) {
            Bundle b = todo(15138817);
            b.putInt("model_var_int", (Integer) c[0]);
            fg.sendAsyncRequest(b, null);
            idle(10);
            assertEquals(c[1], gravity(bar()));
            // Each model opens its own panel class, and that panel's view is on screen.
            assertTrue(((Class<?>) c[2]).isInstance(fvm().panelView));
            assertTrue(fvm().isPanelVisible() && windows().contains(fvm().panelView.getView()));
            Bundle r = new Bundle();
            fg.sendSyncRequest(todo(15138818), r);
            assertEquals(c[0], r.getInt("model_var_int"));
        }
        assertTrue(prefs().getBoolean("have_modify_panel_model", false));
        // On a normal screen no toast shows; on a large one only a single toast across three model
        // changes.
        assertEquals(0, ShadowToast.shownToastCount());
        largeScreen();
        for (int m : new int[] {2, 3, 1}) {
            Bundle b = todo(15138817);
            b.putInt("model_var_int", m);
            bg.doAction(b, null);
            idle(10);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.s), ShadowToast.getTextOfLatestToast());
    }

    /** Job 4: the bar's strip is coloured while the mode page shows. */
    @Test
    public void barColourWhileModePageShows() {
        for (boolean visible : new boolean[] {true, false}) {
            Bundle b = todo(15138819);
            b.putBoolean("handler_bar_visable_bool", visible);
            fg.sendAsyncRequest(b, null);
            idle(10);
            View strip = ((ViewGroup) bar()).getChildAt(0);
            // Opaque colour while the page shows, fully transparent (0) otherwise.
            assertEquals(visible ? 0xFF28B6FF : 0, ((ColorDrawable) strip.getBackground()).getColor());
        }
    }

    /** Job 10: system broadcasts reach the plug-in as host actions. */
    @Test
    public void hostEvents() throws Exception {
        // 1034: the foreground entry is kept while Wi-Fi is disabled.
        Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The same intent is reused; each putExtra replaces the Wi-Fi state.
        broadcast(wifi.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(Integer.valueOf(28745), host.getForegroundEntries().get(28745));
        broadcast(wifi.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(host.getForegroundEntries().isEmpty());
        // 1012 and 1026 restart the bar re-check (Robolectric's window counts as full screen).
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            // restoreBar first, so the bar starts shown; 500 ms after the broadcast the re-check
            // has hidden it again.
            fvm().restoreBar();
            broadcast(new Intent(action));
            assertFalse(bar().isBarHide());
            idle(500);
            assertTrue(bar().isBarHide());
        }
        // 1035, 1036 reach the panel's tiles.
        swipe(bar(), 0, -100);
        View panel = fvm().panelView.getView();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_TURNING_ON));
        // A turning-on state shows as changing, not yet as on.
        assertTrue(((ShortcutWidget) panel.findViewById(R.id.o)).isChanging());
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertTrue(((ShortcutWidget) panel.findViewById(R.id.q)).isOn());
        // 1025: only an orientation change closes the panel.
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertTrue(fvm().isPanelVisible());
        // The first configuration broadcast had no orientation change; this one switches to
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertFalse(fvm().isPanelVisible());
        // 1013 closes the panel.
        swipe(bar(), 0, -100);
        assertTrue(fvm().isPanelVisible());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(fvm().isPanelVisible());
    }

    /** Job 11: pushes 624 and 1033, each reported; the config event re-reads model and offsets. */
    @Test
    public void cloudPushesAndConfigEvent() throws Exception {
        ConchService conch = (ConchService) host.getService(17);
        HandlerBar old = bar();
        // Payload fields are "key=value" pairs separated by ";"; height is in dip, hence the
        // dip2px check below.
        assertTrue(conch.push(624, "height=20;minOffset=30".getBytes()));
        idle(10);
        assertEquals(20, prefs().getInt("handler_bar_height", 0));
        assertEquals(30, prefs().getInt("show_float_min_offset_2", 0));
        assertNotSame(old, bar());
        assertEquals(DensityUtil.dip2px(app, 20), bar().getLayoutParams().height);
        // No value after the key; it still leaves a report.
        conch.push(624, "height".getBytes());
        for (String v : new String[] {"0", "2", "x"})
            conch.push(1033, ("value=" + v).getBytes());
        assertFalse(prefs().getBoolean("record_user_action", true));
        List<String> reports = new ArrayList<>();
        for (int[] r : conch.getReports())
            reports.add(r[0] + ":" + r[1] + ":" + r[2]);
        assertEquals("[624:3:1, 624:3:2, 1033:3:1, 1033:3:2, 1033:3:2]", reports.toString());

        // Config event: panel offset re-read, index 1 keeps model 1, a negative offset leaves the pushed one.
        swipe(bar(), 0, -100);
        int limit = fvm().panelView.getBottomLimit();
        // Fields after the model: the second is the model index, the fourth a panel offset in dip,
        // the fifth the min offset.
        config("robolectric|0|1|0|40|-5\n**|||||33");
        configEvent();
        // The fourth value, 40 dip, lowers the bottom limit by that much.
        assertEquals(limit - DensityUtil.dip2px(app, 40), fvm().panelView.getBottomLimit());
        assertEquals(Gravity.BOTTOM, gravity(bar()));
        assertEquals(30, prefs().getInt("show_float_min_offset_2", 0));
        // Index 0 gives model 2 and a new guide; the fifth value is the min offset.
        config("robolectric|0|0|0|0|33");
        configEvent();
        assertEquals(RIGHT, gravity(bar()));
        assertEquals(2, prefs().getInt("quick_panel_model", 0));
        assertFalse(prefs().getBoolean("have_guide_user", true));
        assertEquals(33, prefs().getInt("show_float_min_offset_2", 0));
        // An index that maps to no model keeps the bar and the stored model.
        old = bar();
        // Index 5 maps to no model.
        config("robolectric|0|5");
        configEvent();
        assertSame(old, bar());
        assertEquals(2, prefs().getInt("quick_panel_model", 0));
        // A model the user picked is kept.
        Bundle b = todo(15138817);
        b.putInt("model_var_int", 3);
        bg.doAction(b, null);
        // Once the user has picked a model (have_modify_panel_model), a config index no longer
        // replaces it.
        config("robolectric|0|1");
        configEvent();
        assertEquals(LEFT, gravity(bar()));
    }

    void configEvent() {
        ((MessageCenter) host.getService(8)).sendEvent(115, 7539681, null);
        idle(10);
    }

    /** Rules: config values by device model, their fallbacks, and the model mapping of detectMode. */
    @Test
    public void configFallbacksAndModelMapping() throws Exception {
        QuickPanelConfig cfg = QuickPanelConfig.getInstance();
        // Values with no config file at all.
        assertEquals("-1 0 -1",
                cfg.getSecondIntValue() + " " + cfg.getFourthIntValue() + " " + cfg.getDefaultIntValue());
        QuickPanelConfig.release();
        // Unreadable or missing fields read -1 except the fourth, which reads 0; the last value
        // here comes from the "**" entry's final field.
        config("robolectric|x||1|y\n**|1|0|1|7|40");
        cfg = QuickPanelConfig.getInstance();
        assertEquals("-1 -1 1 0 -1 40", cfg.getFirstIntValue() + " " + cfg.getSecondIntValue() + " "
                + cfg.getThirdIntValue() + " " + cfg.getFourthIntValue() + " " + cfg.getFifthIntValue() + " "
                + cfg.getDefaultIntValue());
        // The fallback entry alone gives no model.
        assertEquals(1, bg.detectMode());
        // Index 0 gives model 2, index 1 model 1, and index 5 falls back to model 1.
        for (String[] c : new String[][] {{"0", "2"}, {"1", "1"}, {"5", "1"}}) {
            config("robolectric|1|" + c[0]);
            assertEquals(Integer.parseInt(c[1]), bg.detectMode());
        }
        largeScreen();
        // On a large screen index 5 gives model 2, while index 1 still gives model 1.
        assertEquals(2, bg.detectMode());
        config("robolectric|1|1");
        assertEquals(1, bg.detectMode());
        // A negative min offset falls back to the "**" entry while the local flag is set.
        config("robolectric|0|1|0|0|-5\n**|||||40");
        configEvent();
        assertEquals(40, prefs().getInt("show_float_min_offset_2", 0));
    }

    /**
     * Rule: the close-panel tip shows once the panel was closed unused 3 times, each within 24 h of
     * the last; a longer gap restarts the count, which stops at the threshold.
     */
    @Test
    public void closePanelTipAfterThreeDailyCloses() {
        for (int i = 1; i <= 7; i++) {
            if (i == 3 || i == 6)
                fvm().guideCounter.lastTriggerTime -= 86400000L + 60000;
            swipe(bar(), 0, -100);
            // The stat is counted once per tip shown: 0 up to the fifth open, then 1 and 2.
            assertEquals(Math.max(0, i - 5), Collections.frequency(host.getStats(), 28429));
            TextView tip = fvm().panelView.getView().findViewById(R.id.f);
            assertEquals(i >= 6, app.getString(R.string.ae).equals(tip.getText().toString()));
            // Screen off closes the panel unused, which counts as one close.
            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        }
    }

    /** Job 12: side switch while the bar shows, and "used recently" within 24 h either way. */
    @Test
    public void requestsFromOtherPlugins() {
        List<Bundle> answers = new ArrayList<>();
        Bundle side = todo(15138817);
        for (int entry = 0; entry < 3; entry++) {
            for (boolean hide : new boolean[] {true, false}) {
                // Through all three entry points, the flag's value decides whether the bar hides.
                side.putBoolean("BIYt1g", hide);
                if (entry == 0)
                    bg.handleRequest(1, side, answers::add);
                else if (entry == 1)
                    bg.handleRemoteRequest(1, 2, side, answers::add);
                else
                    assertEquals(0, bg.handleRequestSync(1, side, new Bundle()));
                idle(10);
                assertEquals(hide, bar().isBarHide());
            }
        }
        // Two answers each from the two async entry points; the sync one has no callback.
        assertEquals(4, answers.size());

        long day = 86400000L, now = System.currentTimeMillis();
        // One minute inside 24 h on either side of now counts as used; one minute outside, past or
        // future, does not.
        for (long[] c : new long[][] {{now - day + 60000, 1}, {now + day - 60000, 1},
                {now - day - 60000, 0}, {now + day + 60000, 0}}) {
            prefs().edit().putLong("last_enter_main_page_time", c[0]).commit();
            Bundle r = new Bundle();
            bg.handleRequestSync(1, todo(27), r);
            bg.handleRequest(1, todo(27), answers::add);
            assertEquals(c[1] == 1, r.getBoolean("used_result"));
            assertEquals(c[1] == 1, answers.get(answers.size() - 1).getBoolean("used_result"));
        }
        // A null bundle gives -3.
        assertEquals(-3, bg.handleRequestSync(1, null, new Bundle()));
    }
}
