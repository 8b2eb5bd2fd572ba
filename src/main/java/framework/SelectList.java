/*
 * Single-choice list driven by keys. UP and DOWN move a selection that wraps around; any other key
 * copies the selected row's first entry into the shared Pair and clears ScreenManager's focusList.
 */
package framework;

import javax.microedition.lcdui.Canvas;

final class SelectList extends ScrollableList {

	/**
	 * The chosen row's text goes into choice.
	 */
	SelectList(Pair choice) {
		this.choice = choice;
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP) {
			selected--;
			// Wraps around: UP from row 0 goes to the last row, and DOWN from the last row goes to
			// 0.
			if (selected < 0) {
				selected = getItemCount() - 1;
			}
			setFocusIndex(selected);
			return true;
		} else if (gameAction == Canvas.DOWN) {
			selected++;
			if (selected >= getItemCount()) {
				selected = 0;
			}
			setFocusIndex(selected);
			return true;
		}
		// Every item is cast to Store, and selected starts at 0, so choosing without moving takes
		// the first row.
		String text = ((Store) getItem(selected)).entries[0];
		choice.value = text;
		firstLayout = false;
		ScreenManager.getInstance().focusList = null;

		return true;
	}

	public final void setFocused(boolean state) {
		// focusIndex is set before the superclass applies focus, so the last selection comes back
		// on refocus.
		focusIndex = selected;

		super.setFocused(state);
	}

	public final void setWidth(int w) {
		super.setWidth(w);
	}

	public final void setHeight(int h) {
		super.setHeight(h);

		setFocusIndex(selected);

	}

	public final void layout() {
		setFocusIndex(selected);
	}

	private int selected;
	private Pair choice;
}
