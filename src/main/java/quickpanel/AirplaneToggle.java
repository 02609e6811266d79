/*
 * Quick-panel toggle for airplane mode. On SDK 17 and above with shell support, performAction
 * inverts the current state and runs doToggle on a worker through toggleAsync; the result reaches
 * onToggleResult on the main looper, and a failure there falls back to setAirplaneModeLegacy.
 * Otherwise the legacy path is used directly. On old systems that path writes the global setting
 * and broadcasts the change; on newer ones it only opens wireless settings. isChecked reads the
 * same AIRPLANE_MODE_ON setting that refreshState pushes into the item state.
 */
package quickpanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;
import java.util.List;

import tcs.SettingsCompat;
import tcs.ShellCommander;
import tcs.StatReporter;
import tcs.SystemInfo;

public final class AirplaneToggle extends ToggleBase {
    public AirplaneToggle(ShortcutWidget widget, Context context, PanelItem.MessageCallback notifier) {
        super(widget, context, notifier);
    }

    @Override
    public int performAction() {
        // Returns 3 only when toggleAsync reports a toggle already in progress. The legacy path
        // returns 1 when it opened settings and 0 otherwise, and a started async toggle also
        // leaves 0.
        int ret = 0;
        StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26991, 4);
        boolean turnOn = !isOn();
        if (SystemInfo.getSdkVersion() >= 17 && ((ShellCommander) PiQuickPanelUD.getInstance().getPluginContext().getService(11)).isSupported()) {
            if (super.toggleAsync(turnOn) == 1) {
                ret = 3;
            }
        } else {
            ret = setAirplaneModeLegacy(turnOn);
        }
        return ret;
    }

    @Override
    public void onStateChanged(boolean on) {
        updateTitle(on);
        // Listeners get the inverse of isOn(), the same convention refreshState and the legacy
        // path use.
        notifyListeners(!isOn());
    }

    protected void updateTitle(boolean on) {
        String summary = QuickPanelHelper.getInstance().getString(R.string.a5);
        if (on) {
            summary = summary + QuickPanelHelper.getInstance().getString(R.string.v);
        } else {
            summary = summary + QuickPanelHelper.getInstance().getString(R.string.w);
        }
        showMessage(summary);
    }

    protected int setAirplaneModeLegacy(boolean on) {
        if (SystemInfo.getSdkVersion() >= 17) {
            // Newer systems only allow opening the wireless settings page
            try {
                Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(i);
                return 1;
            } catch (Exception e) {
                return 1;
            }
        } else {
            // Below SDK 17 the setting is written directly. The change is then broadcast with the
            // new state and listeners are told right away, since nothing asynchronous follows.
            SettingsCompat.putInt(this.mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", on);
            this.mContext.sendBroadcast(intent);
            notifyListeners(!on);
            return 0;
        }
    }

    @Override
    protected boolean doToggle(boolean on) {
        try {
            ShellCommander shell = (ShellCommander) PiQuickPanelUD.getInstance().getPluginContext().getService(11);
            int value = on ? 1 : 0;
            List<String> commands = new ArrayList<>();
            commands.add("settings put global airplane_mode_on " + value);
            commands.add("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + on);
            if ((ShellCommander.isRootAvailable() ? shell.runAsRoot(-1, commands) : shell.runAsShell(-1, commands)) != null) {
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onToggleResult(boolean expectedValue, boolean success) {
        // Runs on the main looper. A failed shell attempt retries through the legacy path, which
        // on SDK 17 and above, the only case that reaches here, ends in opening wireless settings.
        if (!success) {
            setAirplaneModeLegacy(expectedValue);
        }
    }

    @Override
    public boolean isChecked() {
        // A missing setting reads as 0, i.e. off.
        return 1 == SettingsCompat.getInt(this.mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    @Override
    public boolean refreshState() {
        // Listeners are notified only when setState reports a change; the method returns true in
        // every case.
        if (setState(isChecked())) {
            notifyListeners(!isOn());
        }
        return true;
    }

    @Override
    public void releaseBitmapCache() {
        super.releaseBitmapCache();
        releaseBitmap(QuickPanelImages.airplaneModeIcon);
    }

    /**
     * The same icon is used for the on and off states.
     */
    @Override
    public Bitmap getOnSubBitmap() {
        return loadBitmap(QuickPanelImages.airplaneModeIcon);
    }

    @Override
    public Bitmap getOffSubBitmap() {
        return loadBitmap(QuickPanelImages.airplaneModeIcon);
    }
}
