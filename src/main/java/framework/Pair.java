package framework;

/**
 * Holds the value chosen in a selection.
 */
public final class Pair {

	public String value;
}
