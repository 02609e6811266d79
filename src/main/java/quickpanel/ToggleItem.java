/*
 * Base for tiles whose on/off state is kept in the widget. Subclasses supply isChecked for the
 * real state and onStateChanged for feedback. refreshState brings the widget in line silently,
 * while applyState does so with feedback.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;

/**
 * 该类定义了通用的ToggleItem抽象。 ToggleItem可以响应点击操作处理，并提供即时状态查询。
 * 当状态改变时，可以处理刷新操作。 注：此处的状态包含两种状态:Enable | Disable
 */

abstract public class ToggleItem extends PanelItem {
	protected volatile boolean animating = false;

	public ToggleItem(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		super(widget, context, callback);
	}

	/**
	 * 获取即时状态
	 * 
	 * @return Boolean 打开-Enable或关闭-Disable
	 */
	public abstract boolean isChecked();

	/**
	 * 状态发生变化时的处理
	 */
	public abstract void onStateChanged(boolean isChecked);

	public boolean refreshState() {
		return setState(isChecked());
	}

	public boolean applyState(boolean targetState) {
		// Only an actual change sets the widget, clears its changing flag and calls
		// onStateChanged, so reapplying the current state shows no message. Returns whether
		// anything changed.
		if (widget != null && widget.isOn() != targetState) {
			widget.setOn(targetState);
			widget.setChanging(false);
			onStateChanged(targetState);
			return true;
		}

		return false;
	}

	public boolean setState(boolean targetState) {
		// Like applyState, but without onStateChanged and without clearing the changing flag;
		// refreshState relies on this.
		if (widget != null && widget.isOn() != targetState) {
			widget.setOn(targetState);
			return true;
		}

		return false;
	}

	public boolean isOn() {
		return widget != null ? widget.isOn() : false;
	}

	@Override
	public void releaseBitmapCache() {
		super.releaseBitmapCache();
		releaseBitmap(QuickPanelImages.onBg);
		releaseBitmap(QuickPanelImages.offBg);
		releaseBitmap(QuickPanelImages.clickBg);
	}

	@Override
	public Bitmap getOnBitmap() {
		return loadBitmap(QuickPanelImages.onBg);
	}

	@Override
	public Bitmap getOffBitmap() {
		return loadBitmap(QuickPanelImages.offBg);
	}

}
