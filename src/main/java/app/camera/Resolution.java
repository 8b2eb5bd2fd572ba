/*
 * Width and height of a sized snapshot encoding, used to order them.
 */
package app.camera;

final class Resolution {
    public int width;
    public int height;

    public Resolution(CameraCanvas owner, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
