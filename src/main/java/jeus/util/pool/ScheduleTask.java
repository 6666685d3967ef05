package jeus.util.pool;

import java.util.concurrent.ScheduledFuture;

/**
 * A task for the ScheduledExecutor that can cancel itself.
 */
public abstract class ScheduleTask implements Runnable {
	private volatile ScheduledFuture<?> future;
	private volatile boolean cancelled;

	void setFuture(ScheduledFuture<?> future) {
		this.future = future;
		// A cancel that came before the future was set takes effect as soon as it is set.
		if (cancelled)
			future.cancel(false);
	}

	/**
	 * Stops the task's further runs; a run under way ends normally.
	 */
	public void cancel() {
		cancelled = true;
		ScheduledFuture<?> f = future;
		if (f != null)
			f.cancel(false);
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
