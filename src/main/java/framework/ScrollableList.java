package framework;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical container of widgets, scrolled by scrollOffset in content pixels. A 3 px scrollbar is
 * drawn while contentHeight exceeds height. focusIndex selects the item that receives keys.
 */
public class ScrollableList extends Widget {

	private int scrollbarWidth; 
	
	private int contentHeight; 
	
	private int trackColor = 0xffffff; 
		
	private int thumbColor = 0x2448; 
	
	private int thumbLength; 
		
	Vector items = new Vector(); 
	
	private int scrollOffset = 0; 
	
	/**
	 * Static, so a single flag is shared by every list. Only the first item laid out by any list
	 * after an invalidate takes focus.
	 */
	static boolean firstLayout = true; 
	
	int focusIndex = 0;
	
	private ResultListener scrollListener; 
	
	private int scrollMode = 1;
	
	private int firstFocusable = -1; 
	

	/**
	 * Pushes the listener down to existing items. add passes it on to items added later.
	 */
	public final void attachListener(EventSink newListener) {
		super.attachListener(newListener);
		
		// distribute the new listener among all items
		for (int w = 0; w < items.size(); w++) {
			Widget item = (Widget) items.elementAt(w);

			item.attachListener(newListener);
		}
	}
	

	public final void add(Widget item) {
		item.setParent(this); // the anchor of each item is this panel
		items.addElement(item); // finally, add the item to the panel
		item.attachListener(getListener());
	}


	public final void setFocusOffset(int i, int focusOffset) {
		x = 0; 
		y = focusOffset; 
	}


	public void setWidth(int width) {
		this.width = width; 
	}


	public void setHeight(int height) {
		this.height = height; 
	}


	/**
	 * Excludes the scrollbar. scrollbarWidth stays 0 until a paint finds the content taller than
	 * the list.
	 */
	public final int getWidth() {
		return width - scrollbarWidth;
	}

	public final Widget getItem(int index) {
		if (items.size() > index)
			return (Widget) items.elementAt(index);
		else
			return null;
	}


	public final int getItemCount() {
		return items.size(); // return the item count
	}


	public final void clearItems() {
		focusIndex = 0; // reset the focus index
		items.removeAllElements(); // remove all items from the panel
		contentHeight = 0; // reset the content height
		scrollOffset = 0; // reset the scroll-offset

	}


	public final int getFocusIndex() {
		return focusIndex; // return the current focus index
	}


	public final Widget getFocusedItem() {
		if (focusIndex >= 0 && focusIndex < items.size()) {
			return (Widget) items.elementAt(focusIndex);
		}
		return null;
	}


	/**
	 * Item hit tests add scrollOffset, since item positions are in content coordinates. The
	 * forwarded y is only made relative to this list.
	 */
	protected final boolean handleDrag(int relativeX, int relativeY) {
		// if any item understands the drag-action, we do no more...

		
		for (int w = 0; w < items.size(); w++) {
			// get the widget
			Widget widget = (Widget) items.elementAt(w);

			if (widget.focusable) { // only forward to active items
				if (widget.visible && ImageScaler.contains(widget,
						relativeX, relativeY - getY() + scrollOffset)
						&& widget.handleDrag(relativeX, relativeY - getY()))
					return true; // do nothing more
			}
		}
		// we only scroll this panel if it's scrollable
		if (contentHeight > height)
		{
			// The drag delta is negated, as in ImageScroller.
			int dy = -DisplayHolder.getInstance().getDragDeltaY();
			if (scrollBy(dy))
				return true; // do nothing more
		}
		// if neither the sub-item nor we handle the drag..
		return false; // fail
	}


	protected final boolean handlePress(int x, int y) {
		// check the items
		for (int w = 0; w < items.size(); w++) {
			// get the widget
			Widget widget = (Widget) items.elementAt(w);

			if (widget.focusable) { // only forward to active items
				// is the press inside a visible item?
				if ((widget.visible && ImageScaler.contains(widget, x, y
						- getY() + scrollOffset)))
					// handle the press, with item-relative coordinates
					return widget.handlePress(x, y
							- getY());
			}
		}
		// ...or make a standard dispatching
		return super.handlePress(x, y);
	}


