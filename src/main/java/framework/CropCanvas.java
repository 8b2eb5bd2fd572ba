/*
 * Lets the user trace a closed border over an image and cuts out what lies inside it. setImage
 * copies the image's pixels and draws it onto an off-screen buffer. Pointer and key handlers move
 * a cursor and record each border pixel in the parallel arrays pointX, pointY and pointColors,
 * drawing a dot for each one. The field state moves from 0 (idle) to 1 (drawing) to 2 (closed).
 * crop closes the trace, builds a border grid and fills the inside column by column from image
 * pixels. The result is a static image that takeResult returns.
 */
package framework;

import synoto.SynotoMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lets the user trace a freeform border over an image by pointer or keys, recording every border
 * pixel as a point. crop turns the enclosed area into an RGB image with transparent
 * pixels elsewhere.
 */
public final class CropCanvas extends ImageScroller {
    /**
     * Whole image in row-major ARGB, indexed y * imageWidth2 + x; addPoint reads it for dot
     * colours and crop reads it for the cut-out.
     */
    private int[] pixels;
    private boolean[] visited;  // per-point visited flag in flood fill
    private boolean[][] selected; // marks pixels that are part of the selection border
    private int minX, minY; // bounding box of the selection
    private int[] cropPixels;   // result pixel data
    private int[] boxPixels;    // the image's pixels inside the bounding box
    private int cropWidth, cropHeight;
    /**
     * Image size cached at setImage so the bounds checks in the handlers and fill code don't call
     * getImage each time.
     */
    private int imageWidth2, imageHeight2;
    /**
     * Dot colour for each recorded point, kept in step with pointX and pointY by index.
     */
    private int[] pointColors;
    private Image buffer;      // off-screen image used for drawing points
    /**
     * The four rays the hole pass in crop casts from each unfilled pixel.
     */
    private static int[] DIRECTIONS = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};

    public CropCanvas(int width, int height) {
        super(null, width, height);
        hideBackground(true);
    }

    public final void setImage(Image image) {
        super.setImage(image);
        if (image == null) {
            return;
        }
        // Point arrays start at 100 entries and addPoint grows all three by 100 together when they
        // fill up.
        pointX = new int[100];
        pointY = new int[100];
        pointColors = new int[100];
        pixels = new int[image.getWidth() * image.getHeight()];

        // A scan length equal to the image width gives the row-major layout that the rest of the
        // class indexes into.
        getImage().getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        imageWidth2 = getImage().getWidth();
        imageHeight2 = getImage().getHeight();

        // A new image starts with no trace.
        pointCount = 0;
        // reset sets state back to 0, so a new image never keeps a closed or half-drawn trace.
        reset();
        updateCenter();

        // Dots are drawn on this mutable copy, never on the image itself; redrawing the image onto
        // bufferGraphics wipes the trace.
        buffer = Image.createImage(imageWidth2, imageHeight2);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.drawImage(getImage(), 0, 0, 0);
    }

    /**
     * Static, so it returns the last image built by crop in any instance, and null until a crop
     * succeeds.
     */
    public static Image takeResult() {
        return resultImage;
    }

    public final int getSelectionState() {
        return state;
    }

    private void updateCenter() {
        // Centre of the visible part of the image, in view coordinates; handleGameAction adds the
        // scroll offsets when it needs image coordinates.
        cursorX = Math.min(getViewWidth(), getImage().getWidth()) >> 1;
        cursorY = Math.min(getViewHeight(), getImage().getHeight()) >> 1;
    }

    private void addPoint(int x, int y) {
        // Points past the last column or row are dropped without growing the arrays.
        if (x > imageWidth2 - 1 || y > imageHeight2 - 1) {
            return;
        }
        // Growing all three arrays together keeps their indices aligned.
        if (pointCount >= pointX.length) {
            int[] copy = pointX;
            pointX = new int[copy.length + 100];
            System.arraycopy(copy, 0, pointX, 0, copy.length);
            copy = pointY;
            pointY = new int[copy.length + 100];
            System.arraycopy(copy, 0, pointY, 0, copy.length);
            copy = pointColors;
            pointColors = new int[copy.length + 100];
            System.arraycopy(copy, 0, pointColors, 0, copy.length);
        }
        // compute inverted (complementary) color and double its brightness
        int pixel = pixels[y * imageWidth2 + x];
        int color = 0;
        for (int channel = 0; channel < 3; channel++) {
            // Each channel becomes (255 - value) * 2 in its own byte; for example a blue value of
            // 200 gives 55, which is doubled to 110.
            color += (255 - (pixel >> (channel << 3) & 255) << 1) << (channel << 3);
        }
        pointColors[pointCount] = color;

        pointX[pointCount] = x;
        pointY[pointCount] = y;
        bufferGraphics.setColor(pointColors[pointCount]);
        // A 2x2 dot, so a one-pixel trace can still be seen.
        bufferGraphics.fillRect(pointX[pointCount], pointY[pointCount], 2, 2);
        pointCount++;
    }

    private boolean isOnStart() {
        // True when the cursor is inside the 5x5 box (hitRadius 2) around the first point;
        // pointX[0] must hold a point.
        if (pointX[0] - hitRadius <= cursorX && pointX[0] + hitRadius >= cursorX &&
            pointY[0] + hitRadius >= cursorY && pointY[0] - hitRadius <= cursorY) {
            return true;
        }
        return false;
    }

    protected final void paintContent(Graphics g) {
        g.drawImage(buffer, 0, 0, 0);
        // Once the trace is closed the cursor is hidden and only the buffer is shown.
        if (state != 2) {
            if (state == 1) {
                ImageScaler.drawSelectedCursor(g, cursorX, cursorY);
            } else {
                ImageScaler.drawCursor(g, cursorX, cursorY);
            }
            if (state == 1 && isOnStart()) {
                g.setColor(0xFFFFFF);
                // A white ring inside a black one, so the close-here marker shows on both light
                // and dark pixels.
                g.drawArc(cursorX - 4, cursorY - 4, 8, 8, 0, 360);
                g.setColor(0);
                g.drawArc(cursorX - 5, cursorY - 5, 10, 10, 0, 360);
            }
        }
    }

    public final void reset() {
        state = 0;
        resetKeyRepeat();
    }

    protected final boolean handleDrag(int x, int y) {
        if (x > imageWidth2 - 1 || y > imageHeight2 - 1) {
            return false;
        }
        // Pointer coordinates are relative to the view; adding the scroll turns them into image
        // coordinates.
        cursorX = x + getHScroll();
        cursorY = y + getVScroll();

        // A trace starts on its own first point, so it can only be closed after the cursor has
        // left the start box once.
        if (!moved && !isOnStart()) {
            moved = true;
        }
        if (state == 1 && isOnStart() && moved) {
            state = 2; // closed the selection
        } else if (state == 1) {
            int targetX = cursorX;
            int targetY = cursorY;
            if (targetX <= imageWidth2 - 1 && targetY <= imageHeight2 - 1) {
                int currentX = pointX[pointCount - 1];
                int currentY = pointY[pointCount - 1];
                if (targetX != currentX || targetY != currentY) { // move to target point in small steps to fill gaps
                    // A jump of more than one pixel is filled horizontally first, then vertically:
                    // going from (10,10) to (13,12) adds (11,10), (12,10), (13,10), (13,11) and
                    // (13,12).
                    if (Math.abs(targetX - currentX) > 1 || Math.abs(targetY - currentY) > 1) {
                        do { // horizontal move
                            if (currentX < targetX) {
                                currentX++;
                            } else if (currentX > targetX) {
                                currentX--;
                            }
                            addPoint(currentX, currentY);
                        } while (targetX != currentX);
                        do { // vertical move
                            if (currentY < targetY) {
                                currentY++;
                            } else if (currentY > targetY) {
                                currentY--;
                            }
                            addPoint(currentX, currentY);
                        } while (targetY != currentY);
                    } else {
                        addPoint(targetX, targetY);
                    }
                }
            }
        }
        // The base class still gets the drag, for example to scroll.
        return super.handleDrag(x, y);
    }

    protected final boolean handleClick(int x, int y) {
        if (x > imageWidth2 - 1 || y > imageHeight2 - 1) {
            return false;
        }
        cursorX = x + getHScroll();
        cursorY = y + getVScroll();

        // A tap on the start point closes the trace; a tap anywhere else before closing discards
        // the trace and repaints the clean image.
        if (state == 1 && isOnStart()) {
            state = 2;
        } else if (state != 2) {
            pointCount = 0;
            state = 0;
            bufferGraphics.drawImage(getImage(), 0, 0, 0);
        }
        return true;
    }

    protected final boolean handlePress(int x, int y) {
        if (x > imageWidth2 - 1 || y > imageHeight2 - 1) {
            return false;
        }
        moved = false;
        cursorX = x + getHScroll();
        cursorY = y + getVScroll();

        if (state == 1 && isOnStart()) {
            state = 2;
        } else {
            // Pressing away from the start point always begins a fresh trace, and the press point
            // becomes pointX[0].
            pointCount = 0; // start a new selection, clear old one
            bufferGraphics.drawImage(getImage(), 0, 0, 0);
            state = 1;
            addPoint(cursorX, cursorY);
        }
        return true;
    }

    protected final boolean handleGameAction(int action, int keyCode) {
        // While closed, FIRE starts over and every other action goes to the base class, such as
        // scrolling.
        if (state == 2) {
            if (action == Canvas.FIRE) {
                pointCount = 0;
                state = 0; // reset selection
                updateCenter();
                // updateCenter gives view coordinates, so adding the scroll puts the cursor at the
                // centre of what is on screen.
                cursorX += getHScroll(); // restore cursor to center after reset
                cursorY += getVScroll();
                bufferGraphics.drawImage(getImage(), 0, 0, 0);
            } else {
                super.handleGameAction(action, keyCode);
            }
            return true;
        }

        int cursorXBefore = cursorX;
        int cursorYBefore = cursorY;
        // Keys 1, 3, 7 and 9 move diagonally, and keys 2, 4, 6 and 8 act as arrows. While drawing,
        // each step is a single pixel so the recorded border has no gaps.
        int moveStep = 1;
        // Steps are one pixel while drawing so consecutive points touch; while idle, steps of four
        // make positioning faster.
        if (state == 0) { // not selecting yet: move 4x faster
            moveStep = 4;
        }

        // diagonal moves based on key codes
        if (keyCode == Canvas.KEY_NUM1 && cursorX > 0 && cursorY > 0) { // upper-left
            cursorY -= moveStep;
            cursorX -= moveStep;
        }
        if (keyCode == Canvas.KEY_NUM3 && cursorX < imageWidth2 - 1 && cursorY > 0) { // upper-right
            cursorY -= moveStep;
            cursorX += moveStep;
        }
        if (keyCode == Canvas.KEY_NUM7 && cursorX > 0 && cursorY < imageHeight2 - 1) { // lower-left
            cursorX -= moveStep;
            cursorY += moveStep;
        }
        if (keyCode == Canvas.KEY_NUM9 && cursorX < imageWidth2 - 1 && cursorY < imageHeight2 - 1) { // lower-right
            cursorX += moveStep;
            cursorY += moveStep;
        }

        // cardinal moves based on game actions or key codes
        if ((action == Canvas.UP || keyCode == Canvas.KEY_NUM2) && cursorY > 0) {
            cursorY -= moveStep;
        } else if ((action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) && cursorY < imageHeight2 - 1) {
            cursorY += moveStep;
        } else if ((action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && cursorX > 0) {
            cursorX -= moveStep;
        } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            if (cursorX < imageWidth2 - 1) {
                cursorX += moveStep;
            }
        }

        // A step of four can pass the edge even when the guards above allowed it, so the cursor is
        // clamped back into the image here.
        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorY < 0) {
            cursorY = 0;
        }
        if (cursorX > imageWidth2 - 1) {
            cursorX = imageWidth2 - 1;
        }
        if (cursorY > imageHeight2 - 1) {
            cursorY = imageHeight2 - 1;
        }

        // The point is recorded after clamping, so it always lies inside the image.
        if ((cursorXBefore != cursorX || cursorYBefore != cursorY) && state == 1) {
            addPoint(cursorX, cursorY);
        }

        if (state == 1 && !moved && !isOnStart()) {
            moved = true;
        }
        // Reaching the start box by key after leaving it closes the trace without a FIRE press.
        if (state == 1 && moved && isOnStart()) {
            state = 2;
        }

        // FIRE starts a trace from idle, closes it on the start point, and otherwise throws the
        // trace away.
        if (action == Canvas.FIRE) {
            if (state == 0) {
                state = 1;
                addPoint(cursorX, cursorY);
                moved = false;
            } else if (state == 1 && isOnStart()) {
                state = 2;
                moved = false;
            } else if (state == 1) {
                pointCount = 0;
                state = 0;
                moved = false;
                bufferGraphics.drawImage(getImage(), 0, 0, 0);
            }
        }

        // scroll the view if cursor moved beyond visible area
        int scrollMargin = getImageHeight() > getViewHeight() ? 7 : 0;
        if ((cursorX <= getHScroll() && action == Canvas.LEFT) ||
            (cursorX >= getHScroll() + getViewWidth() - scrollMargin && action == Canvas.RIGHT) ||
            (cursorY <= getVScroll() && action == Canvas.UP) ||
            (cursorY >= getVScroll() + getViewHeight() && action == Canvas.DOWN)) {
            super.handleGameAction(action, keyCode);
        }
        return true;
    }

    public final void confirmSelection() {
        // Fills the gap from the last point back to the first, using the same
        // horizontal-then-vertical steps.
        connectTo(pointX[0], pointY[0]);
    }

    private void connectTo(int targetX, int targetY) {
        // Needs at least one recorded point; the do-while loops always add at least one point per
        // axis.
        int currentX = pointX[pointCount - 1];
        int currentY = pointY[pointCount - 1];
        if (currentX == targetX && currentY == targetY) {
            return;
        }

        // move horizontally first, then vertically, filling each pixel
        do {
            if (currentX < targetX) {
                currentX++;
            } else if (currentX > targetX) {
                currentX--;
            }
            addPoint(currentX, currentY);
        } while (targetX != currentX);

        do {
            if (currentY < targetY) {
                currentY++;
            } else if (currentY > targetY) {
                currentY--;
            }
            addPoint(currentX, currentY);
        } while (targetY != currentY);
    }

    public final boolean crop() {
        connectTo(pointX[0], pointY[0]); // close selection to start point
        // Fewer than six points, counted after closing, can't enclose any pixel, so a warning is
        // shown and no image is made.
        if (pointCount < 6) {
            SynotoMidlet.showWarning("Invalid Selection.");
            return false;
        }

        minX = minOf(pointX); // bounding box of the selection polygon
        minY = minOf(pointY);
        // The border itself is left out: points spanning x 10 to 20 give minX 10 and a width of 9,
        // covering columns 11 to 19.
        cropWidth = maxOf(pointX) - minX - 1;
        cropHeight = maxOf(pointY) - minY - 1;

        if (cropWidth < 1 || cropHeight < 1) {
            SynotoMidlet.showWarning("Invalid Selection.");
            return false;
        }

        int[] cropped = new int[cropWidth * cropHeight];
        for (int row = 0; row < cropHeight; row++) {
            // Source is image pixel (minX + 1, minY + 1 + row). boxPixels is indexed in crop space
            // as row * cropWidth + col, and pixels keeps the whole image for the next trace.
            int srcIndex = ((minY + 1 + row) * imageWidth2) + (minX + 1);
            // Copies the inside of the bounding box row by row, one cropWidth run per image row.
            System.arraycopy(pixels, srcIndex, cropped, (row * cropWidth), cropWidth);
        }
        boxPixels = cropped;
        System.gc();

        // A zero entry is fully transparent black in the result and also marks a pixel as not yet
        // filled.
        cropPixels = new int[cropWidth * cropHeight];
        // One flag per point. Every findSeed call marks its start point, so the loop below
        // ends.
        visited = new boolean[pointCount];
        // Border grid the size of the whole image, so findNeighbor can walk in image coordinates.
        selected = new boolean[imageHeight2][imageWidth2];

        for (int i = 0; i < pointCount; i++) {
            selected[pointY[i]][pointX[i]] = true;
        }

        // Each pass takes the first point not yet used as a seed source; a seed, when found, fills
        // one column between border pixels.
        while (true) {
            int startIdx = -1;
            for (int i = 0; i < visited.length; i++) {
                if (!visited[i]) {
                    startIdx = i;
                    break;
                }
            }
            if (startIdx == -1) {
                break;
            }

            // With DOWN, findSeed looks upward, so halfSpan is never positive and no seed comes of
            // it; the UP call, which looks downward, is the one that can produce a seed.
            findSeed(startIdx, Canvas.DOWN);
            if (seed.x == -1) {
                findSeed(startIdx, Canvas.UP);
                if (seed.x == -1) {
                    continue;
                }
            }
            fillRegion(seed.x, seed.y);
        }

        // find enclosed holes within the selection and fill them
        for (int row = 0; row < cropHeight; row++) {
            for (int col = 0; col < cropWidth; col++) {
                if (cropPixels[(row * cropWidth) + col] == 0) {
                    int currentX = col + minX + 1;
                    int currentY = row + minY + 1;
                    boolean enclosed = true; // assume enclosed, verify all directions

                    for (int d = 0; d < DIRECTIONS.length; d++) {
                        if (findNeighbor(currentX, currentY, DIRECTIONS[d]) == -1) {
                            enclosed = false;
                            break;
                        }
                    }
                    if (enclosed) {
                        fillRegion(col + minX + 1, row + minY + 1);
                    }
                }
            }
        }

        // With alpha processing on, the zero entries stay transparent around the cut-out.
        resultImage = Image.createRGBImage(cropPixels, cropWidth, cropHeight, true);
        return true;
    }

    /**
     * Fills column x from row y upward and downward until each side hits a border pixel or the
     * image edge, copying from boxPixels in crop-space indices.
     */
    private void fillRegion(int x, int y) {
        int downY = y;
        int upY = y;
        boolean upStopped = false;
        boolean downStopped = false;
        int col = x - minX - 1;

        do {
            int upRow = upY - minY - 1;
            int downRow = downY - minY - 1;

            // The start pixel is written by both sides; the two stop flags are separate, so one
            // side can go on after the other has stopped.
            if (!upStopped && upY >= 0 && !selected[upY][x]) {
                int idx = (upRow * cropWidth) + col;
                cropPixels[idx] = boxPixels[idx];
                upY--;
            } else {
                upStopped = true;
            }

            if (!downStopped && downY < imageHeight2 && !selected[downY][x]) {
                int idx = (downRow * cropWidth) + col;
                cropPixels[idx] = boxPixels[idx];
                downY++;
            } else {
                downStopped = true;
            }

        } while (!upStopped || !downStopped);
    }

    // Searches from the given border point against the given direction for the facing border
    // point; if the midpoint between them has border points to its left and right, it is
    // stored in seed as the fill seed (otherwise it stays at -1, -1).
    private void findSeed(int index, int direction) {
        seed.x = -1;
        seed.y = -1;
        int opposite;
        if (direction == Canvas.UP) {
            if ((opposite = findNeighbor(pointX[index], pointY[index], Canvas.DOWN)) == -1) {
                visited[index] = true;
                return;
            }
        } else if ((opposite = findNeighbor(pointX[index], pointY[index], Canvas.UP)) == -1) {
            visited[index] = true;
            return;
        }
        visited[index] = true;
        int halfSpan;
        // Half the vertical gap to the facing point: index at y 10 and opposite at y 30 give
        // halfSpan 10 and midY 20.
        if ((halfSpan = pointY[opposite] - pointY[index] >> 1) <= 0) {
            return;
        }
        int midY = halfSpan + pointY[index];
        int right;
        if ((right = findNeighbor(pointX[index], midY, Canvas.RIGHT)) == -1) {
            return;
        }
        int left;
        if ((left = findNeighbor(pointX[index], midY, Canvas.LEFT)) == -1) {
            return;
        }
        seed.x = pointX[index];
        seed.y = midY;
        // The facing, left and right points are used up as well, so they don't seed the same
        // region again.
        visited[opposite] = true;
        visited[left] = true;
        visited[right] = true;
    }

    /**
     * Walks pixel by pixel from (x, y), not counting the start, to the first border pixel, and
     * returns that point's index or -1 if the image edge comes first.
     */
    private int findNeighbor(int x, int y, int dir) {
        int nx = x;
        int ny = y;
        do {
            switch (dir) {
                case Canvas.UP:    ny--; break;
                case Canvas.LEFT:  nx--; break;
                case Canvas.RIGHT: nx++; break;
                case Canvas.DOWN:  ny++; break;
                default: break;
            }
            if (ny >= imageHeight2 || nx >= imageWidth2 || ny < 0 || nx < 0) {
                return -1;
            }
        } while (!selected[ny][nx]);

        // A linear search that returns the first index recorded at that pixel.
        for (int idx = 0; idx < pointCount; idx++) {
            if (pointX[idx] == nx && pointY[idx] == ny) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Only the first pointCount entries count; arr[0] must be a recorded point.
     */
    private int minOf(int[] arr) {
        int min = arr[0];
        for (int i = 1; i < pointCount; i++) {
            if (min > arr[i]) {
                min = arr[i];
            }
        }
        return min;
    }

    private int maxOf(int[] arr) {
        int max = arr[0];
        for (int i = 1; i < pointCount; i++) {
            if (max < arr[i]) {
                max = arr[i];
            }
        }
        return max;
    }

    /**
     * After release the canvas needs setImage again before any drawing, handler call or crop.
     */
    public final void release() {
        pixels = null;
        boxPixels = null;
        visited = null;
        selected = null;
        cropPixels = null;
        pointColors = null;
        pointX = null;
        pointY = null;
        buffer = null;
        pointCount = 0;
    }

    private int state = 0; // 0 idle, 1 drawing the selection, 2 selection closed
    /**
     * Half the side of the square around the first point that counts as being on the start point.
     */
    private static int hitRadius = 2;
    private int cursorX;
    private int cursorY;
    private int[] pointX;
    private int[] pointY;
    private int pointCount = 0;
    private Graphics bufferGraphics; // graphics context for drawing onto the buffer
    /**
     * Becomes true once the cursor leaves the start box; closing needs it, and each new press or
     * FIRE start clears it.
     */
    private boolean moved = false;
    /**
     * Output of findSeed; (-1, -1) means no seed was found.
     */
    private Point seed = new Point(this, -1, -1);

    /**
     * Shared by all instances and kept after release.
     */
    static private Image resultImage;
}
