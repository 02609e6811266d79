// Plain stand-in for the host app's device-admin receiver.
package com.tencent.qqpimsecure.uninstallprotect;

import android.app.admin.DeviceAdminReceiver;

public class UninstallProtectReceiver extends DeviceAdminReceiver {
}
