package framework;

/**
 * A plain screen: a backdrop (none unless a subclass makes one), a main panel between the backdrop
 * and the command bar, and the command bar along the bottom.
 */
public class PopupPanel extends ScreenBase {

	protected Backdrop backdrop;
	private ScrollableList panel = new ScrollableList();
	private CommandBar bar = new CommandBar(this);
	boolean modal;

	/**
	 * The main panel fills the screen below the backdrop and above the command bar.
	 */
	public void refresh() {
		int top = getBackdrop() != null ? getBackdrop().getHeight() : 0;
		panel.setFocusOffset(0, top);
		panel.setWidth(ScreenManager.getInstance().getWidth());
		panel.setHeight(ScreenManager.getInstance().getHeight() - top - bar.getBarHeight());
		ScreenManager.getInstance().refresh();
	}

	public final ScrollableList getMainPanel() {
		return panel;
	}

	public final CommandBar getOverlay() {
		return bar;
	}

	public Backdrop getBackdrop() {
		return backdrop;
	}

	/**
	 * A modal panel takes no keys or taps.
	 */
	public final void setModal(boolean modal) {
		this.modal = modal;
	}

	public final void setVisible(boolean visible) {
		panel.visible = visible;
	}
}
