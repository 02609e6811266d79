package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;

/**
 * Location button: shows whether GPS is on; apps may not switch it, so a tap or long press opens
 * the location settings.
 */
public final class LocationShortcut extends ToggleItem {
	public LocationShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		return openSettings();
	}

	// The widget only follows the system through refreshState, so there is nothing to announce.
	@Override
	public void onStateChanged(boolean enabled) {
	}

	@Override
	public boolean isChecked() {
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider counts; a missing service or a throw reads as off.
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isToggleable() {
		// Returns true although a tap only opens the settings.
		return true;
	}

	@Override
	public int openSettings() {
		try {
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Needed when starting an activity from a context that is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (Exception e) {
		}

		// Returns 1 whether or not the settings screen opened.
		return 1;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.gpsIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.gpsIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return getOnSubBitmap();
	}
}
