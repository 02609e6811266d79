/*
 * Drives the quick panel through the host's plug-ins to check brightness and tips. A swipe on the
 * bottom bar opens the panel. The tests read the slider, the system settings, the window's
 * brightness and the drawn alpha of the night overlay window. Helpers move the seek bar by level,
 * render views into bitmaps and fetch strings through QuickPanelHelper. beforeLoad runs before the
 * plug-ins start, so the brightness and prefs it writes are what the panel reads when it loads.
 * The last test calls NightModeManager's level mapping directly.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import static com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FloatWindowTest.gesture;
import static com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FloatWindowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FloatWindowTest;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.HandlerBar;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.NightView;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelAbsoluteLayout;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.QuickPanelCheckBox;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import meri.pluginsdk.PluginIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;

import quickpanel.NightModeManager;

/** Jobs 8 and 13: brightness slider, auto box and night overlay; tips in the panel. */
public class BrightnessAndTipsTest extends HostTestBase {
    @Override
    protected void beforeLoad() {
        // Empties the pooled velocity trackers so the gestures in these tests get correct speeds
        // after other tests.
        FloatWindowTest.freshTrackers();
        app.getSharedPreferences("plugin_prefs", Context.MODE_PRIVATE).edit().putBoolean("have_guide_user", true).commit();
        // Brightness 140 is levelToBrightness(65), so the slider opens at level 65, as the first
        // test asserts.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 140);
    }

    /** Swipes the bottom bar up and releases it high, which leaves the panel open. */
    View open() throws InterruptedException {
        // Goes down at y 460, moves to 400 and then 300 in 250 ms steps, and lifts 50 ms later. A
        // release this high expands the panel, and settle waits for its animation threads.
        gesture(window(HandlerBar.class), 250, 50, 160, 460, 160, 400, 160, 300);
        settle();
        return window(QuickPanelAbsoluteLayout.class);
    }

    /** Drags the slider's thumb from one level to another. */
    static void slide(SeekBar s, int from, int to) {
        // Track width without padding. Level L lands at paddingLeft + w * L / 100; for example,
        // with w 200 and padding 10, level 29 is at x 68.
        float w = s.getWidth() - s.getPaddingLeft() - s.getPaddingRight();
        gesture(s, 50, 50, s.getPaddingLeft() + w * from / 100, 5, s.getPaddingLeft() + w * to / 100, 5);
    }

