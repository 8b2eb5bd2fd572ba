package framework;

/**
 * A mutable pixel position.
 */
public final class Point {

	public int x;
	public int y;

	public Point(Object owner, int x, int y) {
		this.x = x;
		this.y = y;
	}
}