	protected final boolean handleClick(int x,
			int y) {

		for (int w = 0; w < items.size(); w++) {
			Widget widget = (Widget) items.elementAt(w);
			if (widget.focusable) { 
				if ((widget.visible && ImageScaler.contains(widget, x, y
						- getY() + scrollOffset))) {
					// Items with focusLocked take the click without moving the focus.
					if (!widget.focusLocked) // don't change the selection?
						setFocusIndex(w);
					// handle the click, with item-relative coordinates
					return widget.handleClick(x, y
							- getY());
				}
			}
		}

		return super.handleClick(x, y);
	}

	public final void paint(Graphics g) {
		// draw the items
		// do we, first of all, need a scroller?
		int scrollButtonPosition = 0; 
		int percentage; 
		
		if (contentHeight > height) {
			scrollbarWidth = 3; // set the width of the scrollbar
			
		
			// Same integer formula as ImageScroller, with a track of height - 3 - 2. Height 200
			// and content 400 give a thumb of about 95.
			thumbLength = ((((((height - scrollbarWidth) - 2) * 100) << 14) / contentHeight)
					* ((height - scrollbarWidth) - 2) / 100) >> 14;
			percentage = ((((scrollOffset + height) << 6) * 100 / contentHeight) >> 6);
			scrollButtonPosition = ((((((height - (scrollbarWidth >> 1)) - 1) * percentage) << 14) / 100) >> 14)
					- thumbLength; 
			if (scrollOffset == 0)
				scrollButtonPosition = (scrollbarWidth >> 1) + 1;
		}
		// Items are culled against the display height, not the list height.
		g.translate(0, -scrollOffset); // translate the graphics context
		int vTranslation = g.getTranslateY(); 
		
		// paint all items within the frame
		for (int w = 0; w < items.size(); w++) {
			Widget item = (Widget) items.elementAt(w);

			if (vTranslation + item.getY() + item.getHeight() < 0
					|| vTranslation + item.getY() > DisplayHolder.getInstance().getHeight())
				continue; // move along, nothing to see here!
			item.render(g); // paint the item
		}

		// remove previous translation, then translate the fixed scrollbar coordinates
		g.translate(0, scrollOffset); 

		if (contentHeight > height) {
			// draw the scrollbar
			g.setColor(trackColor);
			g.fillRect(getWidth(), 0, scrollbarWidth, height);

			g.setColor(thumbColor);
			g.fillRect(getWidth(), scrollButtonPosition,
					scrollbarWidth, thumbLength); 
			
			ImageScaler.drawArrow(g, getWidth(), 
					(scrollbarWidth >> 1) +  1, true, scrollbarWidth, false); 
			ImageScaler.drawArrow(g, getWidth(), 
					height - (scrollbarWidth >> 1) - 1, false, scrollbarWidth, false); 
		}
	}
	

	public final boolean handleKeyRepeat(int type, int keyCode) {
		if (focusIndex >= 0 && focusIndex < items.size()) { // in bounds?
			Widget focused = (Widget) items.elementAt(focusIndex); // get current item
			if (focused.handleKeyRepeat(type, keyCode))
				return true; 
		}
		return super.handleKeyRepeat(type, keyCode);
	}


	/**
	 * Positive values scroll toward the end, negative toward the start, floored at 0. Returns
	 * whether the offset moved.
	 */
	private boolean scrollBy(int scroll) {
		int oldScrollOffset = scrollOffset; 
	

		if (scroll > 0)
		{
		
			if (scrollOffset + height < contentHeight) 
				scrollOffset += scroll; 
			if (scrollOffset + height > contentHeight)
				scrollOffset = contentHeight - height; 
		} 
		else if (scroll < 0)
		{
			
			if (scrollOffset > 0)
				scrollOffset -= Math.abs(scroll); 

			if (scrollOffset < 0) 
				scrollOffset = 0; // cap it to zero, making the menu tight...
		}

		if (scrollOffset != oldScrollOffset)
			return true; // an update has been made during these drag-calculations
		else 
			return false; // we need no update if it stacks up properly
	}
	

