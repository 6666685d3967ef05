/*
 * Wraps one resource adapter ManagedConnection as a pooled physical connection and passes most SPI
 * calls through to it. A handle comes either from a handle prepared in advance or from a fresh
 * getConnection call. Both use the subject and request info of the connection's group, and the
 * reference count goes up either way. The event listener is created on first use and removed in
 * cleanup. The local transaction is fetched once and cached. Each getXAResource call wraps the
 * adapter's XAResource in a new recovery-aware resource.
 */
package jeus.connector.pool.specific;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.LocalTransactionException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.transaction.TransactionImpl;
import jeus.transaction.logging.OutboundConnectorXAResourceFactory;
import jeus.transaction.resources.JeusXAResource;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

/**
 * 
 * This is core class of server-side connector, which wraps the
 * {@code ManagedConnection} of resource adapter. If specific connection handle
 * is returned by calling method {@code getConnection} of
 * {@code ManagedConnection} object, events on it can not be detected by the
 * pool. So the notification mechanism must be added. For this purpose,
 * {@code ManagedConnection} hosts the {@code ConnectionEventListener} instance
 * which observes events of the connection handles.
 * <p>
 * A connection handle is created from the subject and request info of this
 * physical connection. It can be created in advance by
 * {@code prepareConnectionHandle}, or at the time of the {@code getHandle}
 * call.
 * 
 */
public class JCAPhysicalConnection extends PhysicalConnection {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");
	private ManagedConnectionPool pool;
	private ManagedConnection actualManagedConn;
	/**
	 * A handle made ahead of time. getHandle uses it once and then clears it, and cleanup drops
	 * it.
	 */
	private Object preparedActualHandle;
	private final String fullName;

	private volatile LocalTransaction localTransaction;
	/**
	 * Created and registered with the managed connection on the first
	 * prepareConnectionEventListener call, and removed again in cleanup.
	 */
	private volatile ConnectorConnectionEventListener eventListener;

