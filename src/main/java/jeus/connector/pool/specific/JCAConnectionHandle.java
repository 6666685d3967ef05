/*
 * Wraps the adapter's client handle together with its physical connection and attaches a tracked
 * resource that can close the handle from outside. The event listener unregisters that resource
 * when the handle's close event arrives. Closing goes through the client connection when it is a
 * CCI or JDBC connection, so the adapter sees an ordinary close. Any other handle type falls back
 * to closing the wrapper itself.
 */
package jeus.connector.pool.specific;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

import jeus.connector.pool.PhysicalConnectionPool;
import jeus.connector.pool.WrappedConnectionHandle;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.trace.JeusManagedResource;

/**
 *  ConnectionHandle for the JCA connection.
 */
public class JCAConnectionHandle extends WrappedConnectionHandle {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");

	private final JCAPhysicalConnection phyConn;

	public JCAConnectionHandle(Object actualHandle, JCAPhysicalConnection phyConn) {
		super(actualHandle, phyConn);
		this.phyConn = phyConn;
		this.setManagedResource(new ConnectorResource(this));
		// The display name is JCAConnectionHandle@ plus the hex hash code, followed in brackets by
		// the physical connection id and the physical connection's own text.
		handleName = "JCAConnectionHandle@" + Integer.toHexString(this.hashCode())
				+ "[PHY_ID=" + getConnectionId() + ",actual=" + phyConn + "]";
	}

	private class ConnectorResource implements JeusManagedResource {
		private JCAConnectionHandle handle;

		public ConnectorResource(JCAConnectionHandle handle) {
			this.handle = handle;
		}

		public void close() throws Exception {
			// Already-closed handles are skipped, and close exceptions from the CCI or JDBC
			// connection are ignored.
			if (handle.isClosed() == false) {
				Object actualHandle = handle.getActualHandle();

				if (actualHandle instanceof Connection) {
					if (logger.isLoggable(JeusMessage_Server1._410_LEVEL)) { // log
						logger.log(JeusMessage_Server1._410_LEVEL, JeusMessage_Server1._410, "javax.resource.cci.Connection[" + handle + "]");
					}

					Connection cciConn = (Connection) actualHandle;
					try {
						cciConn.close();
					} catch (ResourceException e) {
					}
				} else if (actualHandle instanceof java.sql.Connection) {
					if (logger.isLoggable(JeusMessage_Server1._410_LEVEL)) { // log
						logger.log(JeusMessage_Server1._410_LEVEL, JeusMessage_Server1._410, "java.sql.Connection[" + handle + "]");
					}
					
					java.sql.Connection jdbcCon = (java.sql.Connection)actualHandle;
					try {
						jdbcCon.close();
					} catch (SQLException e) {
					}
				} else {
					logger.log(JeusMessage_JCA0._1423_LEVEL, // logging
							JeusMessage_JCA0._1423, new Object[] { actualHandle, handle });

					handle.close();
				}
			}
		}

		public String toString() {
			StringBuffer strBuffer = new StringBuffer(512);
			strBuffer.append(handle);

			// The recorded connection trace, when present, is appended as text after the handle's
			// name.
			Throwable trace = handle.getConnectionTrace();
			if (trace != null)
				strBuffer.append(PhysicalConnectionPool.getConnectionTraceAsString(trace, 2));
			return strBuffer.toString();
		}

		public int getActionOnLeak() {
			return handle.getPhysicalConnection().getActionOnConnectionLeak();
		}
	}
}
