/*
 * Map-app shortcut stored under kind 1. The constructor loads only the saved package, with no
 * candidates. So the first press with nothing saved goes through prepareArgs, which finds map apps
 * and installs them as the new args.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;

public final class MapShortcut extends AppShortcut {
	public MapShortcut(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		// Args stay null until set below; the constructor chain above only calls getIconSize,
		// which does not read them.
		super(widget, null, context, callback);

		// kind 1 is the map shortcut
		QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
		AppShortcutArgs args = new AppShortcutArgs();
		args.label = QuickPanelHelper.getInstance().getString(R.string.l);
		args.packageName = prefs.getAppShortCut(1);
		args.kind = 1;
		mShortCutArgs = args;
	}

	@Override
	protected void prepareArgs() {
		QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
		AppShortcutArgs args = new AppShortcutArgs();
		args.label = QuickPanelHelper.getInstance().getString(R.string.l);
		args.packageName = prefs.getAppShortCut(1);
		args.kind = 1;
		args.excludeKeywords = new ArrayList<String>();
		args.excludeKeywords
				.add(QuickPanelHelper.getInstance().getString(R.string.l));
		args.includeKeywords = new ArrayList<String>();
		args.includeKeywords.add("map");
		// Prefers apps that resolve a geo: VIEW intent. Only when there are none does it fall back
		// to keywords: packages containing "map", or apps whose label contains the shortcut's own
		// label string.
		args.matchedPackages = queryLaunchablePackages(new Intent(
				Intent.ACTION_VIEW, Uri.parse("geo:")));
		if (args.matchedPackages.size() <= 0)
			args.matchedPackages = queryMatchingPackages(args);
		mShortCutArgs = args;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.mapIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.mapIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return getOnSubBitmap();
	}
}
