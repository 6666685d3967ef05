/*
 * Runs as pooled work that destroys one connection pool by id through ConnectionPoolManager, then
 * signals a shared CountDownLatch so a caller can wait for the work to finish.
 */
package jeus.jdbc.connectionpool;

import java.util.concurrent.CountDownLatch;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.Work;

/**
 * The <code>JDBCConnectionPoolDestroyer</code> is a {@link jeus.util.pool.Work} to destroy the specified connection pool.
 */
public class JDBCConnectionPoolDestroyer implements Work {

	private static JeusLogger logger = JeusLogger
			.getLogger("jeus.jdbc");

	private final String connectionPoolId;
	private final CountDownLatch waiter;

	public JDBCConnectionPoolDestroyer(String connectionPoolId,
			CountDownLatch waiter) {
		this.connectionPoolId = connectionPoolId;
		this.waiter = waiter;
	}

	public void run() {
		try {
			// Failures are only logged, and the finally block counts the latch down whether
			// destruction succeeded or threw, so a failure still releases one count.
			ConnectionPoolManager.destroyConnectionPool(connectionPoolId);
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_JDBC._388_LEVEL)) {
				logger.log(JeusMessage_JDBC._388_LEVEL, JeusMessage_JDBC._388, connectionPoolId,
						e);
			}
		} finally {
			waiter.countDown();
		}
	}

	public String getName() {
		return "ConnectionPoolDestroyer[" + connectionPoolId + "]";
	}

	public void release() {
		// Counts the latch down without destroying the pool.
		waiter.countDown();
	}
}
