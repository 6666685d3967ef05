/*
 * Presents a pooled physical connection as an XAConnection. The XAResource comes from the driver
 * XAConnection held by the physical connection, getConnection returns the physical connection's
 * handle, and close destroys the physical connection. Listener registration does nothing, so
 * listeners receive no events.
 */
package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import jeus.jdbc.connectionpool.JDBCPhysicalConnection;

public class JeusRawXAConnection implements XAConnection {

	private JDBCPhysicalConnection phyConn;

	private XAConnection actualXAConn;

	public JeusRawXAConnection(JDBCPhysicalConnection phyConn) {
		this.phyConn = phyConn;
		// The cast throws ClassCastException if the physical connection does not hold a driver
		// XAConnection.
		this.actualXAConn = (XAConnection) phyConn.getActualPhysicalConnection();
	}
	
	public XAResource getXAResource() throws SQLException {
		return actualXAConn.getXAResource();
	}

	public Connection getConnection() throws SQLException {
		return phyConn.getHandle();
	}

	public void close() throws SQLException {
		phyConn.destroy();
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
	}

	public void addStatementEventListener(StatementEventListener listener) {
	}

	public void removeStatementEventListener(StatementEventListener listener) {
	}

	public boolean isRawConnection() {
		return phyConn.isRawConnection();
	}
	
	/** Returns the physical connection this XAConnection delegates to. */
    public JDBCPhysicalConnection getDelegated() {
		return phyConn;
	}
}
