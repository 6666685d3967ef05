/*
 * Base class for a pooled managed connection. It counts open handles and, when the count drops to
 * zero, either resets or closes the actual handle and gives the connection back to its pool. When
 * handleClosable is false, closing only lowers the count, and
 * closeConnectionHandleAfterTxCompletion does the real close later. Transaction state, meaning the
 * enlisted XA resource wrapper and the associated transaction id, is kept here and reset by
 * cleanup. Subclasses supply the actual handle, the XA resource and local-transaction enlistment.
 */
package jeus.connector.pool;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import jeus.transaction.GTID;
import jeus.transaction.JeusLocalTransaction;
import jeus.transaction.TMCommonService;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TxHelper;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_ConnectionPool;
import jeus.util.message.JeusMessage_JCA0;

public abstract class PhysicalConnection implements ManagedConnection, JeusLocalTransaction {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool");
	private static final JeusLogger txLogger = JeusLogger.getLogger("jeus.connectionpool.transaction");
	public static final int NEWLY_CREATED_CONNECTION = -1;
	/**
	 * Fetched once when the class loads; cleanup uses it to find the transaction bound to the
	 * calling thread.
	 */
	private static TransactionManager txManager = TxHelper.getTransactionManager();

	protected PhysicalConnectionPool phyConnectionPool;
	protected PhysicalConnectionInfo phyConnInfo;

	/**
	 * Number of handles currently open on this connection; innerCloseConnectionHandle forces it
	 * back to zero.
	 */
	private final AtomicInteger referenceCount = new AtomicInteger(0);
	protected final AtomicBoolean isShared = new AtomicBoolean(false);
	/**
	 * When false, closeConnectionHandle only lowers the count and closeConnectionHandleForcibly
	 * throws instead of closing.
	 */
	private boolean handleClosable = true;
	/**
	 * When true, a final close restores auto-commit and keeps the actual handle instead of closing
	 * and clearing it.
	 */
	private boolean reuseConnectionHandle;
	private boolean isDisposable;
	private volatile boolean shouldForciblyClosed;
	private volatile AtomicBoolean closed = new AtomicBoolean(false);
	/**
	 * Raw connections are neither reported to the pool on close errors nor handed back through
	 * connectionClosed.
	 */
	private boolean isRawConnection;
	private XAResourceWrapper xaResourceWrapper;
	/**
	 * Set only when the reference count goes from zero to one; a final close adds the elapsed use
	 * time to pool statistics.
	 */
	private long startToUseTime;
	private boolean useForValidationOnly;
	private boolean isAssociatedWithTx;
	/**
	 * Used in the error raised by closeConnectionHandleForcibly and checked by
	 * checkAssociatedTxStatus.
	 */
	private GTID associatedTxId;
	private WrappedConnectionHandle wrappedHandleForTrace;
	private long lastValidTime;
	protected PhysicalConnectionGroupInfo physicalConnectionGroupInfo;


	public PhysicalConnection() {
	}

	public PhysicalConnection(PhysicalConnectionPool pool, boolean isDisposable,
			PhysicalConnectionGroupInfo physicalConnectionGroupInfo) {
		this.phyConnectionPool = pool;
		this.isDisposable = isDisposable;
		this.physicalConnectionGroupInfo = physicalConnectionGroupInfo;
	}

	protected void setPooledConnectionInfo(PhysicalConnectionInfo phyConnInfo) {
		this.phyConnInfo = phyConnInfo;
	}

	public abstract Object getHandle() throws SQLException, ResourceException;

	public void setWrappedHandleForTrace(WrappedConnectionHandle handle) {
		this.wrappedHandleForTrace = handle;
	}

	@Override
	public abstract Object getConnection(Subject subject, ConnectionRequestInfo cxRequestInfo) throws ResourceException;

	/**
	 * Each call releases one reference, and only the call that brings the count to zero or below
	 * does the real close. For example, with two open handles the first close leaves 1 and does
	 * nothing; the second reaches 0 and closes. If handleClosable is false at that point, nothing
	 * closes until closeConnectionHandleAfterTxCompletion runs.
	 */
	public void closeConnectionHandle() throws SQLException, ResourceException {
		if (decrementReferenceCountAndGet() <= 0)
			if (handleClosable) {
				innerCloseConnectionHandle();
			}
	}

