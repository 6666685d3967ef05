package jeus.connector.pool.specific;

import jeus.util.pool.ScheduleTask;

/**
 * This is periodic task for performing connection validation in idle physical
 * connection.
 */
public class JCAPeriodicConnectionValidator extends ScheduleTask {
	private final ManagedConnectionPool connectionPool;

	public JCAPeriodicConnectionValidator(ManagedConnectionPool pool) {
		this.connectionPool = pool;
	}

	/**
	 * Every Throwable is swallowed so that one failed validation pass cannot break the scheduled
	 * task.
	 */
	public void run() {
		try {
			connectionPool.validateIdlePhysicalConnections();
		} catch (Throwable t) {
			// ignore
		}
	}
}
