/*
 * Tile that cycles the ringer mode through AudioManager: silent goes to vibrate, vibrate goes to
 * normal, and normal or any other mode goes to silent. syncRingerState reads the real mode and
 * keeps the widget's on flag in step, setting it off only for silent. Both the press handler and
 * the sub-icon getter call it, so fetching the icon also refreshes the flag.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.StatReporter;
import tcs.SystemSettings;

public final class RingerShortcut extends PanelItem {
	protected AudioManager audioManager;

	public RingerShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public int performAction() {
		// Branches on the live mode rather than the widget flag, so the cycle stays correct even
		// if the mode was changed elsewhere.
		int ringerState = syncRingerState();

		try {
			switch (ringerState) {
			// Silent to vibrate: ringer vibration is switched on, and a 500 ms buzz is played.
			case AudioManager.RINGER_MODE_SILENT:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						AudioManager.VIBRATE_SETTING_ON);
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				showMessage(QuickPanelHelper.getInstance().getString(R.string.a1)
						+ QuickPanelHelper.getInstance().getString(R.string.v));
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						AudioManager.VIBRATE_SETTING_ON);

				// Entering normal also writes vibrate_when_ringing as 1, so ringing keeps
				// vibration on.
				SystemSettings.putInt(mContext.getContentResolver(),
						"vibrate_when_ringing", 1);

				showMessage(QuickPanelHelper.getInstance().getString(R.string.z)
						+ QuickPanelHelper.getInstance().getString(R.string.v));
				break;

			// Unknown modes take the normal branch and go to silent.
			case AudioManager.RINGER_MODE_NORMAL:
			default:
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						AudioManager.VIBRATE_SETTING_OFF);
				showMessage(QuickPanelHelper.getInstance().getString(R.string.a0)
						+ QuickPanelHelper.getInstance().getString(R.string.v));
				break;
			}
		} catch (Exception ignore) {
		}

		// An exception above skips the rest of its branch silently; the view is still redrawn, the
		// stat is still reported, and 0 is always returned.
		refreshView();
		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26986, 4);
		return 0;
	}

	@Override
	public int openSettings() {
		try {
			Intent i = new Intent(Settings.ACTION_SOUND_SETTINGS);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (Exception e) {
		}

		return 1;
	}

	public void refreshView() {
		refresh();
	}

	@Override
	public boolean isToggleable() {
		return true;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.onBg);
		releaseBitmap(QuickPanelImages.offBg);
		releaseBitmap(QuickPanelImages.clickBg);
		releaseBitmap(QuickPanelImages.silentIcon);
		releaseBitmap(QuickPanelImages.vibrateIcon);
		releaseBitmap(QuickPanelImages.ringIcon);
	}

	// --------------------------------------------------------------------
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
		Bitmap ret;
		// The icon is chosen from the live mode; going through syncRingerState also brings the
		// widget flag up to date.
		switch (syncRingerState()) {
		case AudioManager.RINGER_MODE_SILENT:
			ret = loadBitmap(QuickPanelImages.silentIcon);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			ret = loadBitmap(QuickPanelImages.vibrateIcon);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
		default:
			ret = loadBitmap(QuickPanelImages.ringIcon);
			break;
		}

		return ret;
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return getOnSubBitmap();
	}

	// --------------------------------------------------------------------

	protected int syncRingerState() {
		int ringerMode = audioManager.getRingerMode();

		// Vibrate and normal both count as on.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			if (widget != null && widget.isOn()) {
				widget.setOn(false);
			}
		} else if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			if (widget != null && !widget.isOn()) {
				widget.setOn(true);
			}
		}

		return ringerMode;
	}
}
