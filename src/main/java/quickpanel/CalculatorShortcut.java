/*
 * App shortcut for a calculator. The constructor sets only the label, kind 0 and the package
 * stored in slot 0 of QuickPanelPrefs. prepareArgs rebuilds those fields and adds lookup data:
 * apps answering a CATEGORY_APP_CALCULATOR main intent, else packages found by keyword matching,
 * else one fixed package name if it is installed. The resulting args replace mShortCutArgs.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.background.QuickPanelPrefs;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;

import tcs.AppInfoManager;

public final class CalculatorShortcut extends AppShortcut {
    public CalculatorShortcut(ShortcutWidget widget, Context context, PanelItem.MessageCallback notifier) {
        super(widget, null, context, notifier);
        QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
        AppShortcut.AppShortcutArgs args = new AppShortcut.AppShortcutArgs();
        args.label = QuickPanelHelper.getInstance().getString(R.string.k);
        args.packageName = prefs.getAppShortCut(0);
        args.kind = 0;
        this.mShortCutArgs = args;
    }

    @Override
    protected void prepareArgs() {
        QuickPanelPrefs prefs = QuickPanelPrefs.getInstance();
        AppShortcut.AppShortcutArgs args = new AppShortcut.AppShortcutArgs();
        args.label = QuickPanelHelper.getInstance().getString(R.string.k);
        args.packageName = prefs.getAppShortCut(0);
        args.kind = 0;
        // The exclude and include keyword lists travel inside args to queryMatchingPackages, which
        // is consulted only when the category query finds nothing.
        args.excludeKeywords = new ArrayList<>();
        args.excludeKeywords.add(QuickPanelHelper.getInstance().getString(R.string.k));
        args.includeKeywords = new ArrayList<>();
        args.includeKeywords.add("calculator");
        Intent matchIntent = new Intent(Intent.ACTION_MAIN);
        matchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        matchIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        args.matchedPackages = queryLaunchablePackages(matchIntent);
        // Each fallback runs only when the previous step left the list empty.
        if (args.matchedPackages.size() <= 0) {
            args.matchedPackages = queryMatchingPackages(args);
        }
        if (args.matchedPackages.size() <= 0) {
            // A failure while looking up the AppInfoManager service leaves the list empty instead
            // of aborting prepareArgs.
            try {
                if (((AppInfoManager) PiQuickPanelUD.getInstance().getPluginContext().getService(12)).isInstalled("com.sec.android.app.popupcalculator")) {
                    args.matchedPackages.add("com.sec.android.app.popupcalculator");
                }
            } catch (Exception e) {
            }
        }
        this.mShortCutArgs = args;
    }

    @Override
    public void releaseBitmapCache() {
        super.releaseBitmapCache();
        releaseBitmap(QuickPanelImages.calculatorIcon);
    }

    @Override
    public Bitmap getOnSubBitmap() {
        return loadBitmap(QuickPanelImages.calculatorIcon);
    }

    @Override
    public Bitmap getOffSubBitmap() {
        return loadBitmap(QuickPanelImages.calculatorIcon);
    }
}
