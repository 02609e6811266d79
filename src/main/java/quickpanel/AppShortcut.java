/*
 * Base for shortcut tiles that launch an app of a given category. Subclasses rebuild the
 * AppShortcutArgs in prepareArgs, filling matchedPackages from queryLaunchablePackages or
 * queryMatchingPackages. performAction then launches the stored packageName; when none is stored,
 * it adopts a lone match and saves it in QuickPanelPrefs under the args' kind. prepareArgs may
 * replace mShortCutArgs outright, so re-read getArgs after it runs.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;
import java.util.List;

import tcs.AppEntity;
import tcs.AppInfoManager;
import tcs.LaunchHelper;
import tcs.StatReporter;

public abstract class AppShortcut extends PanelItem {
	/**
	 * kind keys the saved package in QuickPanelPrefs, label goes into the no-match message,
	 * matchedPackages holds the candidates from prepareArgs, and packageName is the one launched.
	 */
	public static class AppShortcutArgs {
		public int kind = 0;
		public String label;
		public ArrayList<String> includeKeywords;
		public ArrayList<String> excludeKeywords;
		public ArrayList<String> matchedPackages;
		public String packageName;

		/**
		 * Matches when the lowercased package name contains any includeKeywords entry, or when the
		 * label contains any excludeKeywords entry. Keywords are not lowercased, so include
		 * keywords must be lowercase to match; null lists are skipped. Example: ["map"] matches
		 * "com.x.Maps" because it becomes "com.x.maps".
		 */
		public boolean matches(String pkgName, CharSequence label) {
			pkgName = pkgName.toLowerCase();

			if (includeKeywords != null) {
				for (String keyword : includeKeywords) {
					if (pkgName.indexOf(keyword) >= 0)
						return true;
				}
			}

			if (excludeKeywords != null) {
				for (CharSequence keyword : excludeKeywords) {
					if (label.toString().indexOf(keyword.toString()) >= 0)
						return true;
				}
			}

			return false;
		}
	}

	protected AppShortcutArgs mShortCutArgs;

	public AppShortcut(ShortcutWidget widget, AppShortcutArgs args,
			Context context, MessageCallback callback) {
		super(widget, context, callback);
		mShortCutArgs = args;
	}

	public AppShortcutArgs getArgs() {
		return mShortCutArgs;
	}

	public void setPackage(String packageName) {
		mShortCutArgs.packageName = packageName;
	}

	/**
	 * For each ResolveInfo, tries the application's package, then the activity's package, then
	 * resolvePackageName, and adds the first that has a launch intent. A package with several
	 * resolving activities is added once per activity; if nothing resolves, the list is empty.
	 */
	protected ArrayList<String> queryLaunchablePackages(Intent intent) {
		ArrayList<String> resultList = new ArrayList<String>();

		AppInfoManager appManager = (AppInfoManager) PiQuickPanelUD.getInstance()
				.getPluginContext().getService(12);

		List<ResolveInfo> infos = appManager.queryIntentActivities(intent, 0);

		if (infos != null && infos.size() > 0) {
			for (final ResolveInfo info : infos) {
				boolean resolved = false;
				if (info.activityInfo != null
						&& info.activityInfo.applicationInfo != null
						&& info.activityInfo.applicationInfo.packageName != null) {
					final String packageName = info.activityInfo.applicationInfo.packageName;
					if (mContext.getPackageManager().getLaunchIntentForPackage(
							packageName) != null) {
						resultList.add(packageName);
						resolved = true;
					}
				}

				if (!resolved && info.activityInfo != null
						&& info.activityInfo.packageName != null) {
					final String packageName = info.activityInfo.packageName;
					if (mContext.getPackageManager().getLaunchIntentForPackage(
							packageName) != null) {
						resultList.add(packageName);
						resolved = true;
					}
				}

				if (!resolved && info.resolvePackageName != null) {
					final String packageName = info.resolvePackageName;
					if (mContext.getPackageManager().getLaunchIntentForPackage(
							packageName) != null) {
						resultList.add(packageName);
					}
				}
			}
		}

		return resultList;
	}

	/**
	 * Keeps installed apps that args.matches accepts and that can be launched. On any exception,
	 * the packages gathered so far are returned.
	 */
	protected ArrayList<String> queryMatchingPackages(AppShortcutArgs args) {
		ArrayList<String> resultList = new ArrayList<String>();

		try {
			AppInfoManager appManager = (AppInfoManager) PiQuickPanelUD
					.getInstance().getPluginContext().getService(12);

			List<AppEntity> apps = appManager.getInstalledApps(1, 2);
			if (apps != null) {
				for (AppEntity app : apps) {
					if (args.matches(app.getPackageName(), app.getAppName())) {
						if (mContext.getPackageManager()
								.getLaunchIntentForPackage(
										app.getPackageName()) != null)
							resultList.add(app.getPackageName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	protected void prepareArgs() {
	}

	@Override
	public int performAction() {
		if (this instanceof CalculatorShortcut) {
			StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26993, 4);
		} else if (this instanceof MapShortcut) {
			StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26994, 4);
		}

		boolean triedUpdate = false;

		// With no stored package: exactly one match is saved under kind and launched below; no
		// match shows a message built from label and returns 0; two or more return 2 without
		// launching. Example: ["a.maps"] saves and launches a.maps, while ["a.maps", "b.nav"]
		// returns 2.
		if (mShortCutArgs.packageName == null
				|| mShortCutArgs.packageName.length() <= 0) {
			prepareArgs();
			triedUpdate = true;
			if (mShortCutArgs.matchedPackages != null
					&& mShortCutArgs.matchedPackages.size() == 1) {
				mShortCutArgs.packageName = mShortCutArgs.matchedPackages
						.get(0);
				QuickPanelPrefs.getInstance().setAppShortCut(
						mShortCutArgs.kind, mShortCutArgs.packageName);
				triedUpdate = false;
			}

			if (mShortCutArgs.matchedPackages == null
					|| mShortCutArgs.matchedPackages.size() <= 0) {
				showMessage(String.format(QuickPanelHelper.getInstance().getString(
						R.string.ad), mShortCutArgs.label));
				return 0;
			}

			if (triedUpdate)
				return 2;
		}

		// A failed start reruns prepareArgs to refresh the candidates and returns 2; a successful
		// start returns 1. NEW_TASK is required when mContext is not an Activity.
		try {
			Intent intent = createLaunchIntent(mContext,
					mShortCutArgs.packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			prepareArgs();
			e.printStackTrace();
			return 2;
		}

		return 1;
	}

	public Intent createLaunchIntent(Context context, String packageName) {
		return LaunchHelper.getLaunchIntent(context, packageName);
	}
	
	public void refreshView() {
		refresh();
	}

	@Override
	public boolean isToggleable() {
		return true;
	}

	@Override
	public int openSettings() {
		prepareArgs();
		return 2;
	}

	// ----------------------------------------------
	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.squareOnBg);
		releaseBitmap(QuickPanelImages.squareOffBg);
		releaseBitmap(QuickPanelImages.squareClickBg);
	}

	@Override
	public Bitmap getOnBitmap() {
		return loadBitmap(QuickPanelImages.squareOnBg);
	}

	@Override
	public Bitmap getOffBitmap() {
		return loadBitmap(QuickPanelImages.squareOffBg);
	}

	@Override
	public int getIconSize() {
		// PanelItem's constructor calls this before mShortCutArgs is set, so it must not touch the
		// args.
		return QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(
				R.dimen.g);
	}

}
