/*
 * Callback type whose single method is handed a ScrollableList.
 */
package framework;

public interface ResultListener {
    void onResult(ScrollableList list);
}
