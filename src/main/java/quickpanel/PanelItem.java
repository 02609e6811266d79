/*
 * Base for quick-panel tiles. It binds a ShortcutWidget, registers itself as that widget's bitmap
 * provider, and holds the context plus a callback for user messages. Subclasses implement
 * performAction and may override openSettings, the icon size and the bitmap getters. Bitmaps come
 * from a shared cache keyed by path, so a releaseBitmapCache override should free the same paths
 * its getters load.
 */
package quickpanel;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpimsecure.plugin.quickpanel.background.BitmapCache;
import com.tencent.qqpimsecure.plugin.quickpanel.bg.floatview.ui.ShortcutWidget;
import com.tencent.qqpimsecure.plugin.ud.quickpanel.R;

import java.util.ArrayList;

public abstract class PanelItem implements ShortcutWidget.BitmapProvider {
	public interface MessageCallback {
		public void onMessage(String message);
	}

	protected ShortcutWidget widget;
	protected Context mContext;
	protected MessageCallback callback;
	protected ArrayList<EnabledListener> listeners = null;

	public PanelItem(ShortcutWidget widget, Context context,
			MessageCallback callback) {
		this.widget = widget;
		// widget must be non-null here. getIconSize is overridable and runs before any subclass
		// constructor body, so overrides must not read subclass fields.
		this.widget.setEnabled(true);
		this.mContext = context;
		this.callback = callback;
		int size = getIconSize();
		widget.setBitmapProvider(this, size, size);
	}

	public abstract int performAction();

	public void releaseBitmapCache() {
	}

	public int openSettings() {
		return 0;
	}

	public int getIconSize() {
		return QuickPanelHelper.getInstance().getResources().getDimensionPixelSize(
				R.dimen.f);
	}

	/**
	 * 注册图标状态的变化通知
	 */
	public void addListener(EnabledListener listener) {
		// The list is created on first use; until then notifyListeners does nothing.
		if (listeners == null)
			listeners = new ArrayList<EnabledListener>();
		listeners.add(listener);
	}

	protected void notifyListeners(boolean newState) {
		if (listeners != null) {
			for (EnabledListener listener : listeners)
				listener.onEnabledChanged(newState);
		}
	}

	public boolean isWidgetEnabled() {
		return widget.isEnabled();
	}

	// 刷新按钮的显示内容，不会影响状态
	public void refresh() {
		if (widget != null)
			widget.invalidate();
	}

	public boolean isToggleable() {
		return false;
	}

	protected void showMessage(String message) {
		// Messages are dropped when the widget is hidden or no callback is set.
		if (widget != null && widget.isShown() && callback != null)
			callback.onMessage(message);
	}

	// ---------------------------------------------------------------------------
	protected Bitmap loadBitmap(String path) {
		return BitmapCache.getInstance().getScaledBitmap(path, mContext, false);
	}

	protected void releaseBitmap(String path) {
		BitmapCache.getInstance().releaseEntry(path);
	}
}
