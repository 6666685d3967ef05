package jeus.util.pool;

/**
 * Told of the steps of a scheduled work.
 */
public interface WorkListener {
	/**
	 * One method for each WorkEvent type: accepted, rejected, started and completed.
	 */
	void workAccepted(WorkEvent event);

	void workRejected(WorkEvent event);

	void workStarted(WorkEvent event);

	void workCompleted(WorkEvent event);
}
