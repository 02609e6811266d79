/*
 * Mobile-data tile built on ToggleBase; doToggle and onToggleResult override its hooks. On SDK 9
 * and later a press toggles asynchronously through toggleAsync; older SDKs open settings instead.
 * The on state is read straight from the network service, and enabled changes from listeners are
 * mirrored onto the widget.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.NetworkService;
import tcs.StatReporter;
import tcs.SystemInfo;

public final class MobileDataShortcut extends ToggleBase implements
		EnabledListener {
	public MobileDataShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26985, 4);

		// The target is the opposite of what the widget shows, not of the service state.
		boolean on = !isOn();

		if (SystemInfo.getSdkVersion() >= 9) {
			// Returns 3 when toggleAsync returns 1 and 0 otherwise; older SDKs return 1 after
			// opening settings.
			if(toggleAsync(on)==1)
				return 3;
			else
				return 0;
		} else {
			openSettings();
			return 1;
		}

	}

	@Override
	protected boolean doToggle(boolean on) {
		NetworkService service = (NetworkService) PiQuickPanelUD.getInstance()
				.getPluginContext().getService(34);
		// If the service is missing or refuses the change, the wireless settings screen is opened
		// and false is returned. Errors while opening it are ignored.
		if (service == null || !service.setMobileDataEnabled(on)) {
			try {
				Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			} catch (Exception ignore) {
			}
			return false;
		}

		return true;
	}

	@Override
	public void onStateChanged(boolean enabled) {
		String msg = QuickPanelHelper.getInstance().getString(R.string.y);
		if (enabled) {
			msg += QuickPanelHelper.getInstance().getString(R.string.v);
		} else {
			msg += QuickPanelHelper.getInstance().getString(R.string.w);
		}
		showMessage(msg);
	}

	@Override
	protected void onToggleResult(boolean target, boolean success) {
		// Only a successful toggle updates the widget, so a failed one leaves the old state shown.
		if (success) {
			applyState(target);
		}
	}

	@Override
	public boolean isToggleable() {
		return true;
	}

	@Override
	public int openSettings() {
		// Tries the data-roaming settings first, then the general settings, and returns 1 even if
		// neither opens.
		try {
			Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
			return 1;
		} catch (Exception e) {
			try {
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			} catch (Exception e1) {
			}
			return 1;
		}
	}

	@Override
	public boolean isChecked() {
		return ((NetworkService) PiQuickPanelUD.getInstance()
				.getPluginContext().getService(34))
				.isMobileDataEnabled();
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		widget.setEnabled(enabled);
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.networkIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.networkIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return getOnSubBitmap();
	}
}
