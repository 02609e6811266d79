/*
 * Tile that locks the screen when pressed. With device-admin rights active it locks directly;
 * otherwise it sends a request to the host and counts that as success. lockSucceeded carries the
 * outcome of the last press to openSettings, which sends its own request only after a success.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.StatReporter;

/**
 * Lock screen button; it never shows as checked; lockSucceeded records whether the last attempt
 * succeeded.
 */
public class LockScreenShortcut extends ToggleItem {
	/**
	 * Starts true, so openSettings sends its request even before the first press.
	 */
	protected boolean lockSucceeded = true;

	public LockScreenShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public void onStateChanged(boolean enabled) {
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public int performAction() {
		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 29010, 4);
		// Reset first so that an exception from the helper leaves it false. A failure shows a
		// message, yet the method returns 1 in every case.
		lockSucceeded = false;
		try {
			if (DeviceAdminHelper.isDeviceAdminActive(mContext)) {
				lockSucceeded = DeviceAdminHelper.lockScreen(mContext);
			} else {
				Bundle data = new Bundle();
				data.putInt("todo", 15138825);
				data.putInt("req_priority", 4);
				PiQuickPanelUD.getInstance().sendRequest(data, null);
				lockSucceeded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			lockSucceeded = false;
		}

		if (!lockSucceeded) {
			showMessage(QuickPanelHelper.getInstance().getString(R.string.u));
		}
		return 1;
	}

	@Override
	public boolean isToggleable() {
		return true;
	}

	@Override
	public int openSettings() {
		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 29011, 4);
		try {
			// Exceptions are swallowed, and 1 is returned whether or not the request was sent.
			if (lockSucceeded) {
				Bundle data = new Bundle();
				data.putInt("todo", 15138826);
				data.putInt("req_priority", 4);
				PiQuickPanelUD.getInstance().sendRequest(data, null);
			}
		} catch (Exception e) {
		}

		return 1;
	}

	@Override
	public Bitmap getOnBitmap() {
		return loadBitmap(QuickPanelImages.onBg);
	}

	@Override
	public Bitmap getOffBitmap() {
		return loadBitmap(QuickPanelImages.offBg);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.lockIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return loadBitmap(QuickPanelImages.lockIcon);
	}
}
