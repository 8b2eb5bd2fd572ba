/*
 * Stacks a ScrollableList's items vertically with a fixed gap, centring each item on the screen
 * width and the whole stack inside the current screen's main panel.
 */
package app.screen;

import framework.ResultListener;
import framework.ScreenManager;
import framework.ScrollableList;
import framework.Widget;

public final class ListLayout implements ResultListener {

	public ListLayout(int padding) {
		spacing = padding;
	}

	public final void onResult(ScrollableList w) {
		
		// A list of n items has n - 1 gaps, so three items 20 high with spacing 8 start at 16 and
		// finish at 76.
		int height = (w.getItemCount() - 1) * spacing;
		for (int i = 0; i < w.getItemCount(); i++) {
			height += w.getItem(i).getHeight();
		}

		int w2 = ScreenManager.getInstance().getWidth();

		// Position items within panel at calculated height
		int y = ScreenManager.getInstance().getCurrentScreen().getMainPanel().getHeight() - height >> 1;
		// y starts at (panel height - stack height) / 2 because minus binds tighter than the
		// shift; a 200 panel and a 76 stack give 62.
		for (int i = 0; i < w.getItemCount(); i++) {
			Widget item = w.getItem(i);
			item.setPosition(w2 - item.getWidth() >> 1, y);
			
			y += spacing + item.getHeight();
		}
	}

	private int spacing = 8;
}
