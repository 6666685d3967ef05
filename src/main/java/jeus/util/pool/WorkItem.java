package jeus.util.pool;

/**
 * The handle of a scheduled work.
 */
public interface WorkItem {
	/**
	 * Takes the work off the queue if it has not started, else releases it.
	 */
	void cancel();

	/**
	 * Waits until the work has ended.
	 *
	 * @throws WorkException when the work failed, or was cancelled or rejected
	 */
	void getResult() throws WorkException;
}