    int system(String key) {
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    /**
     * Renders v at its current size, so v must already be laid out, because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Alpha of the night overlay as drawn. */
    int overlay() {
        // The single pixel at (5, 5) is read as the overlay's alpha.
        return Color.alpha(draw(window(NightView.class)).getPixel(5, 5));
    }

    static String text(int id) {
        return quickpanel.QuickPanelHelper.getInstance().getString(id);
    }

    @Test
    public void sliderBelowThirtyPinsBrightnessAndDimsWithOverlayAndAutoBoxLocksIt() throws Exception {
        // A light sensor makes the auto-brightness box visible. The Wi-Fi guide test adds none and
        // finds the box gone.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        View panel = open();
        SeekBar seek = panel.findViewById(R.id.u);
        QuickPanelCheckBox box = panel.findViewById(R.id.v);
        TextView tip = panel.findViewById(R.id.f);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertEquals(65, seek.getProgress());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Level 29 is below 30, so system brightness is pinned at 25 and the overlay does the
        // dimming.
        slide(seek, 65, 29);
        assertEquals(25, system(Settings.System.SCREEN_BRIGHTNESS));
        // level 29 is lightness 96 of the overlay: alpha 0xbf * 4 %
        assertEquals(7, overlay());
        assertEquals(text(R.string.a8) + text(R.string.v), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        slide(seek, 29, 5);
        // At level 5 the overlay is much darker, with alpha 160.
        assertEquals(160, overlay());
        // level 30 is day again: the overlay clears and the window takes brightness 25
        slide(seek, 40, 30);
        assertEquals(0, overlay());
        // The override on the panel's layout params is 25 of 255, about 0.098.
        assertEquals(25 / 255f, lp.screenBrightness, 0.001);
        assertEquals(text(R.string.a8) + text(R.string.w), tip.getText().toString());
        // Level 65 maps back to 140 in the system setting.
        slide(seek, 30, 65);
        assertEquals(140, system(Settings.System.SCREEN_BRIGHTNESS));
        // the tip fades in, stays 2 s, fades out, and the icon comes back
        idle(3200);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.e).getVisibility());
        assertEquals(140 / 255f, lp.screenBrightness, 0.01);
        box.performClick();
        // Checking the box switches the system mode to automatic and sets the window override to
        // -1, so the system brightness applies. The thumb dims to 76, about 30 % of 255.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(-1, lp.screenBrightness, 0);
        assertEquals(76, seek.getThumb().getAlpha());
        // touching the locked slider hands brightness back to it
        slide(seek, 65, 80);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertFalse(box.isChecked());
        assertEquals(255, seek.getThumb().getAlpha());
        // Level 80 gives 25 + 50 * 230 / 70, which truncates to 189.
        assertEquals(189, system(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void closeGuideTipAfterThreeIdleOpensLeadsToFromPanelPage() throws Exception {
        // Three opens that end with no action make the next open show the close-guide tip.
        for (int i = 0; i < 3; i++) {
            // opened a little, then released: closed again without any action
            gesture(window(HandlerBar.class), 250, 50, 160, 460, 160, 420, 160, 430);
            settle();
            assertNull(window(QuickPanelAbsoluteLayout.class));
        }
        View panel = open();
        TextView tip = panel.findViewById(R.id.f);
        assertEquals(text(R.string.ae), tip.getText().toString());
        int[] at = new int[2];
        tip.getLocationOnScreen(at);
        // Tapping the tip closes the panel and starts an activity carrying the page id checked
        // below.
        gesture(tip, 10, 10, at[0] + 2, at[1] + 2);
        settle();
        assertNull(window(QuickPanelAbsoluteLayout.class));
        assertEquals(15204351, shadowOf(app).getNextStartedActivity().getIntExtra(PluginIntent.EXTRA_PAGE_ID, -1));
    }

    @Test
    public void tipWithoutListenerReplacingOneWithIgnoresTaps() throws Exception {
        TextView tip = open().findViewById(R.id.f);
        int[] clicks = {0}, at = new int[2];
        TextTipController tips = FloatViewManager.getInstance().shortcutController;
        tips.showTip("a", () -> clicks[0]++);
        // The second tip replaces the first, and its null listener makes taps do nothing, so the
        // first tip's counter stays at 0.
        tips.showTip("b", null);
        // Lets the tip appear before its position is read.
        idle(100);
        tip.getLocationOnScreen(at);
        gesture(tip, 10, 10, at[0] + 2, at[1] + 2);
        assertEquals(0, clicks[0]);
    }

    /**
     * Returns true at the first pixel with nonzero alpha, so a guide drawn fully transparent reads
     * as no rings.
     */
    static boolean rings(View v) {
        Bitmap b = draw(v);
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) > 0)
                    return true;
        return false;
    }

    @Test
    public void wifiGuideRingsAnimateUntilTheStatusRowIsTapped() throws Exception {
        // The handler answers 0 to every request and leaves the reply empty.
        host.registerPlugin(183, (req, res) -> 0);
        View panel = open();
        View guide = panel.findViewById(R.id.y);
        assertTrue(rings(guide));
        // no light sensor here: no auto-brightness box
        assertEquals(View.GONE, panel.findViewById(R.id.v).getVisibility());
        // Tapping the status row closes the panel and stops the rings, and they stay stopped on
        // the next open.
        panel.findViewById(R.id.w).performClick();
        settle();
        assertNull(window(QuickPanelAbsoluteLayout.class));
        assertFalse(rings(guide));
        open();
        assertFalse(rings(guide));
    }

    @Test
    public void levelsMapToBrightnessAndOverlayAndBack() {
        // Levels 0 to 30 all give 25, and 100 or above gives 255. Between 30 and 100 the scale is
        // linear: 65 gives 25 + 35 * 230 / 70 = 140.
        assertEquals(25, NightModeManager.levelToBrightness(0));
        assertEquals(25, NightModeManager.levelToBrightness(30));
        assertEquals(140, NightModeManager.levelToBrightness(65));
        assertEquals(255, NightModeManager.levelToBrightness(100));
        assertEquals(255, NightModeManager.levelToBrightness(120));
        // Fixed points of the reverse map: -5 gives 0, 15 gives 50 and 40 gives 100.
        assertEquals(0, NightModeManager.brightnessToLevel(-5));
        assertEquals(50, NightModeManager.brightnessToLevel(15));
        assertEquals(100, NightModeManager.brightnessToLevel(40));
        NightModeManager m = NightModeManager.getInstance();
        // System brightness 0 still reads back as level 30, the bottom of the day range.
        m.setSystemBrightness(0);
        assertEquals(30, m.computeLevel());
        // Each day level from 30 to 100 must read back unchanged through computeLevel.
        for (int level = 30; level <= 100; level++) {
            m.setLevel(level);
            assertEquals(level, m.computeLevel());
        }
        // With the monitor on, each night level from 0 to 29 must come back from the overlay
        // lightness that brightnessToLevel gives for it.
        m.setMonitorEnabled(true);
        for (int level = 0; level < 30; level++) {
            m.setNightViewLightness(NightModeManager.brightnessToLevel(level));
            assertEquals(level, m.computeLevel());
        }
    }
}
