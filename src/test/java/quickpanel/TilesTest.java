/*
 * Exercises the panel's tiles end to end. `tile()` opens the panel by swiping the bar and caches
 * it in `panel`, reopening it whenever an action has hidden it. Each test taps, long-presses or
 * broadcasts, then reads back the system service state, the tile's on state and the tip text. Work
 * that finishes on worker threads is polled with `await`, which alternates sleeping with running
 * the main looper. `started()` consumes started intents one at a time, and packages added by
 * `install` feed the app chooser that `chooser()` reads and `pick()` clicks.
 */
package quickpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.background.HostTestBase;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.AppChooseView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;
import com.tencent.qqpimsecure.uninstallprotect.UninstallProtectReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import meri.pluginsdk.PluginIntent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Tiles bound by FunctionManager.bindFunctionView on the panel the bar opens (job 6). */
public class TilesTest extends HostTestBase {
    /**
     * Cached panel root: null until the first `tile()` call, and replaced whenever the cached one
     * is no longer shown.
     */
    View panel;

    /** The tile with this id on the panel, opened first by a swipe on the bar. */
    View tile(int id) {
        if (panel == null || !panel.isShown()) {
            // Drags the bar 200 pixels upward; `idle(500)` lets the opening run before the window
            // is looked up.
            swipe(window(HandlerBar.class), 0, -200);
            idle(500);
            panel = window(QuickPanelAbsoluteLayout.class);
        }
        return panel.findViewById(id);
    }

    boolean on(int id) {
        return ((ShortcutWidget) tile(id)).isOn();
    }

    String tip() {
        // Reads `panel` directly, so it must follow a `tile()` call that has opened the panel.
        return ((TextView) panel.findViewById(R.id.f)).getText().toString();
    }