	/**
	 * Order of handling: free scrolling of 15 px per key in scrollMode 0, then the focused item,
	 * then a focus move. Only after all of those does it jump to the top or bottom.
	 */
	public boolean handleKey(int keyCode, int gameCode) {
		Widget focused;
		int scrollStep = 15; 
		int nextFocusIndex; 


		if (scrollMode == 0) { 
			if (contentHeight > height) {
				if (gameCode == Canvas.DOWN) { 
					if (scrollBy(scrollStep)) 
						return true; 
				} else if (gameCode == Canvas.UP) { 
					if (scrollBy(-scrollStep)) 
						return true; 
				}
			}
		}

		if (focusIndex >= 0 && focusIndex < items.size()) { // in bounds?
			focused = (Widget) items.elementAt(focusIndex); // get current item
			if (focused.handleKey(keyCode, gameCode)) 
				return true; 
		}

		if ((nextFocusIndex = findNearestItem(keyCode, focusIndex)) != -1) { 
			if (nextFocusIndex != focusIndex) { 
				setFocusIndex(nextFocusIndex); 
				return true; 
			}
		}

		if (contentHeight > height)
		{

			// The jump still returns false.
			if (gameCode == Canvas.UP)
				scrollOffset = 0; // full scroll up!
			else if (gameCode == Canvas.DOWN)
				scrollOffset = contentHeight - height; // full scroll down!
		}
		return false; // nothing changed
	} 


