/*
 * Wraps a TickListener and an int tag in a TimerTask, so one-shot and repeating callbacks run on a
 * single shared static Timer. Each run passes back the tag given when the task was scheduled.
 */
package framework;

import java.util.Timer;
import java.util.TimerTask;

public final class ScheduledTicker extends TimerTask {

	public ScheduledTicker(TickListener cb, int tag) {
		callback = cb;
		callbackId = tag;
	}

	public final void run() {
		callback.onTick(callbackId);
	}

	public static ScheduledTicker schedule(long delay, TickListener cb,
			int tag) {

		ScheduledTicker task = new ScheduledTicker(cb, tag);

		try {
			if (null == timer) {
				timer = new Timer();
			}

			timer.schedule(task, delay);

		} catch (Exception e) {
			// If scheduling throws, for example because the shared Timer was cancelled, a new
			// Timer replaces it and the task is scheduled once more; a second failure reaches the
			// caller.
			timer = null;
			timer = new Timer();
			timer.schedule(task, delay);
		}

		// The caller can stop the task through TimerTask.cancel.
		return task;
	}

	public static ScheduledTicker scheduleRepeating(long delay, long period,
			TickListener cb, int tag) {
		ScheduledTicker task = new ScheduledTicker(cb, tag);

		try {
			if (null == timer) {
				timer = new Timer();
			}

			timer.schedule(task, delay, period);
		} catch (Exception e) {
			timer = null;
			timer = new Timer();
			timer.schedule(task, delay, period);
		}

		return task;
	}

	private TickListener callback;
	private int callbackId;

	private static Timer timer = new Timer();
}