    /** Runs the main looper until cond holds, while worker threads do their part. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus 10 ms of looper time, so at least ten seconds
        // of waiting before the final assertion fails the test.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs a package with a launcher activity, labelled label. */
    static void install(String pkg, String label) {
        // Registers the package and a launcher activity `pkg + ".Main"`, e.g.
        // `com.acme.calc.Main`, so MAIN/LAUNCHER queries find it under the given label.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(pi);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    /** The chooser window once it lists its apps, with their labels. */
    List<String> chooser() throws InterruptedException {
        // Waits for the window and also for grid children, since the app list fills in after the
        // window appears.
        await(() -> window(AppChooseView.class) != null && window(AppChooseView.class).mAppGridView.getChildCount() > 0);
        List<String> labels = new ArrayList<>();
        GridView grid = window(AppChooseView.class).mAppGridView;
        for (int i = 0; i < grid.getChildCount(); i++)
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.b)).getText().toString());
        return labels;
    }

    void pick(int position) {
        GridView grid = window(AppChooseView.class).mAppGridView;
        // Passes the position as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void togglesSwitchTheSystem() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi tile starts on; the tap turns Wi-Fi off off the main thread, hence the await.
        assertTrue(on(R.id.i));
        tile(R.id.i).performClick();
        await(() -> !wifi.isWifiEnabled());

        tile(R.id.j).performClick();
        // After the mobile data tile turns on, `TelephonyManager` agrees and the tip names the new
        // state.
        await(() -> on(R.id.j));
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertEquals("Mobile data on", tip());

        tile(R.id.o).performClick();
        await(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each tap advances the ringer one step: silent, vibrate, normal. Three taps end in
        // normal, where the tip reads "Ring and vibrate on".
        int[] cycle = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : cycle) {
            tile(R.id.k).performClick();
            assertEquals(mode, audio.getRingerMode());
        }
        assertEquals("Ring and vibrate on", tip());

        tile(R.id.p).performClick();
        // The rotation tile writes 1 to `ACCELEROMETER_ROTATION`.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(on(R.id.p));
        assertEquals("Auto-rotate on", tip());

        boolean[] shown = {false};
        host.registerPlugin(141, (req, res) -> {
            shown[0] = req.getInt("todo") == 9240578 && req.getBoolean("HXk9Ow");
            return 0;
        });
        tile(R.id.l).performClick();
        assertTrue(shown[0]);
        assertTrue(on(R.id.l));
        assertEquals("Traffic window on", tip());

        // The default camera has no torch mode: the tile stays off and says so.
        tile(R.id.a3).performClick();
        assertFalse(on(R.id.a3));
        assertEquals("The flashlight is not available", tip());
        // Declares off and torch as supported flash modes on the default camera, then releases it
        // so the tile can open the camera itself on the next tap.
        Camera cam = Camera.open();
        Camera.Parameters params = cam.getParameters();
        shadowOf(params).setSupportedFlashModes("off", "torch");
        cam.setParameters(params);
        cam.release();
        tile(R.id.a3).performClick();
        // `FlashlightManager` keeps the lit camera in `mCamera`: torch mode with preview running.
        Camera lit = FlashlightManager.getInstance().mCamera;
        assertEquals("torch", lit.getParameters().getFlashMode());
        assertTrue(shadowOf(lit).isPreviewing());
        assertTrue(on(R.id.a3));
        // A second tap releases that camera and turns the tile off while the panel stays open.
        tile(R.id.a3).performClick();
        assertTrue(shadowOf(lit).isReleased());
        assertFalse(on(R.id.a3));
        assertTrue(panel.isShown());
        // Screen off (1013) puts a lit torch out.
        tile(R.id.a3).performClick();
        // Relighting opens a new camera, so the instance is read again before the screen-off
        // broadcast.
        lit = FlashlightManager.getInstance().mCamera;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        assertTrue(shadowOf(lit).isReleased());
    }

    @Test
    public void shortcutsOpenPagesAndApps() throws Exception {
        install("com.acme.calc", "Calc");
        // Slot 0 is saved before any tap, so the calculator tile launches without a chooser.
        QuickPanelPrefs.getInstance().setAppShortCut(0, "com.acme.calc");
        // No installed package serves the camera tile, so it only shows the tip.
        tile(R.id.a6).performClick();
        assertEquals("No Camera app found", tip());
        tile(R.id.n).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        // Opening location settings closes the panel and shows the bar again; this settles over
        // looper turns, hence the await.
        await(() -> !panel.isShown() && window(HandlerBar.class).getVisibility() == View.VISIBLE);

        tile(R.id.a4).performClick();
        assertEquals("com.acme.calc", started().getComponent().getPackageName());
        install("com.acme.maps", "Maps");
        // Slot 1 is empty; after Maps is installed, the tap saves it in slot 1 and launches it.
        tile(R.id.a5).performClick();
        assertEquals("com.acme.maps", QuickPanelPrefs.getInstance().getAppShortCut(1));
        assertEquals("com.acme.maps", started().getComponent().getPackageName());

        // Without an active admin, the lock tile opens page 15138819 asking for admin
        // (`active_admin` true).
        tile(R.id.m).performClick();
        Intent page = started();
        assertEquals(15138819, page.getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertTrue(page.getBooleanExtra("active_admin", false));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the receiver active, the same tap locks the keyguard and starts nothing.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, UninstallProtectReceiver.class));
        tile(R.id.m).performClick();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertNull(started());

        tile(R.id.r).performClick();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        tile(R.id.q).performClick();
        // The wireless settings launch is not immediate, so the test waits for a pending intent
        // before consuming it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
    }

    @Test
    public void longPressesOpenSettings() throws Exception {
        List<Bundle> to161 = new ArrayList<>();
        // `add` returns true, so plug-in 161 answers 0 to every request while keeping it.
        host.registerPlugin(161, (req, res) -> to161.add(req) ? 0 : 1);
        // Pairs of tile id and expected settings action; `performLongClick` returning true means
        // the tile consumed the press.
        Object[][] settings = {{R.id.j, Settings.ACTION_DATA_ROAMING_SETTINGS}, {R.id.k, Settings.ACTION_SOUND_SETTINGS},
                {R.id.n, Settings.ACTION_LOCATION_SOURCE_SETTINGS}, {R.id.o, Settings.ACTION_BLUETOOTH_SETTINGS},
                {R.id.p, Settings.ACTION_DISPLAY_SETTINGS}};
        for (Object[] c : settings) {
            assertTrue(tile((Integer) c[0]).performLongClick());
            assertEquals(c[1], started().getAction());
        }
        // The Wi-Fi long press instead asks 161 for plug-in 183, which needs a looper turn to
        // arrive.
        tile(R.id.i).performLongClick();
        idle(10);
        assertEquals(183, to161.get(0).getInt("SrT10A"));
        // Long-pressing the lock tile opens the same page with `active_admin` false, unlike a tap
        // without admin.
        tile(R.id.m).performLongClick();
        Intent page = started();
        assertEquals(15138819, page.getIntExtra(PluginIntent.EXTRA_PAGE_ID, 0));
        assertFalse(page.getBooleanExtra("active_admin", true));
    }

    @Test
    public void systemBroadcastsFlipTilesAndTellTheTip() throws Exception {
        // Opens the panel before the broadcasts so its tiles exist to receive them.
        tile(R.id.i);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle(10);
        assertFalse(on(R.id.i));
        assertEquals("Wi-Fi off", tip());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        idle(10);
        // `ENABLING` leaves the Wi-Fi tile in a changing state rather than on or off.
        assertTrue(((ShortcutWidget) tile(R.id.i)).isChanging());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(10);
        assertTrue(on(R.id.o));
        assertEquals("Bluetooth on", tip());
        // Airplane mode on disables the mobile data tile, which then ignores taps and long presses.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        idle(10);
        assertTrue(on(R.id.q));
        assertEquals("Airplane mode on", tip());
        assertFalse(tile(R.id.j).isEnabled());
        // A disabled tile ignores the tap (no stat 26985, no start) and refuses the long press.
        tile(R.id.j).performClick();
        assertFalse(tile(R.id.j).performLongClick());
        assertFalse(host.getStats().contains(26985));
        assertNull(started());
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        idle(10);
        assertTrue(tile(R.id.j).isEnabled());
    }

    @Test
    public void chooserSavesAndLaunchesThePickOrCloses() throws Exception {
        // With slot 0 empty and two calculators, the chooser lists both; picking index 1 saves
        // Calc B, launches it and closes the window.
        install("com.a.calculator", "Calc A");
        install("com.b.calculator", "Calc B");
        tile(R.id.a4).performClick();
        assertEquals(List.of("Calc A", "Calc B"), chooser());
        pick(1);
        assertEquals("com.b.calculator", QuickPanelPrefs.getInstance().getAppShortCut(0));
        assertEquals("com.b.calculator", started().getComponent().getPackageName());
        assertNull(window(AppChooseView.class));

        install("com.c.camera", "Cam");
        // A long press opens the chooser for the camera slot, and the pick is saved in slot 2.
        tile(R.id.a6).performLongClick();
        assertEquals(List.of("Cam"), chooser());
        pick(0);
        assertEquals("com.c.camera", QuickPanelPrefs.getInstance().getAppShortCut(2));
        assertEquals("com.c.camera", started().getComponent().getPackageName());

        install("com.d.map", "Map D");
        tile(R.id.a5).performLongClick();
        chooser();
        // `R.id.ac` closes the chooser without a choice: slot 1 stays empty and nothing starts.
        window(AppChooseView.class).findViewById(R.id.ac).performClick();
        assertNull(window(AppChooseView.class));
        assertEquals("", QuickPanelPrefs.getInstance().getAppShortCut(1));
        assertNull(started());
    }

    @Test
    public void savedAppUninstalledFallsBackToChooser() throws Exception {
        // Slot 2 names a package that is not installed, so the tap falls back to the chooser and
        // launches nothing.
        QuickPanelPrefs.getInstance().setAppShortCut(2, "com.gone.camera");
        install("com.c.camera", "Cam");
        tile(R.id.a6).performClick();
        assertEquals(List.of("Cam"), chooser());
        assertNull(started());
    }
}