	/**
	 * Measures from the edge of the current item that faces the key's direction. Candidates are
	 * visible, focusable items whose centres lie strictly beyond that edge, so the current item
	 * never qualifies. An index out of range or an action other than the four directions yields
	 * -1.
	 */
	private int findNearestItem(int keyCode, int index) {
		int nearest = -1; 

		if (index < 0 || index >= items.size()) // in bounds?
			return nearest; // no success yet

		Widget source = (Widget) items.elementAt(index); // get current item

		int gameAction = DisplayHolder.getInstance().getGameAction(keyCode); 

		int hotspotX = source.getX(); // get the item's X-position
		int hotspotY = source.getY(); // and Y-position

		switch (gameAction) {
		case Canvas.UP: // hotspot is top-middle
			hotspotX += source.getWidth() >> 1;
			break;

		case Canvas.LEFT: // hotspot is left-center
			hotspotY += source.getHeight() >> 1; 
			break;

		case Canvas.DOWN: // hotspot is bottom-middle
			hotspotY += source.getHeight();
			hotspotX += source.getWidth() >> 1;
			break;

		case Canvas.RIGHT: // hotspot is right-center
			hotspotY += source.getHeight() >> 1; 
			hotspotX += source.getWidth(); 
			break;

		default:
			break; 
		}

		int nearestDist = Integer.MAX_VALUE; 

		for (int w = 0; w < items.size(); w++) { 
			Widget target = (Widget) items.elementAt(w); 
			if (target.visible && target.focusable) { 
				int targetX = target.getX()
						+ (target.getWidth() >> 1);
				int targetY = target.getY()
						+ (target.getHeight() >> 1); 

				boolean directionMatch = false; 

				switch (gameAction) { 
				case Canvas.UP:
					if (targetY < hotspotY)
						directionMatch = true;
					break;
				case Canvas.DOWN:
					if (targetY > hotspotY)
						directionMatch = true;
					break;
				case Canvas.LEFT:
					if (targetX < hotspotX)
						directionMatch = true;
					break;
				case Canvas.RIGHT:
					if (targetX > hotspotX)
						directionMatch = true;
					break;
				default: 
					break;
				}
				if (directionMatch) { 
					int distance = ImageScaler.distance(
							targetX, targetY, hotspotX, hotspotY); 
					if (distance < nearestDist) { 
						nearestDist = distance; 
						nearest = w; // item is found as a potential target
					}
				}
			}
		}
		return nearest; // early or late exit - return it!
	} 


	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focused) {
			if (focusIndex >= 0 && focusIndex < items.size()) {
				Widget current = (Widget) items.elementAt(focusIndex);
				// The new index is kept apart from focusIndex, so setFocusIndex sees the change
				// and tells the listener.
				int index = focusIndex;
				if (!current.focusable) {
					focusIndex = -1;
					// With index -1, findNearestItem returns -1, so the loop below picks the
					// focus. If no item is focusable, focusIndex stays -1.
					index = findNearestItem(6, focusIndex);
					// fall back to the first focusable item
					for (int w = 0; w < items.size(); w++) {
						Widget item = (Widget) items.elementAt(w);
						if (item.focusable) {
							index = w;
							break;
						}
					}
				}
				setFocusIndex(index);
				return;
			}
		} else if (focusIndex >= 0 && focusIndex < items.size()) {
			((Widget) items.elementAt(focusIndex)).setFocused(false);
		}
	}


	public final void setScrollListener(ResultListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * The scroll listener runs before layout, and again afterwards if the items overflow.
	 */
	public void layout() {
		// inform the listener before the items are laid out
		if (scrollListener != null)
			scrollListener.onResult(this);

		int maxHeight; // running variable
		Widget widget; // running widget

		maxHeight = 0;

		// Height 0 means the list takes the bottom of its lowest item.
		if (height == 0) // no specified height - use max item height as size..
		{
			// find the top item height that will be the max height
			
			for (int w = 0; w < items.size(); w++)
			{
				Widget item = (Widget) items.elementAt(w); // get the item

				if (item.getY() + item.getHeight() > maxHeight)
					maxHeight = item.getY() + item.getHeight(); 
			}
			setHeight(maxHeight); // set the height
			


		}
		
		// the same goal applies for the width! 
		if (width == 0)
		{
		    setWidth(DisplayHolder.getInstance().getWidth());
		}

		maxHeight = 0; // measure the items again from scratch
		firstFocusable = -1; 
		// we iterate through our item list for each layout
		for (int w = 0; w < items.size(); w++) {
			widget = (Widget) items.elementAt(w); // get the item

			// remember the top-most focusable item
			if (firstFocusable == -1 
			|| widget.getY() < 
					((Widget) items.elementAt(firstFocusable)).y) {
				if (widget.focusable)
				{
					firstFocusable = w; // we are the highest yet found!
										
				}
			}

			// we add the maximum height for each item we see
			if (widget.getY() + widget.getHeight() > maxHeight)
				maxHeight = widget.getY() + widget.getHeight(); 

			if (firstLayout) // first layout?
			{
				firstLayout = false; // we won't repeat this
				
				widget.layout(); // layout the item
				setFocusIndex(w); // gain focus in this one, use 'w' to avoid -1
			}
			else
			{
				widget.layout(); // layout
				widget.setFocused(false); // unfocus all following
			}
		} 


		// set the content height - just because the items (a) are stacked as rows,
		// and (b) have fixed heights it can be used to calculate a scroll-area...
		if (maxHeight > height)
		{
			// we do have items hidden or shown, depending on the view
			contentHeight = maxHeight; // update the content height
			if (scrollListener != null)
				scrollListener.onResult(this);
		}
		else
			contentHeight = 0; // the items fit, as after clearItems

	}


	protected final boolean isScrollable() {
		if (contentHeight > height)
			return true;
		return false;
	}

	// the final invalidation method - just to call back to all sub-widgets,
	// without having any fancies with the widgets in the same layer
	public final void invalidate() {
		// Sets the shared static flag, so the next layout by any list refocuses its first item.
		firstLayout = true; // do a re-layout too
		super.invalidate();

		// we simply ask our own underlying items to 
		// do the exact same, for truly deep invalidation!
		Widget item; 
		for (int w = 0; w < items.size(); w++) {
			item = (Widget) items.elementAt(w); // get the item
			item.invalidate(); // invalidate it also
		}

	}


	/**
	 * An out-of-range index unfocuses the old item and leaves focusIndex unchanged. Event 3
	 * carries the new index and fires only when the index changes.
	 */
	protected final void setFocusIndex(int index) {
		if (focusIndex >= 0 && focusIndex < items.size()) { 
			Widget old = (Widget) items.elementAt(focusIndex); 
			old.setFocused(false); 
		}

		if (index >= 0 && index < items.size()) { 
			Widget newItem = (Widget) items.elementAt(index);
			newItem.setFocused(true); 

			if (focusIndex != index) // index CHANGED? then notify listeners!
				if (getListener() != null) // valid listener attached?
					getListener().onEvent(3, this, 
							new Integer(index)); // notify the listener of the focus change
			focusIndex = index; 

			// For a nested list, the scroll is worked out from its innermost focused item.
			if (scrollMode == 1 && contentHeight > height
					&& items.elementAt(focusIndex) instanceof ScrollableList) { 
				Widget newFocusItem = (Widget) items.elementAt(focusIndex); 

				if (focusIndex != firstFocusable) {
					scrollOffset = computeScrollOffset((ScrollableList) newFocusItem, scrollOffset);
					return;
				}
				scrollOffset = computeScrollOffset((ScrollableList) newFocusItem, 0);
			} else
				scrollToItem(((Widget) items.elementAt(focusIndex)).y,
						((Widget) items.elementAt(focusIndex)).height); 
		}
	} 
	

	/**
	 * Returns an offset that brings the item into view. Item y 180, height 40, list height 200 and
	 * scroll 0 give 20. A result of 0 is replaced by scroll, so an item needing offset 0 leaves
	 * the scroll as it was.
	 */
	private int computeScrollOffset(Widget foundWidget, int scroll) {
		
		int scrollOffset = 0;
		
		if (foundWidget instanceof ScrollableList) {
			ScrollableList scrollableFocusWidget = (ScrollableList) foundWidget;
		
			int subItemsHeight = scrollableFocusWidget.getY(); 
			ScrollableList subSubItem; 
			Widget foundSubSubItem = null; 
			
			foundSubSubItem = ((ScrollableList) foundWidget).getFocusedItem();
			
			// descend to the innermost focused item
			while (foundSubSubItem instanceof ScrollableList)  
			{
				subSubItem = (ScrollableList) foundSubSubItem; 
					  
				subItemsHeight += subSubItem.getY(); 

				Widget nextSubItem = subSubItem.getFocusedItem(); 

				if (nextSubItem == null)
					break; 

				foundSubSubItem = nextSubItem;
			}
			
			if (foundSubSubItem != null) {
				if (subItemsHeight + foundSubSubItem.getY() + 
						foundSubSubItem.getHeight() >= getHeight() + scroll) 
					scrollOffset = subItemsHeight + foundSubSubItem.getY() +
						foundSubSubItem.getHeight() - height; 
				else if (subItemsHeight + foundSubSubItem.getY() < scroll)
					scrollOffset = subItemsHeight + foundSubSubItem.getY();
			}
		} else {
			if ((foundWidget.getY() 
				+ foundWidget.getHeight()) >= getHeight() + scroll) 
				scrollOffset = foundWidget.getY() 
				+ foundWidget.getHeight() - height; 
			else if (foundWidget.getY() < scroll)
				scrollOffset = foundWidget.getY();
		}
		if (scrollOffset == 0)
			scrollOffset = scroll;
		return scrollOffset; 
	}
	

	/**
	 * This method is called for auto-scroll to selected item
	 */
	public final void scrollToItem(int offsetTop, int height) {
		

		// A list that does not scroll passes the request to its parent list, shifted into the
		// parent's coordinates.
		if (contentHeight <= this.height) {
			if (getParent() == null) // then we are the root
				return; // just disregard this, if we're at the top anyway

			if (getParent() instanceof ScrollableList) {

				ScrollableList parent = ((ScrollableList)getParent()); 

				parent.scrollToItem(getY() + offsetTop - contentHeight, height);
			}

			return; 
		} 

		if (focusIndex == firstFocusable)
			scrollOffset = computeScrollOffset((Widget) items.elementAt(focusIndex), 0);
		else if (offsetTop + height >= getHeight() + scrollOffset) 
			scrollOffset = offsetTop + height - this.height; 
		else if (offsetTop < scrollOffset) 
			scrollOffset = offsetTop; 

		if (getParent() == null) // then we are the root
			return; 

		if (getParent() instanceof ScrollableList) {

			ScrollableList parent = ((ScrollableList)getParent()); 
		
			// The parent receives the item position relative to this list's visible top.
			parent.scrollToItem(getY() + offsetTop - scrollOffset, height); // update the parental offset to the top
		}
	}
}
