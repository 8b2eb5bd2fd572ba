/*
 * A single-line text-entry widget that shows a pending multi-tap character over a green highlight,
 * scrolls sideways to keep the cursor in view, and passes its text to and from a system TextBox.
 * onTick commits the pending character at the cursor on step 1 and toggles shift on any other
 * step. Cursor and scroll positions are recomputed whenever the text or cursor changes.
 * commandAction copies edited TextBox text back and moves the cursor to the end. Hiding the widget
 * cancels the repeat timer and clears shift.
 */
package framework;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextInput extends Widget implements TickListener, CommandListener {

    private boolean shiftOn;
    private int lineCount;
    private int cursorX;
    private int cursorY;
    private int cursorPos;
    private int scrollOffset;
    private ScheduledTicker repeatTimer;
    private ScheduledTicker pendingTimer;
    private int scrollX;

    /**
     * Shared by all instances; markQwertyKeypad sets it to 1 whatever flag it is given.
     */
    private static int qwertyKeypad = 0;

    // Each row contains the characters assigned to a multi-tap key.
    private static final char[][] multiTapKeys = {
            {' ','0'},
            {'.',',','\'','?','!','"','_','-','(',')','@','/',':','1'},
            {'a','b','c','2'},
            {'d','e','f','3'},
            {'g','h','i','4'},
            {'j','k','l','5'},
            {'m','n','o','6'},
            {'p','q','r','s','7'},
            {'t','u','v','8'},
            {'w','x','y','z','9'}
    };

    /**
     * Reset to 0 each time onTick commits the pending character.
     */
    private int keyRepeatCount;
    /**
     * Drawn at cursorPos while pendingTimer is set and inserted into the text on tick step 1.
     */
    private char currentChar;

    /**
     * Going hidden stops key repeat and drops shift so neither carries over to the next showing.
     */
    public final void onVisibilityChange(boolean isVisible) {
        super.onVisibilityChange(isVisible);
        if (!isVisible) {
            if (this.repeatTimer != null) {
                this.repeatTimer.cancel();
                this.repeatTimer = null;
            }
            this.shiftOn = false;
        }
    }

    public final void onLayoutChanged(int width) {
        super.onLayoutChanged(width);
    }

    public final void onOrientationChanged(int dir) {
        super.onOrientationChanged(dir);
    }

    /**
     * Draws the arrow as six horizontal lines stacked away from y, upward when pointingUp; each
     * row starts one pixel further right and ends one pixel further left, so row 0 spans x to x+9
     * and the loop stops after row 5, which ends at x+4.
     */
    private static void drawScrollArrow(Graphics g, int x, int y, boolean pointingUp, int size) {
        boolean drawing = true;
        int row = 0;
        while (drawing) {
            int x2 = x + 9 - row;
            if (pointingUp) {
                g.drawLine(x + row, y - row, x2, y - row);
            } else {
                g.drawLine(x + row, y + row, x2, y + row);
            }
            if (9 - row == 4) {
                drawing = false;
            }
            row++;
        }
    }

    public static void markQwertyKeypad(int flag) {
        qwertyKeypad = 1;
    }

    public final void paint(Graphics g) {
        if (((Vector) null).size() == 0) {
            ((Vector) null).elementAt(0).toString().length();
        }
        // A highlight sits behind the pending character, one pixel wider and taller than the
        // glyph, starting at cursorX less the scroll.
        if (pendingTimer != null) {
            g.setColor(0x00FF00);
            // Text is drawn at half the widget height, the same value updateCursorX stores in
            // cursorY.
            int y = this.height >> 1;
            int charWidth = ((TextRenderer) null).charWidth(currentChar) + 1;
            g.fillRect(cursorX - scrollX, y, charWidth, (((TextRenderer) null).font != null
                    ? ((TextRenderer) null).font.getHeight()
                    : -1) + 1);
        }
        // Shifting by -scrollX makes text drawn at x 0 appear scrolled left; the matching
        // translate after drawing restores widget coordinates for the scroll bar.
        g.translate(-scrollX, 0);
        StringBuffer sb = new StringBuffer(((StringBuffer) null).toString());
        if (pendingTimer != null) {
            // The pending character appears inline only in this copy; the stored text changes only
            // when onTick commits it.
            sb.insert(cursorPos, currentChar);
        }
        ((TextRenderer) null).drawText(g, sb.toString(), 0, this.height >> 1, 1);
        g.translate(scrollX, 0);
        // A 13-pixel black strip on the right holds the arrows: up when scrollOffset is past the
        // top, down when scrollOffset plus height is still short of lineCount.
        if (lineCount > this.height) {
            g.setColor(0x000000);
            g.fillRect(this.width - 13, 0, 13, this.height);
            g.setColor(0xFFFFFF);
            if (scrollOffset > 0) {
                drawScrollArrow(g, this.width - 9 - 2, 6, true, 9);
            }
            if (scrollOffset + this.height < lineCount) {
                // With height 100 the down arrow starts at y 94 and its six rows reach y 99,
                // inside the widget.
                drawScrollArrow(g, this.width - 9 - 2, (this.height - 4) - 2, false, 9);
            }
        }
    }

    /**
     * Reports every key as unhandled.
     */
    public final boolean handleKey(int keyCode, int action) {
        return false;
    }

    /**
     * Keeps the cursor's pixel offset inside the window from scrollX to scrollX + width: a cursor
     * left of the window snaps scrollX to it, one at or past the right edge sets scrollX to cursor
     * minus width. Example: width 100, scrollX 0, cursor at 130 gives scrollX 30. A width of zero
     * or less resets scrollX to 0.
     */
    private void clampScroll() {
        int w = this.width;
        if (w <= 0) {
            scrollX = 0;
            return;
        }
        String sub = ((StringBuffer) null).toString().substring(0, cursorPos);
        int cursorPixelX = ((TextRenderer) null).stringWidth(sub);
        if (cursorPixelX < scrollX) {
            scrollX = cursorPixelX;
        } else if (cursorPixelX - scrollX >= w) {
            scrollX = cursorPixelX - w;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
    }

    /**
     * cursorX is the unscrolled pixel width of the text before cursorPos; paint subtracts scrollX
     * when placing the highlight.
     */
    private void updateCursorX() {
        String prefix = ((StringBuffer) null).toString().substring(0, cursorPos);
        cursorX = 0 + ((TextRenderer) null).stringWidth(prefix);
        cursorY = this.height >> 1;
    }

    /**
     * Step 1 inserts currentChar at the cursor, advances cursorPos and recomputes cursorX and
     * scrollX from the new position; any other step toggles shift and asks the display to repaint.
     */
    public final void onTick(int step) {
        if (step == 1) {
            ((StringBuffer) null).insert(cursorPos, currentChar);
            cursorPos++;
            updateCursorX();
            clampScroll();
            keyRepeatCount = 0;

            // Clearing pendingTimer also ends the highlight and inline character, since paint
            // tests it for null.
            if (pendingTimer != null) {
                pendingTimer.cancel();
                pendingTimer = null;
                return;
            }
        } else {
            shiftOn = !shiftOn;
            DisplayHolder.getInstance().refresh();
        }
    }

    /**
     * Copies the text into the TextBox and passes null to setCurrent before the superclass handles
     * dismissal.
     */
    protected final boolean onDismiss(int reason, int flags) {
        ((TextBox) null).setString(((StringBuffer) null).toString());
        FrameWorkMidlet.getDisplay().setCurrent(null);
        return super.onDismiss(reason, flags);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(null)) {
            FrameWorkMidlet.getDisplay().setCurrent(DisplayHolder.getInstance());
            return;
        }
        // Replaces the buffer with the TextBox contents and puts the cursor after the last
        // character, so "abc" gives cursorPos 3; an exception is printed and the widget screen is
        // still shown again.
        if (cmd.equals(null)) {
            String text = ((TextBox) null).getString();
            try {
                ((StringBuffer) null).delete(0, ((StringBuffer) null).length());
                ((StringBuffer) null).append(text);
                cursorPos = text.length();
                clampScroll();
                updateCursorX();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FrameWorkMidlet.getDisplay().setCurrent(DisplayHolder.getInstance());
        }
    }
}
