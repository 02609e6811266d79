// Plain stand-in for the host app's plug-in context: the application context, the host services and what the host records.
package meri.pluginsdk;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meri.service.conch.ConchService;
import tcs.AppInfoManager;
import tcs.MessageCenter;
import tcs.NetworkService;
import tcs.PreferenceStore;
import tcs.ShellCommander;
import tcs.ThreadPoolService;

/**
 * The only PluginContext is the PluginHost, which hands itself to both plug-ins. Creating it sets
 * the one application context behind every static getter and creates the services.
 */
public class PluginContext implements PluginEnvironment {
    static Context sApplicationContext;

    public final Context hostContext;
    private final SparseArray<Object> services = new SparseArray<>();
    private final List<Integer> stats = Collections.synchronizedList(new ArrayList<Integer>());

    PluginContext(Context context) {
        hostContext = context.getApplicationContext();
        sApplicationContext = hostContext;
        services.put(4, new ThreadPoolService());
        services.put(8, new MessageCenter(hostContext));
        services.put(11, new ShellCommander());
        services.put(12, new AppInfoManager(hostContext));
        services.put(17, new ConchService());
        services.put(34, new NetworkService(hostContext));
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /** 4 tasks, 8 MessageCenter, 11 ShellCommander, 12 apps, 17 ConchService, 34 NetworkService; null for others. */
    public Object getService(int id) {
        return services.get(id);
    }

    /** The plug-ins' settings, kept in the SharedPreferences file "plugin_prefs". */
    public PreferenceStore getPreferences() {
        return new PreferenceStore(hostContext.getSharedPreferences("plugin_prefs", Context.MODE_PRIVATE));
    }

    /** Ids of the statistics reported so far, in order; nothing is sent anywhere. */
    public List<Integer> getStats() {
        return stats;
    }

    @Override
    public PluginContext getPluginContext() {
        return this;
    }
}
