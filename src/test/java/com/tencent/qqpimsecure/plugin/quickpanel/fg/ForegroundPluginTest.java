/*
 * Drives the foreground plug-in `fg` through the host harness from `HostTestBase`: pages are
 * started by intents that `page()` turns into a `PluginPageActivity`, commands come from the
 * background plug-in `bg`, and queries from other plug-ins enter through `handleSyncRequest` and
 * `handleQuery`. `sendRequest` and `doActionSync` run a command at once, while `postRequest`
 * defers it, so tests call `idle` before looking for the started page. The bar window's gravity,
 * read by `edge()`, is the shared observable that links a mode choice or an enable flip back to
 * the floating UI.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.background.HostTestBase;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.uninstallprotect.UninstallProtectReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meri.pluginsdk.PluginIntent;
import meri.pluginsdk.PluginPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The foreground plug-in: its pages, the commands of the background plug-in, other plug-ins' queries. */
public class ForegroundPluginTest extends HostTestBase {

    /** Job 14, mode page: the stored model's item is checked; another item moves the bar to its edge. */
    @Test
    public void modeSelectPageChangesModel() throws InterruptedException {
        // `launchPage` only records a start intent; `page()` then builds the activity from it, so
        // the first check shows the stored model with its second item checked.
        fg.launchPage(new PluginIntent(15138818), false);
        List<CompoundButton> items = views(page(), CompoundButton.class);
        assertEquals("[false, true, false]", checked(items));
        ((View) items.get(0).getParent()).performClick();
        idle(100);
        assertEquals("[true, false, false]", checked(items));
        // The first item maps to the bottom-left edge and, below, the third to bottom-right, so
        // item order decides the bar's side.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, edge());
        // The model change also records stat 28332 with the host.
        assertTrue(host.getStats().contains(28332));
        ((View) items.get(2).getParent()).performClick();
        idle(100);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, edge());
        // A fresh page reads the model again, so seeing the third item checked proves the choice
        // was stored and not only drawn.
        fg.launchPage(new PluginIntent(15138818), false);
        assertEquals("[false, false, true]", checked(views(page(), CompoundButton.class)));
        // Each model change opens the panel, whose guide slides on worker threads in real time.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("FloatWindowBaseView::guideAnimation"))
                t.join();
    }

    /** Jobs 15 (15138820) and 14, panel page: its switch shows the state, its item opens the mode page, back the panel. */
    @Test
    public void fromPanelPage() {
        // `postRequest` runs `handleCommand` later on the main thread, so `idle` must come first
        // or `page()` finds no started intent.
        bg.postRequest(todo(15138820), null);
        idle(10);
        Activity a = page();
        // The panel command marks its page with `from_panel` true and start mode 16.
        assertTrue(a.getIntent().getBooleanExtra("from_panel", false));
        assertEquals(16, a.getIntent().getIntExtra(PluginIntent.EXTRA_START_MODE, 0));
        CompoundButton sw = views(a, CompoundButton.class).get(0);
        assertTrue(sw.isChecked());
        ((View) sw.getParent()).performClick();
        // Tapping the switch's row opens the mode page 15138818 instead of toggling the switch.
        assertEquals(15138818, pageId(shadowOf(app).getNextStartedActivity()));
        // The first TextView acts as the back control: it finishes this page and starts page
        // 7799301.
        views(a, TextView.class).get(0).performClick();
        assertTrue(a.isFinishing());
        assertEquals(7799301, pageId(shadowOf(app).getNextStartedActivity()));

        // Turning the state off through `doActionSync` with `enable_var_bool` false, then
        // reopening the panel page, shows that the switch now reads unchecked.
        Bundle off = todo(15138821);
        off.putBoolean("enable_var_bool", false);
        bg.doActionSync(off, new Bundle());
        idle(10);
        bg.sendRequest(todo(15138820), null);
        assertFalse(views(page(), CompoundButton.class).get(0).isChecked());
    }

    /** Jobs 15 (15138825, 15138826) and 14, admin page: it asks for device admin or opens its settings, then finishes. */
    @Test
    public void adminPage() {
        // Both admin routes must name this receiver as the device-admin component.
        ComponentName receiver = new ComponentName(app, UninstallProtectReceiver.class);
        // `sendRequest` runs the command at once, so no idle is needed; the page starts the admin
        // request and finishes itself.
        bg.sendRequest(todo(15138825), null);
        Activity a = page();
        Intent admin = shadowOf(app).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", admin.getAction());
        assertEquals(receiver, admin.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
        assertTrue(a.isFinishing());
        // Command 15138826 takes the other route: an intent naming the settings class
        // `DeviceAdminAdd` instead of the `ADD_DEVICE_ADMIN` action.
        bg.sendRequest(todo(15138826), null);
        a = page();
        admin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.DeviceAdminAdd", admin.getComponent().getClassName());
        assertEquals(receiver, admin.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
        assertTrue(a.isFinishing());
    }

    /** Job 15: plug-in launch through 161, the gallery with and without 135, the Wi-Fi page. */
    @Test
    public void launchCommands() {
        final List<Integer> launched = new ArrayList<>();
        host.registerPlugin(161, (req, res) -> {
            assertEquals(10551297, req.getInt("todo"));
            launched.add(req.getInt("SrT10A"));
            return 0;
        });
        Bundle b = todo(15138823);
        b.putInt("plugin_id", 183);
        bg.sendRequest(b, null);
        // With 135 not registered, the gallery command asks 161 to launch 135, so the list ends as
        // [183, 135] and no activity is started.
        bg.sendRequest(todo(15138824), null);
        idle(10);
        assertEquals(Arrays.asList(183, 135), launched);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Once 135 is present, the same command opens a guide page carrying a gallery start
        // intent, from_where 3 and skip_needed false, and 161 gets no third call.
        host.registerPlugin(135, (req, res) -> 0);
        bg.sendRequest(todo(15138824), null);
        Activity a = page();
        Intent start = a.getIntent().getParcelableExtra("gallery_guide_start_intent");
        assertEquals("tencent.gallery.action.gallerymanager.default", start.getAction());
        assertEquals(3, a.getIntent().getIntExtra("gallery_guide_from_where", 0));
        assertFalse(a.getIntent().getBooleanExtra("gallery_guide_skip_needed", true));
        assertEquals(Arrays.asList(8847387), host.getMissingPages());
        assertEquals(2, launched.size());

        // Command 15138827 starts page 11993089 with start mode 1.
        bg.sendRequest(todo(15138827), null);
        Intent wifi = shadowOf(app).getNextStartedActivity();
        assertEquals(11993089, pageId(wifi));
        assertEquals(1, wifi.getIntExtra(PluginIntent.EXTRA_START_MODE, 0));
    }

    /** Job 16: another plug-in reads and flips the enable state; the flip reaches the bar. */
    @Test
    public void queryAndFlipEnableState() {
        Bundle r = new Bundle();
        // A plain query returns 0 and reports the current state under `J+4c0g`, true at the start.
        assertEquals(0, fg.handleSyncRequest(1, todo(15138823), r));
        assertTrue(r.getBoolean("J+4c0g"));
        Bundle flip = todo(15138823);
        // Adding `T0y6bw` true makes the request a flip: the reply holds the new state, false, and
        // after idling no bar is on screen, so `edge()` gives -1.
        flip.putBoolean("T0y6bw", true);
        fg.handleSyncRequest(1, flip, r);
        assertFalse(r.getBoolean("J+4c0g"));
        idle(100);
        assertEquals(-1, edge());
        final Bundle[] answer = new Bundle[1];
        // The answer is read on the next line, so `handleQuery` must call back before returning;
        // this second flip restores true, and the bar comes back at bottom gravity.
        fg.handleQuery(1, flip, res -> answer[0] = res);
        assertTrue(answer[0].getBoolean("J+4c0g"));
        idle(100);
        assertEquals(Gravity.BOTTOM, edge());
        // A null request bundle is refused with -3.
        assertEquals(-3, fg.handleSyncRequest(1, null, r));
    }

    /** Job 16, error path: with the background plug-in absent the state is unknown, so no reply holds one. */
    @Test
    public void queryWithoutBackground() {
        // Loading with null in the background slot leaves the state unknown; neither a query nor a
        // flip writes `J+4c0g` into the reply.
        host.load(null, fg);
        Bundle r = new Bundle();
        fg.handleSyncRequest(1, todo(15138823), r);
        assertFalse(r.containsKey("J+4c0g"));
        Bundle flip = todo(15138823);
        flip.putBoolean("T0y6bw", true);
        fg.handleSyncRequest(1, flip, r);
        assertFalse(r.containsKey("J+4c0g"));
    }

    private static Bundle todo(int todo) {
        Bundle b = new Bundle();
        b.putInt("todo", todo);
        return b;
    }

    /**
     * -1 marks an intent that carries no page id.
     */
    private static int pageId(Intent intent) {
        return intent.getIntExtra(PluginIntent.EXTRA_PAGE_ID, -1);
    }

    /** Opens the page the last launchPage asked for, as the host's page activity does. */
    private Activity page() {
        // `getNextStartedActivity` removes the intent it returns, so each launch can be opened as
        // a page only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PluginPageActivity.class, intent).setup().get();
    }

    /** Gravity of the bar's window, or -1 when no bar is on screen. */
    private int edge() {
        View bar = window(HandlerBar.class);
        // Gravity is read from the bar's `WindowManager.LayoutParams`, the params it was added to
        // the window with.
        return bar == null ? -1 : ((WindowManager.LayoutParams) bar.getLayoutParams()).gravity;
    }

    /**
     * Renders the check states as one string, e.g. "[false, true, false]", so a single
     * `assertEquals` compares both order and values.
     */
    private static String checked(List<CompoundButton> items) {
        List<Boolean> out = new ArrayList<>();
        for (CompoundButton b : items)
            out.add(b.isChecked());
        return out.toString();
    }

    private static <T extends View> List<T> views(Activity a, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Starting at `android.R.id.content` limits the search to the page's own views, in layout
        // order.
        collect(a.findViewById(android.R.id.content), type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Each node is tested before its children (pre-order), and a matching group still has its
        // children searched.
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
