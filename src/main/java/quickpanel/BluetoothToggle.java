/*
 * Quick-panel toggle for Bluetooth, backed by the default BluetoothAdapter, which is null on
 * devices without one. performAction toggles asynchronously through ToggleBase: doToggle calls
 * enable or disable on a worker thread. onToggleResult then runs on the main looper and explains a
 * failed enable when airplane mode is on. isChecked treats only STATE_ON as on, and openSettings
 * opens the system Bluetooth settings.
 */
package quickpanel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.SettingsCompat;
import tcs.StatReporter;

public final class BluetoothToggle extends ToggleBase implements EnabledListener {
    protected BluetoothAdapter adapter = null;

    public BluetoothToggle(ShortcutWidget widget, Context context, PanelItem.MessageCallback notifier) {
        super(widget, context, notifier);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    protected boolean isAirplaneOn() {
        return 1 == SettingsCompat.getInt(this.mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    @Override
    public int performAction() {
        // Three outcomes: with no adapter, a message is shown and 0 is returned; with a toggle
        // already running, 3 is returned; when a toggle starts, the stat event is reported and 0
        // is returned.
        int result = 0;
        if (this.adapter == null) {
            showMessage(QuickPanelHelper.getInstance().getString(R.string.r));
        } else if (toggleAsync(!isOn()) == 1) {
            result = 3;
        } else {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26989, 4);
        }
        return result;
    }

    @Override
    protected boolean doToggle(boolean on) {
        // A false return from enable or disable, or any exception, makes the toggle count as
        // failed.
        boolean ok = true;
        try {
            if (on) {
                ok = this.adapter.enable();
            } else if (!this.adapter.disable()) {
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    @Override
    protected void onToggleResult(boolean expectedValue, boolean success) {
        // Only a failed attempt to turn on while airplane mode is set produces a message; other
        // failures are silent.
        if (expectedValue && !success && isAirplaneOn()) {
            showMessage(QuickPanelHelper.getInstance().getString(R.string.t));
        }
    }

    @Override
    public void onStateChanged(boolean on) {
        String summary = QuickPanelHelper.getInstance().getString(R.string.a3);
        if (on) {
            summary = summary + QuickPanelHelper.getInstance().getString(R.string.v);
        } else {
            summary = summary + QuickPanelHelper.getInstance().getString(R.string.w);
        }
        showMessage(summary);
    }

    @Override
    public boolean isChecked() {
        // The turning-on and turning-off states count as off.
        return this.adapter != null && BluetoothAdapter.STATE_ON == this.adapter.getState();
    }

    @Override
    public boolean isToggleable() {
        return true;
    }

    @Override
    public int openSettings() {
        // A missing settings activity is swallowed; 1 is returned either way.
        try {
            Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(i);
        } catch (Exception e) {
        }
        return 1;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void releaseBitmapCache() {
        super.releaseBitmapCache();
        releaseBitmap(QuickPanelImages.bluetoothIcon);
    }

    @Override
    public Bitmap getOnSubBitmap() {
        return loadBitmap(QuickPanelImages.bluetoothIcon);
    }

    @Override
    public Bitmap getOffSubBitmap() {
        return loadBitmap(QuickPanelImages.bluetoothIcon);
    }
}
