/*
 * Settings page holding a single switch item. The constructor reads the enable state with the same
 * synchronous request as PiQuickPanel.queryState and unchecks the switch when the state is off.
 * Tapping the switch opens ModeSelectPage (15138818) instead of changing anything here. When the
 * page was launched with from_panel, the back button finishes it and then launches page 7799301.
 */
package quickpanel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpimsecure.plugin.quickpanel.fg.PiQuickPanel;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import meri.pluginsdk.PluginIntent;

import tcs.ListItem;
import tcs.ListPage;
import tcs.SwitchItem;

public class FromPanelPage extends ListPage implements uilib.components.item.ItemClickListener {
    protected boolean fromPanel = false;
    protected SwitchItem toggleItem;

    public FromPanelPage(Context context) {
        super(context);
        this.fromPanel = getActivity().getIntent().getBooleanExtra("from_panel", false);
        String title = QuickPanelHelper.getInstance().getString(R.string.c);
        // If the query throws, the exception is only printed; toggleItem stays null and the page
        // shows no item.
        try {
            boolean enabled = queryEnabled();
            this.toggleItem = new SwitchItem(title, "");
            this.toggleItem.setListener(this);
            if (!enabled) {
                this.toggleItem.setSwitchChecked(false);
            }
            setSingleItem(null, this.toggleItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-zero return from sendSyncRequest becomes an Exception; a reply without ret reads as
     * false.
     */
    protected boolean queryEnabled() throws Exception {
        Bundle request = new Bundle();
        Bundle response = new Bundle();
        request.putInt("todo", 15138822);
        int callRet = PiQuickPanel.getInstance().sendSyncRequest(request, response);
        if (callRet != 0) {
            throw new Exception("sendRequest to QUICK_PANEL_UD_PLUGIN plugin err=" + callRet);
        }
        return response.getBoolean("ret");
    }

    public void onItemClick(ListItem listItem, int viewType) {
        // Identity check against the one item this page creates.
        if (listItem == this.toggleItem) {
            PluginIntent pi = new PluginIntent(15138818);
            PiQuickPanel.getInstance().launchPage(pi, false);
        }
    }

    @Override
    public uilib.frame.BaseView createContent() {
        uilib.templates.TitleTemplate contentView = new uilib.templates.TitleTemplate(this.mContext, QuickPanelHelper.getInstance().getString(R.string.a), null, null);
        contentView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FromPanelPage.this.getActivity().finish();
                if (FromPanelPage.this.fromPanel) {
                    PluginIntent pi = new PluginIntent(7799301);
                    PiQuickPanel.getInstance().launchPage(pi, false);
                }
            }
        });
        return contentView;
    }
}
