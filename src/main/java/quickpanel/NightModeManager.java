package quickpanel;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.NightView;

import tcs.SystemSettings;

/**
 * Brightness slider logic and the night overlay. Slider levels run 0..100: from 30 up a level is a
 * system brightness; below 30 the system brightness stays pinned at 25 and the NightView dims the
 * screen instead, which is what "monitored" means.
 */
public class NightModeManager {
	/**
	 * Levels 0..29 are the night range; 30 is the first level that maps to a system brightness.
	 */
	protected static final int NIGHT_LEVEL = 30;
	protected static final int NIGHT_BRIGHTNESS = 25;
	protected static NightModeManager sInstance;

	protected Context mContext;
	protected NightView mNightView;
	protected boolean mMonitorEnabled = false;

	protected NightModeManager(Context context) {
		mContext = context;
	}

	public static NightModeManager getInstance() {
		if (sInstance == null)
			sInstance = new NightModeManager(PiQuickPanelUD.getApplicationContext());
		return sInstance;
	}

	/** Removes the overlay and drops the instance; the next getInstance starts unmonitored. */
	public static void release() {
		// The overlay is closed first, because a new instance holds no reference to this view.
		if (sInstance != null && sInstance.mNightView != null)
			sInstance.mNightView.close();
		sInstance = null;
	}

	/**
	 * System brightness 0..255 for a slider level: 25 in the night range, then linear up to 255 at
	 * level 100 (level 65 gives 140).
	 */
	public static int levelToBrightness(int level) {
		if (level < NIGHT_LEVEL)
			return NIGHT_BRIGHTNESS;
		// Level 30 gives 25 and level 100 gives 255; level 31 gives 25 + 230/70 = 28.3, rounded to
		// 28; levels above 100 stay at 255.
		return Math.round(NIGHT_BRIGHTNESS + (Math.min(level, 100) - NIGHT_LEVEL)
				* (255f - NIGHT_BRIGHTNESS) / (100 - NIGHT_LEVEL));
	}

	/** Overlay lightness 0..100 for a slider level in the night range: 0 gives 0, 15 gives 50. */
	public static int brightnessToLevel(int level) {
		// Integer division truncates: level 1 gives 3; levels of 30 or more give 100 and negative
		// levels give 0.
		return Math.max(0, Math.min(level, NIGHT_LEVEL)) * 100 / NIGHT_LEVEL;
	}

	protected NightView getNightView() {
		if (mNightView == null)
			mNightView = new NightView(mContext);
		return mNightView;
	}

	/** Shown with the panel so a drag into the night range dims at once; lightness 100 draws nothing. */
	public void showNightView() {
		getNightView().show();
	}

	/** Adds the overlay again with the given window type, e.g. 2002 so guide windows lie above it. */
	public void showWithType(int type) {
		NightView view = getNightView();
		// Removed first, so the new type applies when the view is added again.
		view.close();
		view.setLayoutParamsType(type);
		view.show();
	}

	/** Adds an active overlay again with its own type, after rotation or screen off. */
	public void showDefault() {
		if (isNightViewActive())
			showWithType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
	}

	public void hideIfNotActive() {
		if (mNightView != null && !isNightViewActive())
			mNightView.close();
	}

	public boolean isNightViewActive() {
		// False whenever mNightView is null, so callers may use mNightView after this returns
		// true.
		return mMonitorEnabled && mNightView != null && mNightView.isNightModelVar();
	}

	public void setNightViewLightness(int lightness) {
		getNightView().setNightViewLightness(lightness);
	}

	/** Enabling shows the overlay; disabling sets it to full lightness, so it no longer dims. */
	public void setMonitorEnabled(boolean enabled) {
		mMonitorEnabled = enabled;
		if (enabled)
			showNightView();
		else if (mNightView != null)
			mNightView.setNightViewLightness(100);
	}

	public boolean isMonitorEnabled() {
		return mMonitorEnabled;
	}

	/**
	 * A brightness changed away from the pinned value while another app was on top (auto mode or a
	 * new level set in the system) ends night mode.
	 */
	public void onTaskChanged(ActivityManager.RunningTaskInfo info) {
		// Night mode keeps the system brightness at exactly 25 in manual mode; anything else means
		// it was changed elsewhere.
		if (isNightViewActive() && (isAutoBrightnessMode() || getSystemBrightness() != NIGHT_BRIGHTNESS)) {
			setMonitorEnabled(false);
			// isNightViewActive is now false, so this closes the overlay.
			hideIfNotActive();
		}
	}

	public void enableAutoBrightness() {
		SystemSettings.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public void disableAutoBrightness() {
		SystemSettings.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public boolean isAutoBrightnessMode() {
		// A missing setting reads as manual.
		return SystemSettings.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public boolean hasLightSensor() {
		SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
	}

	/** Writes SCREEN_BRIGHTNESS, clamped to 0..255. */
	public void setSystemBrightness(int brightness) {
		SystemSettings.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS,
				Math.max(0, Math.min(brightness, 255)));
	}

	/** Stores a slider level as the system brightness. */
	public void setLevel(int level) {
		setSystemBrightness(levelToBrightness(level));
	}

	/**
	 * The slider level of the present state: from the overlay lightness while night mode is on,
	 * otherwise from the system brightness (the inverse of levelToBrightness, 30..100).
	 */
	public int computeLevel() {
		if (isNightViewActive())
			return Math.round(mNightView.getNightViewLightness() * NIGHT_LEVEL / 100f);
		// Brightness 140 gives 30 + 115 * 70 / 230 = 65; any brightness below 25 is clamped up to
		// level 30.
		int level = Math.round(NIGHT_LEVEL + (getSystemBrightness() - NIGHT_BRIGHTNESS)
				* (100f - NIGHT_LEVEL) / (255 - NIGHT_BRIGHTNESS));
		return Math.max(NIGHT_LEVEL, Math.min(level, 100));
	}

	protected int getSystemBrightness() {
		// A missing setting reads as 255, which is level 100.
		return SystemSettings.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	protected ContentResolver resolver() {
		return mContext.getContentResolver();
	}
}
