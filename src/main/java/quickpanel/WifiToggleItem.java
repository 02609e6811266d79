/*
 * Drives the quick panel's Wi-Fi toggle through the system WifiManager. A tap in performAction
 * requests the state opposite to the cached one. doToggle does the switch, and onToggleResult then
 * warns when enabling failed under airplane mode. While a toggle is animating, isChecked reports
 * the cached state rather than the system's. openSettings hands the user to a separate plugin, or
 * asks for it first when it is not installed.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.SettingsCompat;
import tcs.StatReporter;

public final class WifiToggleItem extends ToggleBase
    implements EnabledListener
{
    public WifiToggleItem(ShortcutWidget widget, Context context, PanelItem.MessageCallback callback)
    {
        super(widget, context, callback);
    }

    protected boolean isAirplaneModeOn()
    {
        // Reads the global airplane-mode setting, defaulting to 0 when it is absent, so only a
        // stored 1 counts as on.
        return SettingsCompat.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    @Override
    protected boolean doToggle(boolean on)
    {
        try
        {
            WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            // Returns WifiManager's own success flag. A RuntimeException, such as a missing
            // permission, is reported as false.
            return wifiManager.setWifiEnabled(on);
        }
        catch(RuntimeException runtimeexception)
        {
            return false;
        }
    }

    @Override
    public Bitmap getOffSubBitmap()
    {
        // The same asset serves both the off and on states.
        return loadBitmap(QuickPanelImages.wifiIcon);
    }

    @Override
    public Bitmap getOnSubBitmap()
    {
        return loadBitmap(QuickPanelImages.wifiIcon);
    }

    @Override
    public boolean isChecked()
    {
        // While a toggle is in progress the cached state is reported instead of the system's
        if(!animating)
        {
            WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.isWifiEnabled();
        } else
        {
            return isOn();
        }
    }

    @Override
    public boolean isToggleable()
    {
        return true;
    }

    @Override
    protected void onToggleResult(boolean expectedValue, boolean success)
    {
        // Shows a message only when a request to switch Wi-Fi on failed while airplane mode is on.
        // Failed attempts to switch it off show nothing.
        if(expectedValue && !success && isAirplaneModeOn())
            showMessage(QuickPanelHelper.getInstance().getString(R.string.t));
    }

    @Override
    public void onStateChanged(boolean on) 
    {
	// The message is a shared prefix string followed by a suffix chosen by the new state.
	String summary = QuickPanelHelper.getInstance().getString(R.string.x);
	if (on) {
	    showMessage(summary + QuickPanelHelper.getInstance().getString(R.string.v));
	} else {
	    showMessage(summary + QuickPanelHelper.getInstance().getString(R.string.w));
    }}

    @Override
    public void onEnabledChanged(boolean enabled) 
    {
    }

    @Override
    public int openSettings()
    {
	// Records the statistic before either branch, so it is counted whether or not plugin 183 is
	// installed.
	StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 29848,
        		4);
        if (PiQuickPanelUD.getInstance().isPluginInstalled(183)) {
            Bundle request = new Bundle();
            request.putInt("todo", 15138827);
            request.putInt("req_priority", 4);
            PiQuickPanelUD.getInstance().sendRequest(request, null);
        } else {
            Bundle request = new Bundle();
            request.putInt("todo", 15138823);
            // When plugin 183 is missing, a different request is sent that carries its id.
            request.putInt("plugin_id", 183);
            request.putInt("req_priority", 4);
            PiQuickPanelUD.getInstance().sendRequest(request, null);
        }
        // Returns 1 on both branches.
        return 1;
    }
    
    @Override
    public int performAction()
    {
     int ret = 0;
    // The target is the opposite of the cached isOn state. A result of 1 from toggleAsync maps to
    // 3; any other result reports a statistic and returns 0.
    if(toggleAsync(!isOn()) == 1)
    {
    	ret = 3;
	} else {
					StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26984,
        		4);
	      	}
       return ret;
    }

    @Override
    public void releaseBitmapCache()
    {
        super.releaseBitmapCache();
        // Frees the icon that both state getters loaded, after the base class has released its own
        // bitmaps.
        releaseBitmap(QuickPanelImages.wifiIcon);
    }
}