	public JCAPhysicalConnection(ManagedConnectionPool pool, PhysicalConnectionGroupInfo physicalConnectionGroupInfo,
			Object actualCon, boolean isDisposable, String id) throws ResourceException {
		super(pool, isDisposable, physicalConnectionGroupInfo);
		this.pool = pool;
		// The id is the pool id and the creation id joined with "-": pool "cp1" with id "3" gives
		// "cp1-3". The info is added to the pool before the managed connection is cast.
		String fullId = pool.getPoolInfo().getConnectionPoolId() + "-" + id;
		phyConnInfo = new PhysicalConnectionInfo(this, fullId, false, 0, System.currentTimeMillis(), NEWLY_CREATED_CONNECTION, isDisposable);
		pool.addPhysicalConnectionInfo(phyConnInfo);
		try {
			// If the cast fails, the ClassCastException becomes a ResourceException carrying the
			// offending object.
			actualManagedConn = (ManagedConnection) actualCon;
		} catch (Exception e) {
			throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1538,
			        actualCon), e);
		}
		// Built once from the connection id and the adapter object, and returned by toString.
		fullName = "ConnectorPhysicalConnection[ID=" + phyConnInfo.getConnectionId() + ",actual="
		        + actualManagedConn + "]";
	}

	@Override
	public Object getHandle() throws SQLException, ResourceException {
		Object actualHandle;
		// A prepared handle is handed out only once. Clearing it means the next call asks the
		// managed connection for a new handle.
		if (preparedActualHandle != null) {
			actualHandle = preparedActualHandle;
			preparedActualHandle = null;
		} else {
			actualHandle = getConnection(getSubject(), getConnectionRequestInfo());
		}
		incrementReferenceCount();
		return actualHandle;
	}

    /**
     * Left empty because handles are returned straight from getHandle and never stored here.
     */
    @Override
	protected void setActualHandle(Object actualHandle) {
	}
	
    @Override
	public Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException {
		// Each null argument falls back to the group's own subject or request info, and each
		// non-null argument takes precedence.
		Subject subjectLocal = getSubject();
		ConnectionRequestInfo cxRequestInfoLocal =
		        getConnectionRequestInfo();
		if (subject != null) {
			subjectLocal = subject;
		}
		if (cxRequestInfo != null) {
			cxRequestInfoLocal = cxRequestInfo;
		}
		return actualManagedConn.getConnection(subjectLocal, cxRequestInfoLocal);
	}

    @Override
	public void associateConnection(Object connection) throws ResourceException {
		actualManagedConn.associateConnection(connection);
	}

	public void enlistLocalTransaction(TransactionImpl tx) throws ResourceException {
		LocalTransaction actualLocalTransaction = getLocalTransaction();
		// An adapter that returns no LocalTransaction cannot take part in local transaction
		// demarcation, so this is reported as an internal server error.
		if (actualLocalTransaction == null)
			throw new ApplicationServerInternalException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1539));

		ConnectorLocalTxResource localDemarcator = new ConnectorLocalTxResource(this, actualLocalTransaction);
		try {
			tx.enlistLocalXAResource(localDemarcator);
		} catch (Throwable th) {
			String msg = JeusMessageBundles.getMessage(JeusMessage_JCA0._1498, this);
			logger.log(JeusMessage_JCA0._1498_LEVEL, msg, th);
			// Any failure while enlisting is logged first. A LocalTransactionException is rethrown
			// as it is, and anything else is wrapped in a new one.
			if (th instanceof LocalTransactionException)
				throw (LocalTransactionException) th;
			throw new LocalTransactionException(msg, th);
		}
	}

	@Override
	protected void destroyPhysicalConnectionForcibly() {
		// The pool destroys the connection directly only when changeToIdle() returns true.
		// Otherwise nothing happens here.
		if (changeToIdle())
			pool.destroyConnectionDirectly(this);
	}

	@Override
	public void destroy() {
        try {
    		// Errors from the adapter's destroy are logged. The finally block still runs the
    		// inherited destroy, and any error from that is swallowed.
    		actualManagedConn.destroy();
        } catch (Throwable t) {
		    logger.log(JeusMessage_JCA1._1506_LEVEL, JeusMessage_JCA1._1506, this, t);
		} finally {
            try {
                super.destroy();
            } catch (Throwable t) {
                // ignore
            }
		}
	}

	public void prepareConnectionHandle() throws ResourceException {
		// Does nothing while an unused prepared handle exists, so calling it twice creates only
		// one handle.
		if (preparedActualHandle == null) {
			preparedActualHandle = getConnection(getSubject(), getConnectionRequestInfo());
		}
	}

	public void prepareConnectionEventListener(JCAConnectionHandle wrappedHandle) {
		// The listener is registered with the managed connection only once. Every later wrapped
		// handle is just added to that same listener.
		if (eventListener == null) { // first prepare
			this.eventListener = new ConnectorConnectionEventListener(this);
			this.actualManagedConn.addConnectionEventListener(eventListener);
		}
		this.eventListener.addHandle(wrappedHandle);
	}

	@Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
	    actualManagedConn.addConnectionEventListener(listener);
	}
	
	@Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        actualManagedConn.removeConnectionEventListener(listener);
    }
	
	@Override
    public ManagedConnection getActualPhysicalConnection() {
        return actualManagedConn;
    }
	
	@Override
	public LocalTransaction getLocalTransaction() throws ResourceException {
		// Fetched from the adapter on the first call and reused after that.
		if (this.localTransaction == null) {
			this.localTransaction = this.actualManagedConn.getLocalTransaction();
		}
		return this.localTransaction;
	}

	@Override
	public XAResource getXAResource() throws ResourceException {
		// Each call builds a new wrapper whose recovery factory uses the pool's XA recovery
		// reference.
		OutboundConnectorXAResourceFactory xaResourceFactory = new OutboundConnectorXAResourceFactory(pool.getXARecoveryReference());
		JeusXAResource jeusXAResource = new ConnectorXAResource(this, this.actualManagedConn.getXAResource());
		jeusXAResource.setXAResourceFactory(xaResourceFactory);
		return jeusXAResource;
	}

	@Override
	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		return this.actualManagedConn.getMetaData();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws ResourceException {
		this.actualManagedConn.setLogWriter(out);
	}

	@Override
	public PrintWriter getLogWriter() throws ResourceException {
		return this.actualManagedConn.getLogWriter();
	}

	public Subject getSubject() {
		// The group info must be a JCAPhysicalConnectionGroupInfo. Any other type makes this cast
		// throw ClassCastException.
		return ((JCAPhysicalConnectionGroupInfo)physicalConnectionGroupInfo).getSubject();
	}

	public ConnectionRequestInfo getConnectionRequestInfo() {
		return ((JCAPhysicalConnectionGroupInfo)physicalConnectionGroupInfo).getConnectionRequestInfo();
	}

	public void cleanup() {
		try {
			if (eventListener != null) {
				// The listener is removed before the other cleanup steps so the old handles'
				// events no longer reach it. A failure is logged and cleanup goes on.
				removeConnectionEventListener(eventListener);
				eventListener = null;
			}
		} catch (Throwable t) {
			logger.log(JeusMessage_JCA0._1403_LEVEL, JeusMessage_JCA0._1403, this, t);
		}
		super.cleanup();
		preparedActualHandle = null;
		try {
			// A ResourceException from the adapter's cleanup is logged rather than thrown, so
			// cleanup itself does not fail.
			actualManagedConn.cleanup();
		} catch (ResourceException e) {
			logger.log(JeusMessage_JCA1._1505_LEVEL, JeusMessage_JCA1._1505, this, e);
		}
	}

	@Override
	public String toString() {
		return fullName;
	}

	@Override
	public ManagedConnectionPool getPhysicalConnectionPool() {
		return this.pool;
	}

	void decrementReferenceCountUnsafely() {
		// The count never goes below zero: at 0 this returns without change, and at 2 it drops to
		// 1.
		if (getReferenceCount() <= 0) {
			return;
		}
		decrementReferenceCountAndGet();
	}

}
