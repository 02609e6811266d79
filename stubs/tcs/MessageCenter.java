// Plain stand-in for the host app's message center (service 8).
package tcs;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns system broadcasts into action ids (1012 screen on, 1013 screen off, 1025 configuration
 * changed with extra "nwcfg", 1026 user present, 1034 Wi-Fi state, 1035 Bluetooth state, 1036
 * airplane mode) and lets the host send other actions (e.g. 1027 with extra "appinf") and events
 * (e.g. 115/7539681). Listeners run on the thread that sends.
 */
public class MessageCenter {
    public interface ActionListener {
        void onAction(int actionId, Intent intent);
    }

    public interface EventListener {
        void onEvent(int source, int code, Bundle data);
    }

    private static final String[] BROADCASTS = { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
            Intent.ACTION_CONFIGURATION_CHANGED, Intent.ACTION_USER_PRESENT,
            WifiManager.WIFI_STATE_CHANGED_ACTION, BluetoothAdapter.ACTION_STATE_CHANGED,
            Intent.ACTION_AIRPLANE_MODE_CHANGED };
    private static final int[] ACTIONS = { 1012, 1013, 1025, 1026, 1034, 1035, 1036 };

    /** Entries {actionId, listener} and {source, code, listener}. */
    private final List<Object[]> actions = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();

    public MessageCenter(final Context context) {
        IntentFilter filter = new IntentFilter();
        for (String action : BROADCASTS)
            filter.addAction(action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                for (int i = 0; i < BROADCASTS.length; i++) {
                    if (BROADCASTS[i].equals(intent.getAction())) {
                        if (ACTIONS[i] == 1025)
                            intent = new Intent(intent).putExtra("nwcfg",
                                    new Configuration(context.getResources().getConfiguration()));
                        sendAction(ACTIONS[i], intent);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    public synchronized void register(int actionId, ActionListener listener) {
        actions.add(new Object[] { actionId, listener });
    }

    /** Removes the listener from every action. */
    public synchronized void unregister(ActionListener listener) {
        for (int i = actions.size() - 1; i >= 0; i--)
            if (actions.get(i)[1] == listener)
                actions.remove(i);
    }

    public synchronized void registerEvent(int source, int code, EventListener listener) {
        events.add(new Object[] { source, code, listener });
    }

    public synchronized void unregisterEvent(int source, int code, EventListener listener) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Object[] e = events.get(i);
            if ((Integer) e[0] == source && (Integer) e[1] == code && e[2] == listener)
                events.remove(i);
        }
    }

    /** Hands the intent to every listener registered for the action. */
    public void sendAction(int actionId, Intent intent) {
        List<Object[]> copy;
        synchronized (this) {
            copy = new ArrayList<>(actions);
        }
        for (Object[] a : copy)
            if ((Integer) a[0] == actionId)
                ((ActionListener) a[1]).onAction(actionId, intent);
    }

    /** Hands the data to every listener registered for the source and code. */
    public void sendEvent(int source, int code, Bundle data) {
        List<Object[]> copy;
        synchronized (this) {
            copy = new ArrayList<>(events);
        }
        for (Object[] e : copy)
            if ((Integer) e[0] == source && (Integer) e[1] == code)
                ((EventListener) e[2]).onEvent(source, code, data);
    }
}
