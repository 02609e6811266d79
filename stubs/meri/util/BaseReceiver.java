// Plain stand-in for the host app's broadcast receiver base.
package meri.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {
    public abstract void onReceiveIntent(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceiveIntent(context, intent);
    }
}
