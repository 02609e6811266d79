package quickpanel;

/**
 * Told by a PanelItem it was added to (PanelItem.addListener) when the state that item announces
 * changes, e.g. airplane mode for the radio toggles.
 */
public interface EnabledListener {
	/**
	 * enabled carries the new value of the announced state.
	 */
	public void onEnabledChanged(boolean enabled);
}
