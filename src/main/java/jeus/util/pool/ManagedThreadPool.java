package jeus.util.pool;

import java.util.concurrent.ExecutorService;

/**
 * A named thread pool of the server that runs Works.
 */
public interface ManagedThreadPool extends ExecutorService {
	String getName();

	WorkItem schedule(Work work);

	/**
	 * workListener may be null; the work then runs with no events told.
	 */
	WorkItem schedule(Work work, WorkListener workListener);
}
