/*
 * Application-side wrapper around an actual handle, tied to one PhysicalConnection. Closing it
 * once removes its trace entry and releases one reference on that connection. toString returns the
 * handle name, which is also the key for its trace entry.
 */
package jeus.connector.pool;

import java.sql.SQLException;

import javax.resource.ResourceException;

import jeus.util.trace.ManagedResource;

public abstract class WrappedConnectionHandle {
	private Object actualHandle;
	private PhysicalConnection phyConn;
	protected boolean isClosed;
	private Throwable connectionTrace;
	private ManagedResource managedResource;
	protected String handleName;

	public WrappedConnectionHandle(Object handle, PhysicalConnection phyConn) {
		this.actualHandle = handle;
		this.phyConn = phyConn;
	}

	public WrappedConnectionHandle() {
	}

	/**
	 * The flag is set before calling the connection, so a repeated close returns early and never
	 * releases twice, even if the first release threw. The trace entry is removed only if a trace
	 * was recorded.
	 */
	public void close() throws SQLException, ResourceException {
		if (isClosed())
			return;

		isClosed = true;
		if (connectionTrace != null) {
			phyConn.unsetConnectionTrace(this);
		}

		phyConn.closeConnectionHandle();
	}

	public boolean isClosed() throws SQLException {
		return isClosed;
	}

	public Object getActualHandle() {
		return actualHandle;
	}

	public void setConnectionTrace(Throwable connectionTrace) {
		this.connectionTrace = connectionTrace;
	}

	public Throwable getConnectionTrace() {
		return connectionTrace;
	}

	public String getConnectionId() {
		return phyConn.getConnectionId();
	}

	protected void setHandleName(String name) {
		this.handleName = name;
	}

	@Override
	public String toString() {
		return handleName;
	}

	public ManagedResource getManagedResource() {
		return managedResource;
	}

	protected void setManagedResource(ManagedResource jdbcResource) {
		managedResource = jdbcResource;
	}

	public PhysicalConnection getPhysicalConnection() {
		return phyConn;
	}
}
