/*
 * Radio-style list of three modes, numbered 3, 1 and 2 and shown in that order. The constructor
 * reads the stored mode with a synchronous request and checks the matching item. onItemClick saves
 * a new choice asynchronously and moves the check mark, tracking it in selectedItem. Asynchronous
 * requests ask for the handler bar to be visible while the page is resumed and hidden on pause and
 * destroy.
 */
package quickpanel;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.quickpanel.fg.PiQuickPanel;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;
import java.util.List;

import tcs.CheckableItem;
import tcs.ListItem;
import tcs.ListPage;
import tcs.StatReporter;

public class ModeSelectPage extends ListPage implements uilib.components.item.ItemClickListener {
    protected CheckableItem modeItemOne;
    protected CheckableItem modeItemThree;
    protected CheckableItem modeItemTwo;
    /**
     * The checked item, or null when the stored mode matches none of 1, 2 or 3. onItemClick keeps
     * it in step with the saved mode.
     */
    protected CheckableItem selectedItem;

    public ModeSelectPage(Context context) {
        super(context);
        StatReporter.report(PiQuickPanel.getInstance().getPluginContext(), 28331, 4);
        int model = getModel();
        try {
            List<ListItem> items = new ArrayList<>();
            String title = QuickPanelHelper.getInstance().getString(R.string.d);
            String summary = QuickPanelHelper.getInstance().getString(R.string.e);
            boolean selected = model == 3;
            this.modeItemThree = new CheckableItem(title, summary, "", selected);
            this.modeItemThree.setListener(this);
            items.add(this.modeItemThree);
            if (selected) {
                this.selectedItem = this.modeItemThree;
            }
            String title2 = QuickPanelHelper.getInstance().getString(R.string.f);
            String summary2 = QuickPanelHelper.getInstance().getString(R.string.g);
            boolean selected2 = model == 1;
            this.modeItemOne = new CheckableItem(title2, summary2, "", selected2);
            this.modeItemOne.setListener(this);
            items.add(this.modeItemOne);
            if (selected2) {
                this.selectedItem = this.modeItemOne;
            }
            String title3 = QuickPanelHelper.getInstance().getString(R.string.h);
            String summary3 = QuickPanelHelper.getInstance().getString(R.string.i);
            boolean selected3 = model == 2;
            this.modeItemTwo = new CheckableItem(title3, summary3, "", selected3);
            this.modeItemTwo.setListener(this);
            items.add(this.modeItemTwo);
            if (selected3) {
                this.selectedItem = this.modeItemTwo;
            }
            setItems(null, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request falls back to mode 1. A successful reply without model_var_int yields 0,
     * which checks no item.
     */
    protected int getModel() {
        Bundle request = new Bundle();
        Bundle response = new Bundle();
        request.putInt("todo", 15138818);
        int callRet = PiQuickPanel.getInstance().sendSyncRequest(request, response);
        if (callRet == 0) {
            return response.getInt("model_var_int");
        }
        return 1;
    }

    /**
     * No callback is given, so the page does not learn whether the save succeeded and updates its
     * items right away.
     */
    protected void saveModel(int model) {
        Bundle request = new Bundle();
        request.putInt("todo", 15138817);
        request.putInt("model_var_int", model);
        PiQuickPanel.getInstance().sendAsyncRequest(request, null);
    }

    public void onItemClick(ListItem listItem, int viewType) {
        // Clicking the already checked item does nothing. Otherwise the mode is saved first, the
        // previous item is unchecked and redrawn, and a stat event is sent only when there was a
        // previous item. For example, with stored mode 1, tapping the first row saves 3, unchecks
        // modeItemOne and reports 28332.
        if (this.selectedItem != listItem) {
            if (listItem == this.modeItemThree) {
                saveModel(3);
                if (this.selectedItem != null) {
                    this.selectedItem.setChecked(false);
                    refreshItem(this.selectedItem);
                    StatReporter.report(PiQuickPanel.getInstance().getPluginContext(), 28332, 4);
                }
                this.selectedItem = this.modeItemThree;
                this.selectedItem.setChecked(true);
            } else if (listItem == this.modeItemOne) {
                saveModel(1);
                if (this.selectedItem != null) {
                    this.selectedItem.setChecked(false);
                    refreshItem(this.selectedItem);
                    StatReporter.report(PiQuickPanel.getInstance().getPluginContext(), 28333, 4);
                }
                this.selectedItem = this.modeItemOne;
                this.selectedItem.setChecked(true);
            } else if (listItem == this.modeItemTwo) {
                saveModel(2);
                if (this.selectedItem != null) {
                    this.selectedItem.setChecked(false);
                    refreshItem(this.selectedItem);
                    StatReporter.report(PiQuickPanel.getInstance().getPluginContext(), 28334, 4);
                }
                this.selectedItem = this.modeItemTwo;
                this.selectedItem.setChecked(true);
            }
        }
    }

    protected void setHandlerBarVisible(boolean visible) {
        Bundle request = new Bundle();
        request.putInt("todo", 15138819);
        request.putBoolean("handler_bar_visable_bool", visible);
        PiQuickPanel.getInstance().sendAsyncRequest(request, null);
    }

    /**
     * Paired with onPause and onDestroy so the bar is shown only while this page is in front.
     */
    public void onResume() {
        setHandlerBarVisible(true);
    }

    public void onPause() {
        setHandlerBarVisible(false);
    }

    public void onDestroy() {
        setHandlerBarVisible(false);
    }

    @Override
    public uilib.frame.BaseView createContent() {
        return new uilib.templates.TitleTemplate(this.mContext, QuickPanelHelper.getInstance().getString(R.string.c), null, null);
    }
}
