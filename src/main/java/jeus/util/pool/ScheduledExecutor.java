package jeus.util.pool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The scheduler of the process's periodic and delayed tasks. Times are in milliseconds unless a
 * unit is given. A task that throws goes on with its next run.
 */
public class ScheduledExecutor {
	private static final ScheduledExecutor instance = new ScheduledExecutor();

	private final ScheduledThreadPoolExecutor executor;

	private ScheduledExecutor() {
		ThreadFactory factory = new ThreadPoolThreadFactory("ScheduledExecutor", true);
		// Two daemon threads run every scheduled task, so a task that blocks holds one of only
		// two.
		executor = new ScheduledThreadPoolExecutor(2, factory);
		// Cancelled tasks leave the queue at once rather than at their due time.
		executor.setRemoveOnCancelPolicy(true);
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
	}

	public static ScheduledExecutor getInstance() {
		return instance;
	}

	/**
	 * The JDK ends a periodic task for good once a run throws; catching here keeps later runs
	 * coming.
	 */
	private static Runnable guarded(final Runnable task) {
		return new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					java.util.logging.Logger.getLogger("jeus.threadpool").log(java.util.logging.Level.WARNING, "scheduled task failed: " + task, t);
				}
			}
		};
	}

	private static <T extends ScheduledFuture<?>> T note(Runnable task, T future) {
		if (task instanceof ScheduleTask)
			((ScheduleTask) task).setFuture(future);
		return future;
	}

	public ScheduledFuture<?> schedule(Runnable task, long delay) {
		return schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
		// A negative delay runs the task at once.
		return note(task, executor.schedule(guarded(task), Math.max(delay, 0L), unit));
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay) {
		return scheduleWithFixedDelay(task, initialDelay, delay, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
		// Only the initial delay is clamped; the JDK refuses a delay of 0 or less with
		// IllegalArgumentException.
		return note(task, executor.scheduleWithFixedDelay(guarded(task), Math.max(initialDelay, 0L), delay, unit));
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long period) {
		return scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
		return note(task, executor.scheduleAtFixedRate(guarded(task), Math.max(initialDelay, 0L), period, unit));
	}

	/**
	 * Cancels every scheduled task (at the server's shutdown).
	 */
	public void cancelAll() {
		// Copied first because cancelling removes tasks from the queue; a periodic task running at
		// this moment is not in the queue and is missed.
		for (Runnable r : executor.getQueue().toArray(new Runnable[0])) {
			if (r instanceof java.util.concurrent.Future)
				((java.util.concurrent.Future<?>) r).cancel(false);
		}
		executor.purge();
	}
}
