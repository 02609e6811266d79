// Plain stand-in for the host app's foreground plug-in base.
package meri.pluginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uilib.frame.BasePage;

/**
 * A foreground plug-in: it makes the pages the host's PluginPageActivity shows and takes the
 * commands of the background plug-in.
 */
public abstract class BasePlugin {
    private PluginHost host;

    /** The context handed in is always the PluginHost. */
    public void initPlugin(PluginContext pluginContext) {
        host = (PluginHost) pluginContext;
    }

    /** After this the host no longer routes to this plug-in. */
    public void onDestroy() throws Exception {
        if (host != null && host.foreground == this)
            host.foreground = null;
    }

    /** The page with this id for the page activity, or null when this plug-in has none. */
    public abstract BasePage createPage(int id, Activity activity);

    /** A command of the background plug-in. */
    public abstract void handleCommand(Bundle data, PluginCallbacks.ResultCallback callback);

    /** Synchronous request of another plug-in; 0 when handled. */
    public int handleSyncRequest(int requestId, Bundle data, Bundle result) {
        return 0;
    }

    public PluginContext getPluginContext() {
        return host;
    }

    /**
     * Starts PluginPageActivity with the intent's extras; the activity asks createPage for the page.
     * The flag is accepted as callers pass it and not used by the stand-in.
     */
    public void launchPage(PluginIntent intent, boolean flag) {
        Context context = PluginContext.getApplicationContext();
        Intent start = new Intent(intent).setClass(context, PluginPageActivity.class);
        context.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Runs the background plug-in's doActionSync now; ERR_NO_PLUGIN when it is not loaded. */
    public int sendSyncRequest(Bundle data, Bundle result) {
        PluginBase bg = host == null ? null : host.background;
        return bg == null ? PluginHost.ERR_NO_PLUGIN : bg.doActionSync(data, result);
    }

    /** Runs the background plug-in's doAction later on the main thread. */
    public int sendAsyncRequest(final Bundle data, final PluginCallbacks.ResultCallback callback) {
        if (host == null || host.background == null)
            return PluginHost.ERR_NO_PLUGIN;
        final PluginHost h = host;
        h.mainHandler.post(new Runnable() {
            public void run() {
                if (h.background != null)
                    h.background.doAction(data, callback);
            }
        });
        return 0;
    }

    /** Sends a request to a registered plug-in, answered later on the main thread; ERR_NO_PLUGIN when absent. */
    public int sendPluginRequest(int id, Bundle data, PluginCallbacks.RequestCallback callback) {
        return host == null ? PluginHost.ERR_NO_PLUGIN : host.postToPlugin(id, data, callback);
    }

    public boolean hasPlugin(int id) {
        return host != null && host.hasPlugin(id);
    }
}
