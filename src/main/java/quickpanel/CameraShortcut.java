/*
 * Builds the camera tile's launch arguments and icons. The constructor fills only the label, the
 * stored package for kind 2 and the kind itself. prepareArgs later replaces that set with one that
 * adds keyword lists and the packages found to handle the camera. Both the on and the off state
 * draw the same camera image, and that image is freed along with the base class's cached bitmaps.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;

/**
 * Camera launcher shortcut; kind 2 is its key in QuickPanelPrefs (app_short_cut_3).
 */
public final class CameraShortcut extends AppShortcut {
	public CameraShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, null, context, callback);
		AppShortcutArgs args = new AppShortcutArgs();
		args.label = QuickPanelHelper.getInstance().getString(R.string.tile_camera);
		args.packageName = QuickPanelPrefs.getInstance().getAppShortCut(2);
		args.kind = 2;
		mShortCutArgs = args;
	}

	@Override
	protected void prepareArgs() {
		AppShortcutArgs args = new AppShortcutArgs();
		args.label = QuickPanelHelper.getInstance().getString(R.string.tile_camera);
		args.packageName = QuickPanelPrefs.getInstance().getAppShortCut(2);
		args.kind = 2;
		// The tile's own label goes on the exclude list and "camera" on the include list; these
		// lists matter only if the keyword scan below runs.
		args.excludeKeywords = new ArrayList<String>();
		args.excludeKeywords.add(args.label);
		args.includeKeywords = new ArrayList<String>();
		args.includeKeywords.add("camera");
		// Apps answering the still-image camera action come first; the keyword scan runs only
		// when none of them has a launcher entry.
		args.matchedPackages = queryLaunchablePackages(new Intent(
				MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
		if (args.matchedPackages.size() <= 0)
			args.matchedPackages = queryMatchingPackages(args);
		mShortCutArgs = args;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.cameraIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.cameraIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		// The off state reuses the on bitmap, so the tile looks the same whatever its state.
		return getOnSubBitmap();
	}
}