	// Makes the handle closable again once the transaction is complete and
	// closes it right away if nobody references it any more.
	public void closeConnectionHandleAfterTxCompletion() throws SQLException, ResourceException {
		logger.log(JeusMessage_ConnectionPool._1_LEVEL, JeusMessage_ConnectionPool._1, this);
		setHandleClosable(true);
		if (getReferenceCount() <= 0) {
			innerCloseConnectionHandle();
		}
	}

	private void innerCloseConnectionHandle() throws SQLException, ResourceException {
		assert getConnection(null, null) != null;
		// Clears any count left over, including one driven below zero by extra closes, so the next
		// use starts from zero.
		referenceCount.set(0);
		// Recorded before the closed check, so use time is counted even for a connection that is
		// already closed.
		phyConnectionPool.getConnectionPoolStatistics().addToUseTimeStat(startToUseTime);

		if (isClosed()) {
			logger.log(JeusMessage_ConnectionPool._2_LEVEL, JeusMessage_ConnectionPool._2, this);
			return;
		}

		// Any failure is reported to the pool as a connection error unless the connection is raw,
		// then rethrown. Throwables other than SQL and resource exceptions are wrapped in a
		// ResourceException.
		try {
			if (reuseConnectionHandle)
				restoreAutoCommitValue();
			else
				closeActualHandle();
		} catch (SQLException sqlException) {
			if (!isRawConnection) {
				phyConnectionPool.connectionErrorOccurred(this);
			}
			throw sqlException;
		} catch (ResourceException resourceException) {
			if (!isRawConnection) {
				phyConnectionPool.connectionErrorOccurred(this);
			}
			throw resourceException;
		} catch (Throwable th) {
			if (!isRawConnection) {
				phyConnectionPool.connectionErrorOccurred(this);
			}
			throw new ResourceException(th);
		} finally {
			// Runs even when closing failed, so a non-reused handle reference is always dropped.
			if (reuseConnectionHandle == false)
				setActualHandle(null);
		}

		if (isRawConnection)
			return;

		// The shared flag is cleared before the pool gets the connection back.
		isShared.set(false);
		phyConnectionPool.connectionClosed(this);
	}

	/**
	 * No-op hook; subclasses override it to reset auto-commit when handles are reused.
	 */
	protected void restoreAutoCommitValue() throws SQLException {
	}

	/**
	 * No-op hook; subclasses override it to close the actual handle.
	 */
	protected void closeActualHandle() throws SQLException, ResourceException {
	}

