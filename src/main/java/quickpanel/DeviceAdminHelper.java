/*
 * Groups the device-administration calls used for uninstall protection and screen locking, all
 * tied to the component built from UninstallProtectReceiver. Two methods start system activities
 * that ask the user to activate that component, one checks whether it is active, and one locks the
 * screen. Every failure is swallowed: the starters do nothing, and the query and lock methods
 * return false.
 */
package quickpanel;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;
import com.tencent.qqpimsecure.uninstallprotect.UninstallProtectReceiver;

public class DeviceAdminHelper 
{

	public static void requestDeviceAdmin(Context context) 
	{
		// The admin component must match the receiver declared for device administration, or the
		// system will not find it.
		ComponentName componentName = new ComponentName(context, UninstallProtectReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
		// The explanation text comes from the plugin's resources through the shared
		// QuickPanelHelper singleton, so that helper must be usable before this is called.
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, QuickPanelHelper.getInstance().getString(R.string.ah));
		try
		{
		    context.startActivity(intent);
		}
		catch(Throwable exception) { }
	}

	public static void openDeviceAdminSettings(Context context) 
	{
		ComponentName componentName = new ComponentName(context, UninstallProtectReceiver.class);
		Intent intent = new Intent();
		// Names the settings app's DeviceAdminAdd activity directly by class name instead of using
		// the public add-admin action.
		intent.setClassName("com.android.settings", "com.android.settings.DeviceAdminAdd");
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
		try
		{
		    context.startActivity(intent);
		}
		catch(Throwable exception) { }
	}

	public static boolean isDeviceAdminActive(Context context) 
	{
		Object systemService = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(context, UninstallProtectReceiver.class);
		boolean ret = false;
		try
		{
		    // Calls isAdminActive by reflection, so any lookup or invocation exception leaves the
		    // result false.
		    Method method = systemService.getClass().getMethod("isAdminActive", ComponentName.class);
		    ret = (Boolean) method.invoke(systemService, componentName);
		}
		catch (Exception e) 
		{ }
		
		return ret;
	}
	
	public static boolean lockScreen(Context context)
	{
		boolean ret = false;
		Object systemService = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		try
		{
		    // Any exception, including one thrown by lockNow itself and wrapped by invoke, skips
		    // the assignment below, so true means only that the call returned normally.
		    Method method = systemService.getClass().getMethod("lockNow");
		    method.invoke(systemService);
		    ret = true;
		}
		catch (Exception e) 
		{ }
		
		return ret;
	}
	
}
