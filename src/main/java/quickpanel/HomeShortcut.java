/*
 * Home tile: a tap starts the home activity and ignores any failure. It returns 1 whether or not
 * the start succeeds, ignores state changes and draws the same home icon in both states.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;

/**
 * Home button: goes to the home screen and closes the panel; it never shows as checked.
 */
public final class HomeShortcut extends ToggleItem {
	public HomeShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		try {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			// The new-task flag is required when an activity is started from a context that is not
			// an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		} catch (Exception e) {
		}

		return 1;
	}

	@Override
	public void onStateChanged(boolean enabled) {
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.homeIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.homeIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return getOnSubBitmap();
	}
}
