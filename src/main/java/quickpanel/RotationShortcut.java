/*
 * Auto-rotate tile backed by Settings.System.ACCELEROMETER_ROTATION. A press writes the inverse of
 * the widget's state, then updates the widget through applyState, which calls onStateChanged for
 * the message and stat report. isChecked reads the setting back.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.StatReporter;
import tcs.SystemSettings;

public final class RotationShortcut extends ToggleItem {
	public RotationShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		boolean newState = !isOn();
		// The setting stores 1 for on and 0 for off. The widget is then updated from newState
		// without reading the setting back.
		int on = newState ? 1 : 0;
		SystemSettings.putInt(mContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, on);
		applyState(newState);
		return 0;
	}

	@Override
	public void onStateChanged(boolean enabled) {
		String msg = QuickPanelHelper.getInstance().getString(R.string.a4);
		if (enabled) {
			msg += QuickPanelHelper.getInstance().getString(R.string.v);
		} else {
			msg += QuickPanelHelper.getInstance().getString(R.string.w);
		}
		showMessage(msg);
		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26990, 4);
	}

	@Override
	public boolean isChecked() {
		// A missing setting defaults to 0 and so shows as off; any value other than 1 also counts
		// as off.
		int on = SystemSettings.getInt(mContext
				.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
				0);
		return on == 1;
	}

	@Override
	public boolean isToggleable() {
		return true;
	}

	@Override
	public int openSettings() {
		// Opens the display settings; failures are ignored, and 1 is returned either way.
		try {
			Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (Exception e) {
		}

		return 1;
	}

	// ----------------------------------------------
	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.rotateOnIcon);
		releaseBitmap(QuickPanelImages.rotateOffIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.rotateOnIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return loadBitmap(QuickPanelImages.rotateOffIcon);
	}
}
