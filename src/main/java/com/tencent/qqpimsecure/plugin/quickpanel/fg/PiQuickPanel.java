package com.tencent.qqpimsecure.plugin.quickpanel.fg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginIntent;

import quickpanel.ActiveAdminPage;
import quickpanel.FromPanelPage;
import quickpanel.ModeSelectPage;
import quickpanel.QuickPanelHelper;

import uilib.frame.BasePage;

public class PiQuickPanel extends BasePlugin {
    /**
     * Set in initPlugin and never cleared in this class. getInstance, launchPlugin, sendEnable,
     * queryState and the page classes all reach the plugin through it, so anything that runs
     * before initPlugin would see null.
     */
    protected static PiQuickPanel instance;

    @Override
    public void initPlugin(PluginContext pluginContext) {
        super.initPlugin(pluginContext);
        instance = this;
        QuickPanelHelper.getInstance().initialize(pluginContext);
    }

    @Override
    public void onDestroy() throws Exception {
        // Resets the helper before the base teardown, undoing the initialize call made in
        // initPlugin.
        QuickPanelHelper.resetInstance();
        super.onDestroy();
    }

    public static PiQuickPanel getInstance() {
        return instance;
    }

    public void handleCommand(Bundle bundle, PluginCallbacks.ResultCallback callback) {
        if (bundle != null) {
            switch (bundle.getInt("todo", -1)) {
                // Opens FromPanelPage (id 15204351 in createPage) with from_panel set, which makes
                // its back button launch another page after finishing.
                case 15138820: {
                    PluginIntent intent = new PluginIntent(15204351);
                    intent.putExtra("from_panel", true);
                    intent.setStartMode(16);
                    launchPage(intent, false);
                    return;
                }
                case 15138823:
                    // Forwards the request to plugin 161 through launchPlugin. A missing plugin_id
                    // reads as 0.
                    launchPlugin(bundle.getInt("plugin_id"));
                    return;
                case 15138824:
                    // When plugin 135 is present, a guide page is launched carrying an intent with
                    // the gallery action under gallery_guide_start_intent. Otherwise the launch of
                    // plugin 135 itself is requested through launchPlugin.
                    if (hasPlugin(135)) {
                        Intent galleryIntent = new Intent();
                        galleryIntent.setAction("tencent.gallery.action.gallerymanager.default");
                        PluginIntent guideIntent = new PluginIntent(8847387);
                        guideIntent.putExtra("gallery_guide_skip_needed", false);
                        guideIntent.putExtra("gallery_guide_start_intent", galleryIntent);
                        guideIntent.putExtra("gallery_guide_from_where", 3);
                        getInstance().launchPage(guideIntent, false);
                        return;
                    }
                    launchPlugin(135);
                    return;
                // This case and the next both open ActiveAdminPage (15138819). They differ only in
                // active_admin, which picks between requesting device admin and opening its
                // settings.
                case 15138825: {
                    PluginIntent intent = new PluginIntent(15138819);
                    intent.putExtra("active_admin", true);
                    launchPage(intent, false);
                    return;
                }
                case 15138826: {
                    PluginIntent intent = new PluginIntent(15138819);
                    intent.putExtra("active_admin", false);
                    launchPage(intent, false);
                    return;
                }
                case 15138827: {
                    PluginIntent intent = new PluginIntent(11993089);
                    intent.setStartMode(1);
                    launchPage(intent, false);
                    return;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Sends the launch request to plugin 161 with the target id under SrT10A. No result callback
     * is given, so a failed launch is not seen here.
     */
    protected void launchPlugin(int id) {
        Bundle launchBundle = new Bundle();
        launchBundle.putInt("todo", 10551297);
        launchBundle.putInt("SrT10A", id);
        getInstance().sendPluginRequest(161, launchBundle, null);
    }

    /**
     * Fire-and-forget: the new state travels in enable_var_bool and no callback is given. Callers
     * therefore assume it took effect; handleQuery flips its local copy right after calling this.
     */
    public void sendEnable(boolean enable) {
        Bundle request = new Bundle();
        request.putInt("todo", 15138821);
        request.putBoolean("enable_var_bool", enable);
        getInstance().sendAsyncRequest(request, null);
    }

    /**
     * Synchronous read of the enable state. Any non-zero return code from sendSyncRequest becomes
     * an Exception; otherwise the boolean under ret is returned, which is false if the reply lacks
     * it.
     */
    public boolean queryState() throws Exception {
        Bundle request = new Bundle();
        Bundle reply = new Bundle();
        request.putInt("todo", 15138822);
        int callRet = getInstance().sendSyncRequest(request, reply);
        if (callRet != 0) {
            throw new Exception("sendRequest to QUICK_PANEL_UD_PLUGIN plugin err=" + callRet);
        }
        return reply.getBoolean("ret");
    }

    public void handleQuery(int requestId, Bundle bundle, PluginCallbacks.ResultCallback callback) {
        if (bundle != null) {
            Bundle reply = new Bundle();
            switch (bundle.getInt("todo")) {
                case 15138823:
                    boolean change = bundle.getBoolean("T0y6bw");
                    boolean enable = false;
                    try {
                        // A failed query leaves the state unknown: the reply carries no state and
                        // nothing is flipped.
                        enable = queryState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    if (change) {
                        sendEnable(!enable);
                        enable = !enable;
                    }
                    reply.putBoolean("J+4c0g", enable);
                    break;
            }
            if (callback != null) {
                callback.onResult(reply);
                return;
            }
            return;
        }
    }

    @Override
    public int handleSyncRequest(int requestId, Bundle bundle, Bundle result) {
        if (bundle == null || result == null) {
            return -3;
        }
        switch (bundle.getInt("todo")) {
            case 15138823:
                boolean change = bundle.getBoolean("T0y6bw");
                boolean enable = false;
                try {
                    enable = queryState();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (change) {
                    sendEnable(!enable);
                    enable = !enable;
                }
                result.putBoolean("J+4c0g", enable);
                break;
        }
        return super.handleSyncRequest(requestId, bundle, result);
    }

    /**
     * Page factory for the three ids used in this document; any other id yields null.
     */
    public BasePage createPage(int id, Activity context) {
        switch (id) {
            case 15138818:
                return new ModeSelectPage(context);
            case 15138819:
                return new ActiveAdminPage(context);
            case 15204351:
                return new FromPanelPage(context);
            default:
                return null;
        }
    }
}
