// Plain stand-in for the host app's background plug-in base.
package meri.pluginsdk;

import android.content.Context;
import android.os.Bundle;

/**
 * A background plug-in. Its requests reach the foreground plug-in's handleCommand; the foreground
 * plug-in's requests reach doAction and doActionSync.
 */
public abstract class PluginBase {
    private PluginHost host;

    public void onCreate(PluginHost pluginHost) {
        host = pluginHost;
    }

    /** After this the host no longer routes to this plug-in. */
    public void onDestroy() throws Exception {
        if (host != null && host.background == this)
            host.background = null;
    }

    /** Asynchronous request from the foreground plug-in. */
    public abstract void doAction(Bundle data, PluginCallbacks.ResultCallback callback);

    /** Synchronous request from the foreground plug-in; fills result and returns a code (0 success). */
    public abstract int doActionSync(Bundle data, Bundle result);

    public static Context getApplicationContext() {
        return PluginContext.getApplicationContext();
    }

    public Context getHostContext() {
        return getApplicationContext();
    }

    public PluginHost getHost() {
        return host;
    }

    public PluginContext getPluginContext() {
        return host;
    }

    /**
     * Runs the foreground plug-in's handleCommand now; what it answers is copied into result (may
     * be null). ERR_NO_PLUGIN when no foreground plug-in is loaded.
     */
    public int sendRequest(Bundle request, final Bundle result) {
        BasePlugin fg = host == null ? null : host.foreground;
        if (fg == null)
            return PluginHost.ERR_NO_PLUGIN;
        fg.handleCommand(request, result == null ? null : new PluginCallbacks.ResultCallback() {
            public void onResult(Bundle answer) {
                result.putAll(answer);
            }
        });
        return 0;
    }

    /** Runs the foreground plug-in's handleCommand later on the main thread. */
    public int postRequest(final Bundle request, final PluginCallbacks.ResultCallback callback) {
        if (host == null || host.foreground == null)
            return PluginHost.ERR_NO_PLUGIN;
        final PluginHost h = host;
        h.mainHandler.post(new Runnable() {
            public void run() {
                if (h.foreground != null)
                    h.foreground.handleCommand(request, callback);
            }
        });
        return 0;
    }

    public boolean isPluginInstalled(int id) {
        return host != null && host.hasPlugin(id);
    }

    /** Calls a registered plug-in now; ERR_NO_PLUGIN when it is absent. */
    public int invokePlugin(int id, Bundle request, Bundle result) {
        return host == null ? PluginHost.ERR_NO_PLUGIN : host.callPlugin(id, request, result);
    }
}
