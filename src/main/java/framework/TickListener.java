/*
 * Callback that ScheduledTicker calls with the tag given when the task was scheduled.
 */
package framework;

public interface TickListener {

	void onTick(int id);
}
