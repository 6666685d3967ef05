package jeus.schedule;

/**
 * A task that works out its own run times. The scheduler asks it for the next time after each run.
 */
public interface Schedule extends ScheduleListener {
	/**
	 * Returns the next time this task runs.
	 *
	 * @param currentTime the current time in milliseconds
	 * @return the next run time in milliseconds; zero or less ends the schedule
	 */
	long nextTime(long currentTime);
}
