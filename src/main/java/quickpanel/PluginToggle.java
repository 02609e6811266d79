/*
 * Tile that shows and switches an on/off flag held by plugin 141. isChecked asks the plugin
 * through invokePlugin. A press sends the inverted value and updates the widget only if that call
 * succeeds. When the plugin is not installed, the press sends a request naming the plugin instead,
 * and the widget stays as it was.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.qqpimsecure.plugin.quickpanel.background.PiQuickPanelUD;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import tcs.StatReporter;

public final class PluginToggle extends ToggleItem {
	public PluginToggle(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	@Override
	public int performAction() {
		boolean targetState = !isOn();
		int ret = 1;

		// Returns 0 after a successful switch and 1 otherwise, including when the plugin is
		// missing.
		if (sendPluginState(targetState)) {
			applyState(targetState);
			ret = 0;
		}

		return ret;
	}

	@Override
	public void onStateChanged(boolean isChecked) {
		String msg = QuickPanelHelper.getInstance().getString(R.string.a2);
		if (isChecked) {
			msg += QuickPanelHelper.getInstance().getString(R.string.v);
		} else {
			msg += QuickPanelHelper.getInstance().getString(R.string.w);
		}
		showMessage(msg);

		StatReporter.report(PiQuickPanelUD.getInstance().getPluginContext(), 26987, 4);
	}

	@Override
	public boolean isChecked() {
		return queryPluginState();
	}

	// -------------------------------------------
	protected boolean queryPluginState() {
		// Reports off when the plugin is absent or the call returns nonzero, so a failed query
		// shows the tile as off.
		boolean checked = false;
		if (PiQuickPanelUD.getInstance().isPluginInstalled(141)) {
			Bundle req = new Bundle();
			Bundle res = new Bundle();
			req.putInt("todo", 9240577);
			int ret = PiQuickPanelUD.getInstance().invokePlugin(
					141, req, res);
			if (ret == 0) {
				checked = res.getBoolean("HXk9Ow");
			}
		}
		return checked;
	}

	protected boolean sendPluginState(boolean show) {
		boolean ret = false;
		if (PiQuickPanelUD.getInstance().isPluginInstalled(141)) {
			Bundle req = new Bundle();
			req.putInt("todo", 9240578);
			// Uses the same key that queryPluginState reads, here carrying the target value.
			req.putBoolean("HXk9Ow", show);
			int result = PiQuickPanelUD.getInstance().invokePlugin(
					141, req, new Bundle());
			if (result == 0) {
				ret = true;
			}
		} else {
			// Not installed: the request is sent and false is returned, so performAction leaves
			// the widget unchanged.
			Bundle req = new Bundle();
			req.putInt("todo", 15138823);
			req.putInt("plugin_id", 141);
			req.putInt("req_priority", 4);
			PiQuickPanelUD.getInstance().sendRequest(req, null);
		}

		return ret;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.trafficFloatViewIcon);
	}

	@Override
	public Bitmap getOnSubBitmap() {
		return loadBitmap(QuickPanelImages.trafficFloatViewIcon);
	}

	@Override
	public Bitmap getOffSubBitmap() {
		return loadBitmap(QuickPanelImages.trafficFloatViewIcon);
	}
}
