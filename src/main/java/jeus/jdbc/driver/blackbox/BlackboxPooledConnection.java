package jeus.jdbc.driver.blackbox;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A pooled physical connection of BlackboxConnectionPoolDataSource: it hands out BlackboxConnection
 * handles and tells its listeners when a handle is closed or the connection fails.
 */
@Deprecated
public final class BlackboxPooledConnection implements PooledConnection {
	private final Connection physicalConnection;
	/**
	 * Copy-on-write lists, so a listener may add or remove listeners while an event is being
	 * delivered.
	 */
	private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
	private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();
	/**
	 * The last handle given out, replaced only in getConnection under this object's lock.
	 */
	private BlackboxConnection handle;

	public BlackboxPooledConnection(Connection physicalConnection) {
		this.physicalConnection = physicalConnection;
	}

	/**
	 * A new handle; a handle still open is closed first, as only one may be in use.
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (physicalConnection.isClosed())
			throw new SQLException("the physical connection is closed");
		if (handle != null && !handle.isClosed())
			handle.close();
		handle = new BlackboxConnection(physicalConnection, this);
		return handle;
	}

	public void close() throws SQLException {
		// Closes the physical connection at once, without the lock and without telling listeners.
		physicalConnection.close();
	}

	/**
	 * Called by a handle when the application closes it.
	 */
	void innerClosed() {
		ConnectionEvent event = new ConnectionEvent(this);
		for (ConnectionEventListener l : listeners)
			l.connectionClosed(event);
	}

	/**
	 * Called by a handle when the physical connection failed and must not be reused.
	 */
	void innerErrorOccurred() {
		// Listeners get a new generic SQLException, not the driver's original exception.
		ConnectionEvent event = new ConnectionEvent(this, new SQLException("physical connection error"));
		for (ConnectionEventListener l : listeners)
			l.connectionErrorOccurred(event);
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		listeners.remove(listener);
	}

	public void addStatementEventListener(StatementEventListener listener) {
		statementListeners.add(listener);
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		statementListeners.remove(listener);
	}
}