	/**
	 * Closes the in-use connection handle unless it is bound to a transaction.
	 */
	public void closeConnectionHandleForcibly() throws SQLException, ResourceException {
		// Releases only one reference through closeConnectionHandle. With a count of 2 it drops to
		// 1 and nothing closes; with a count of 0 it just logs.
		if (handleClosable) {
			if (getReferenceCount() > 0)
				closeConnectionHandle();
			else {
				logger.log(JeusMessage_ConnectionPool._3_LEVEL, JeusMessage_ConnectionPool._3, this);
			}
		} else {
			// The handle is bound to a transaction, so the error names that transaction's id.
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1534, associatedTxId));
		}
	}

	protected abstract void setActualHandle(Object handle);

	@Override
	public void destroy() {
		// Only removes this connection's bookkeeping entry from the pool.
		this.phyConnectionPool.removePhysicalConnectionInfo(phyConnInfo);
	}

	@Override
	public abstract void addConnectionEventListener(ConnectionEventListener listener);

	@Override
	public abstract void removeConnectionEventListener(ConnectionEventListener 
			listener);

	protected void incrementReferenceCount() {
		// The start time is taken only on the first reference, so nested handles share one use
		// period.
		if (referenceCount.get() == 0)
			startToUseTime = System.currentTimeMillis();
		referenceCount.incrementAndGet();
	}

	// decrement referenceCount and get the result as atomic operation.
	protected int decrementReferenceCountAndGet() {
		return referenceCount.decrementAndGet();
	}

	protected int getReferenceCount() {
		return referenceCount.get();
	}

	public void setHandleClosable(boolean closable) {
		this.handleClosable = closable;
	}

	public boolean isReuseConnectionHandle() {
		return reuseConnectionHandle;
	}

	protected void setReuseConnectionHandle(boolean reuseConnectionHandle) {
		this.reuseConnectionHandle = reuseConnectionHandle;
	}

	public void setShared(boolean shared) {
		this.isShared.set(shared);
	}

	public boolean isShared() {
		return isShared.get();
	}

	public boolean isDisposable() {
		return isDisposable;
	}

	public void setRawConnection(boolean isRawConnection) {
		this.isRawConnection = isRawConnection;
	}

	public boolean isRawConnection() {
		return isRawConnection;
	}

	/**
	 * Compare-and-set on the info's active flag; the result is ignored, so activating an active
	 * connection is silently a no-op.
	 */
	public void changeToActive() {
		this.phyConnInfo.compareAndSetIsActive(true);
	}

	public boolean changeToIdle() {
		// Returns false when the connection was already idle, letting callers detect a repeated
		// release.
		return this.phyConnInfo.compareAndSetIsActive(false);
	}

	/**
	 * Returns the underlying physical connection object.
	 * 
	 * @return a physical connection
	 */
	public abstract Object getActualPhysicalConnection();

	public boolean isClosed() {
		return closed.get();
	}

	public void setClosed(boolean b) {
		closed.set(b);
	}

	public boolean compareAndSetClosed(boolean expect, boolean update) {
		return closed.compareAndSet(expect, update);
	}

	public XAResourceWrapper getXAResourceWrapper() {
		return xaResourceWrapper;
	}

	public void setXAResourceWrapper(XAResourceWrapper wrapper) {
		xaResourceWrapper = wrapper;
	}

	@Override
	public abstract XAResource getXAResource() throws ResourceException;

	/**
	 * getXAResource must return an XAResourceWrapper, or the cast fails. The wrapper is stored
	 * only after enlistResource succeeds, so cleanup delists only resources that were actually
	 * enlisted.
	 */
	public void enlistXAResource(Transaction tx) throws ResourceException, SystemException, RollbackException {

		XAResourceWrapper xaRsc = (XAResourceWrapper) getXAResource();
		tx.enlistResource(xaRsc);
		setXAResourceWrapper(xaRsc);

		if (logger.isLoggable(JeusMessage_ConnectionPool._4_LEVEL)) {
			logger.log(JeusMessage_ConnectionPool._4_LEVEL, JeusMessage_ConnectionPool._4, this, tx.toString());
		}
	}

	/**
	 * No local transaction, metadata or log writer is offered at this level; these return null or
	 * do nothing.
	 */
	@Override
	public LocalTransaction getLocalTransaction() throws ResourceException {
		return null;
	}

	@Override
	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws ResourceException {
	}

	@Override
	public PrintWriter getLogWriter() throws ResourceException {
		return null;
	}

	public void setConnectionTrace(WrappedConnectionHandle handle) {
		phyConnInfo.setConnectionTrace(handle);
	}

	public void unsetConnectionTrace(WrappedConnectionHandle handle) {
		phyConnInfo.unsetConnectionTrace(handle);
	}

	public PhysicalConnectionGroupInfo getPhysicalConnectionGroupInfo() {
		return physicalConnectionGroupInfo;
	}

	/**
	 * Returns the same current use count as getUseCount.
	 */
	public int getMaxUseCount() {
		return phyConnInfo.getUseCount();
	}

	public void incrementUseCount() {
		phyConnInfo.incrementUseCount();
	}

	public int getUseCount() {
		return phyConnInfo.getUseCount();
	}

	public int getGeneration() {
		return phyConnInfo.getGeneration();
	}

	public void setGeneration(int generation) {
		phyConnInfo.setGeneration(generation);
	}

	public String getConnectionId() {
		return phyConnInfo.getConnectionId();
	}

	public void setShouldForciblyClosed(boolean b) {
		shouldForciblyClosed = b;
	}

	public boolean shouldForciblyClosed() {
		return shouldForciblyClosed;
	}

	@Override
	public void cleanup() {
		// The trace handle is dropped first. If the XA wrapper is still in a transaction, it is
		// delisted with TMFAIL when this connection is closed and TMSUCCESS otherwise. Delist
		// errors are logged and swallowed.
		wrappedHandleForTrace = null;
		if (xaResourceWrapper != null && xaResourceWrapper.inTx()) {
			try {
				Transaction tx = txManager.getTransaction();
				// With no transaction on this thread there is nothing to delist from, but the
				// other cleanup steps below still run.
				if (tx != null) {
					int txCode = isClosed() ? XAResource.TMFAIL : XAResource.TMSUCCESS;
					tx.delistResource(xaResourceWrapper, txCode);
				}
			} catch (Throwable th) {
				logger.log(JeusMessage_ConnectionPool._5_LEVEL, JeusMessage_ConnectionPool._5, this, th);
			}
			// The wrapper is cleared whether or not delisting worked.
			setXAResourceWrapper(null);
		}
		// Transaction association, thread name and handle traces are reset, so the next user
		// starts without them.
		setAssociatedWithTransaction(false, null);
		setThreadNameInUse(null);
		phyConnInfo.clearAllConnectionTraces();
	}

	@Override
	public void associateConnection(Object connection) throws ResourceException {
	}

	public String getPoolExportName() {
		return phyConnectionPool.getPoolInfo().getConnectionPoolId();
	}

	public PhysicalConnectionPool getPhysicalConnectionPool() {
		return phyConnectionPool;
	}

	public abstract void enlistLocalTransaction(TransactionImpl tx) throws SQLException, ResourceException;

	public void setUseForValidationOnly(boolean useForValidationOnly) {
		this.useForValidationOnly = useForValidationOnly;
	}

	public boolean isUsedForValidationOnly() {
		return useForValidationOnly;
	}

	public boolean isAssociatedWithTransaction() {
		return isAssociatedWithTx;
	}

	public void setAssociatedWithTransaction(boolean b, GTID associatedTxId) {
		this.isAssociatedWithTx = b;
		this.associatedTxId = associatedTxId;
	}

	/**
	 * Does nothing when no transaction is associated. Otherwise it fails first if the transaction
	 * is no longer alive, then if it has timed out.
	 */
	public void checkAssociatedTxStatus() throws ResourceException {
		if (associatedTxId != null) {
			if (!TMCommonService.isTxAlive(associatedTxId)) {
				if (logger.isLoggable(JeusMessage_JCA0._1535_LEVEL)) {
					logger.log(JeusMessage_JCA0._1535_LEVEL, JeusMessage_JCA0._1535, associatedTxId);
				}
				throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1535, associatedTxId));
			}
			if (TMCommonService.isTxTimeout(associatedTxId)) {
				if (logger.isLoggable(JeusMessage_JCA0._1536_LEVEL)) {
					logger.log(JeusMessage_JCA0._1536_LEVEL, JeusMessage_JCA0._1536, associatedTxId);
				}
				throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1536, associatedTxId));
			}
		}
	}

	GTID getAssociatedTxIdInPhyConn() {
		return associatedTxId;
	}

	@Override
	public void rollback() {
		if (phyConnectionPool.getPoolInfo().isUseLocalTransactionTrace()
				&& txLogger.isLoggable(JeusMessage_JCA0._1411_LEVEL)) {
			ExecutionContext executionContext = ExecutionContext.getExecutionContext();
			if (executionContext != null) {
				txLogger.log(JeusMessage_JCA0._1411_LEVEL, JeusMessage_JCA0._1411, new Object[] { this,
						executionContext.getApplicationName(), executionContext.getModuleName(),
						executionContext.getComponentName() });
			}
			if (phyConnectionPool.getPoolInfo().isUseGetConnectionTrace() && wrappedHandleForTrace != null) {
				StringBuffer strBuffer = new StringBuffer(512);
				Throwable trace = wrappedHandleForTrace.getConnectionTrace();
				if (trace != null) {
					strBuffer.append(JeusMessageBundles.getMessage(JeusMessage_JCA0._1412)).append("\n");
					strBuffer.append(PhysicalConnectionPool.getConnectionTraceAsString(trace, 2));
					txLogger.log(JeusMessage_JCA0._1411_LEVEL, strBuffer.toString());
				}
			}
		}
	}

	public void setThreadNameInUse(String name) {
		phyConnInfo.setThreadNameInUse(name);
	}

	public int getActionOnConnectionLeak() {
		return phyConnectionPool.getPoolInfo().getActionOnConnectionLeak();
	}

	/**
	 * Subclasses implement tearing down the physical resource without the normal close path.
	 */
	protected abstract void destroyPhysicalConnectionForcibly();

	public long getLastValidTime() {
		return this.lastValidTime;
	}

	public void setLastValidTime(long currentTime) {
		this.lastValidTime = currentTime;
	}

	public void setStateChangedTime(long time) {
		this.phyConnInfo.setStateChangedTime(time);
	}
}
