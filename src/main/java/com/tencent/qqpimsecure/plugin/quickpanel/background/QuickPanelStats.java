/*
 * Reports quick panel user actions through StatReporter from a lazily created singleton. Each
 * report passes the plugin context, a fixed event ID and 4. A report is sent only when the
 * record-user-action preference was on at the last refreshEnabled call. reportExposure also stores
 * the current time as the last main page entry, whether or not reporting is enabled.
 */
package com.tencent.qqpimsecure.plugin.quickpanel.background;

import android.content.Context;

import meri.pluginsdk.PluginContext;
import tcs.StatReporter;

public class QuickPanelStats {

    protected static volatile QuickPanelStats instance;

    protected Context mContext;

    protected boolean enabled = false;

    protected QuickPanelStats(Context context) {
        mContext = context;
        refreshEnabled();
    }

    public static QuickPanelStats getInstance() {
        if (instance == null) {
            instance = new QuickPanelStats(PluginContext.getApplicationContext());
        }

        return instance;
    }

    /**
     * The flag is cached and is otherwise read only in the constructor, so call this again after
     * the preference changes.
     */
    public void refreshEnabled() {
        enabled = QuickPanelPrefs.getInstance().getRecordUserAction();
    }
    
    public void reportExposure() {
        if (enabled) {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28320, 4);
        }
        QuickPanelPrefs.getInstance().setLastEnterMainPageTime(System.currentTimeMillis());
    }
    
    public void reportPanelOpen() {
        if (enabled) {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28321, 4);
        }
    }
    
    public void reportPanelClose() {
        if (enabled) {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28322, 4);
        }
    }
    
    public void reportGuideClick() {
        if (enabled) {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28324, 4);
        }
    }
    
    public void reportGuideClose() {
        if (enabled) {
            StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 28323, 4);
        }
    }
}
