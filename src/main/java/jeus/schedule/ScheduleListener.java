package jeus.schedule;

/**
 * A task run by the {@link Scheduler}. <code>onTime</code> is called each time the task is due.
 */
public interface ScheduleListener {
	/**
	 * Called when the task is due.
	 */
	void onTime();
}
