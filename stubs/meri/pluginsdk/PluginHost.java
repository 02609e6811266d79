// Plain stand-in for the host app itself: loads the two plug-ins and routes their calls.
package meri.pluginsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does what the real host does: new PluginHost(context) sets the application context and creates
 * the services; load(bg, fg) starts both plug-ins; other plug-ins exist only once registered.
 */
public class PluginHost extends PluginContext {
    /** Return code of a call whose target plug-in is absent. */
    public static final int ERR_NO_PLUGIN = -1;

    /** Another plug-in as the registry sees it: answers a request, filling result, and returns a code. */
    public interface Plugin {
        int onRequest(Bundle request, Bundle result);
    }

    static PluginHost current;

    PluginBase background;
    BasePlugin foreground;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Plugin> plugins = new SparseArray<>();
    private final List<Integer> missingPages = Collections.synchronizedList(new ArrayList<Integer>());
    private final Map<Integer, Integer> foregroundEntries = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    public PluginHost(Context context) {
        super(context);
        current = this;
    }

    /** Creates bg first (onCreate), then fg (initPlugin); either may be null. */
    public void load(PluginBase bg, BasePlugin fg) {
        background = bg;
        foreground = fg;
        if (bg != null)
            bg.onCreate(this);
        if (fg != null)
            fg.initPlugin(this);
    }

    public void registerPlugin(int id, Plugin plugin) {
        plugins.put(id, plugin);
    }

    public boolean hasPlugin(int id) {
        return plugins.get(id) != null;
    }

    /** Page ids PluginPageActivity was asked for that the foreground plug-in did not create. */
    public List<Integer> getMissingPages() {
        return missingPages;
    }

    /** Foreground entries kept through ForegroundHelper: command id to entry id. */
    public Map<Integer, Integer> getForegroundEntries() {
        return foregroundEntries;
    }

    /** Runs a registered plug-in on the calling thread; ERR_NO_PLUGIN when none is registered. */
    int callPlugin(int id, Bundle request, Bundle result) {
        Plugin plugin = plugins.get(id);
        return plugin == null ? ERR_NO_PLUGIN : plugin.onRequest(request, result);
    }

    /** Runs a registered plug-in later on the main thread and hands its answer to the callback. */
    int postToPlugin(final int id, final Bundle request, final PluginCallbacks.RequestCallback callback) {
        if (!hasPlugin(id))
            return ERR_NO_PLUGIN;
        mainHandler.post(new Runnable() {
            public void run() {
                Bundle result = new Bundle();
                int ret = callPlugin(id, request, result);
                if (callback != null)
                    callback.onResult(ret, result);
            }
        });
        return 0;
    }
}
