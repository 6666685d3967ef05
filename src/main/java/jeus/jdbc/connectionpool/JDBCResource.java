/*
 * Wraps a JeusConnectionImpl as a managed resource that can be closed for its owner. close does
 * nothing when the connection is already closed; otherwise it logs, rolls back first if asked to,
 * and then closes. toString joins the connection text with its recorded creation trace, if any.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;
import java.util.logging.Level;

import jeus.jdbc.common.JeusConnectionImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.trace.JeusManagedResource;

public class JDBCResource implements JeusManagedResource {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

	private final JeusConnectionImpl connection;
	/**
	 * Starts false, so close does no rollback unless setShouldRollbackAutomatically(true) was
	 * called first.
	 */
	private boolean shouldRollbackAutomatically;
	private int actionOnLeak;

	public JDBCResource(final JeusConnectionImpl con, final int actionOnLeak) {
		this.connection = con;
		this.actionOnLeak = actionOnLeak;
	}

	public void close() throws SQLException {
		if (!connection.isClosed()) {
			if (logger.isLoggable(JeusMessage_Server1._410_LEVEL)) {
				logger.log(JeusMessage_Server1._410_LEVEL, JeusMessage_Server1._410, connection.toString());
			}
			
			if (shouldRollbackAutomatically) {
				// Any Throwable from rollback is logged at INFO and swallowed, so the connection
				// below is still closed.
				try {
					if (logger.isLoggable(Level.INFO)) {
					    logger.log(Level.INFO, JeusMessage_JDBC._364, connection);
					}
					connection.rollback();
				} catch (final Throwable th) {
				    if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, JeusMessage_JDBC._365, th);
				    }
				}
			}
			
			connection.close();
		}
	}

	public String toString() {
		StringBuffer strBuffer = new StringBuffer(256);
		strBuffer.append(connection.toString());
		
		final Throwable trace = connection.getConnectionTrace();
		// The trace is appended only when the connection recorded one; otherwise just the
		// connection text is returned.
		if (trace != null) {
			strBuffer.append(ConnectionPoolImpl.getConnectionTraceAsString(trace));
		}
		return strBuffer.toString();

	}

	public void setShouldRollbackAutomatically(final boolean shouldRollback) {
		this.shouldRollbackAutomatically = shouldRollback;
	}

	public int getActionOnLeak() {
		return actionOnLeak;
	}
}
