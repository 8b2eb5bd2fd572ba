package framework;

/**
 * A panel's layout that stacks its items one under another: left edge x, the first item at top, gap pixels
 * between items. Align 4 centres each item across the panel instead.
 */
public final class Style implements ResultListener {

	private int x;
	private int top;
	private int gap;
	private int align;

	public Style(int x, int top, int gap, int align) {
		this.x = x;
		this.top = top;
		this.gap = gap;
		this.align = align;
	}

	public final void onResult(ScrollableList list) {
		int y = top;
		for (int i = 0; i < list.getItemCount(); i++) {
			Widget item = list.getItem(i);
			item.setPosition(align == 4 ? (list.getWidth() - item.getWidth()) >> 1 : x, y);
			y += item.getHeight() + gap;
		}
	}
}
