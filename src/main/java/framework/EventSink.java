/*
 * Receives an integer event type, the sending object and optional data.
 */
package framework;

public interface EventSink {
	
	void onEvent(int eventType, Object source, Object data);
	
}
