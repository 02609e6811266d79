/*
 * Drives the flashlight tile through the FlashlightManager singleton, which this tile also serves
 * as the callback for. Turning off updates the widget at once. Turning on waits until the manager
 * reports back through onPreviewStarted or onPreviewFailed. On failure the state is reset and a
 * failure message is shown. isChecked reads the manager's lit flag rather than any state kept
 * here.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.FlashLightSurface;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

/**
 * Flashlight toggle through FlashlightManager; the widget turns on only when the torch reports
 * that it is lit.
 */
public final class FlashlightShortcut extends ToggleItem implements FlashLightSurface.FlashLightCallback {
	public FlashlightShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		if (isOn()) {
			FlashlightManager.getInstance().turnOff();
			applyState(false);
		} else {
			// The manager may answer at once or later, once its surface window starts the preview.
			// If a camera is already open, it answers only when the torch is lit.
			FlashlightManager.getInstance().turnOn(this);
		}
		return 0;
	}

	@Override
	public void onPreviewStarted() {
		applyState(true);
	}

	@Override
	public void onPreviewFailed() {
		setState(false);
		showMessage(QuickPanelHelper.getInstance().getString(R.string.tile_flashlight_failed));
	}

	@Override
	public void onStateChanged(boolean on) {
		// The message is the tile name followed by R.string.v when on or R.string.w when off.
		String msg = QuickPanelHelper.getInstance().getString(R.string.tile_flashlight);
		if (on) {
			msg += QuickPanelHelper.getInstance().getString(R.string.v);
		} else {
			msg += QuickPanelHelper.getInstance().getString(R.string.w);
		}
		showMessage(msg);
	}

	@Override
	public boolean isChecked() {
		// turnOff clears this flag before it releases the camera, so the tile shows off even if
		// that release fails.
		return FlashlightManager.getInstance().isTorchOn();
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.flashlightOnIcon);
		releaseBitmap(QuickPanelImages.flashlightOffIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.flashlightOnIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return loadBitmap(QuickPanelImages.flashlightOffIcon);
	}
}
