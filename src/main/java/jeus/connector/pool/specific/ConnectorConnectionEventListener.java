/*
 * Turns connection events from one physical connection into pool and transaction-manager actions.
 * Close events release a registered wrapper handle, or lower the reference count when the handle
 * is unknown. Error events go to the pool's error handling or flag the connection for forced
 * close. Local transaction events enlist or delist the connection with the transaction manager.
 * Wrappers must be registered through addHandle before their close events arrive.
 */
package jeus.connector.pool.specific;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.TransactionSupport;

import jeus.server.ResourceRegistry;
import jeus.transaction.TMService;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;

/**
 * Physical connection(actual connection) 에 대한 connection events 들을 처리한다.
 */
public class ConnectorConnectionEventListener implements ConnectionEventListener {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");
	private static final JeusLogger txLogger = JeusLogger.getLogger("jeus.connectionpool.transaction");

	private final JCAPhysicalConnection phyConn;
	private final ManagedConnectionPool phyConnectionPool;

	private final ConcurrentHashMap<Object, JCAConnectionHandle> wrappedHandleList;

	public ConnectorConnectionEventListener(JCAPhysicalConnection phyConn) {
		this.phyConn = phyConn;
		this.phyConnectionPool = phyConn.getPhysicalConnectionPool();
		this.wrappedHandleList = new ConcurrentHashMap<Object, JCAConnectionHandle>();
	}

	/**
	 * Handles every event id, not only closes. Local-transaction and error ids go to their own
	 * methods, and everything else, including CONNECTION_CLOSED (id 1), is treated as a close.
	 */
	public void connectionClosed(ConnectionEvent event) {
		switch (event.getId()) {
			case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
				localTransactionStarted(event);
				break;
			case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
				localTransactionCommitted(event);
				break;
			case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
				localTransactionRolledback(event);
				break;
			case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
				connectionErrorOccurred(event);
				break;
			default:
				// Ids outside the standard range 1 to 5 are logged as unknown but still processed
				// as a close. For example, id 7 logs and then follows the branches below, while id
				// 1 logs nothing.
				if (event.getId() > ConnectionEvent.CONNECTION_ERROR_OCCURRED
						|| event.getId() <= 0) {
					logger.log(JeusMessage_JCA0._1407_LEVEL, JeusMessage_JCA0._1407, event.getId());
				}

				// Without a handle the wrapper cannot be found, so the count is lowered directly
				// and, in a no-transaction pool only, one leftover wrapper is closed.
				if (event.getConnectionHandle() == null) {
					logger.log(JeusMessage_JCA0._1401_LEVEL, JeusMessage_JCA0._1401, phyConn);

					phyConn.decrementReferenceCountUnsafely();
					//close the handle if there is no xa transaction
					closeHandleOnNoTransaction();
				} else if (wrappedHandleList.containsKey(event.getConnectionHandle())) {
					// The wrapper is removed from the map, unregistered, then closed, and a close
					// failure is only logged. This branch does not lower the reference count
					// itself.
					JCAConnectionHandle wrappedHandle = wrappedHandleList.remove(event.getConnectionHandle());

					ResourceRegistry.removeResource(wrappedHandle.getManagedResource());
					try {
						wrappedHandle.close();
					} catch (Throwable th) {
						logger.log(JeusMessage_JCA0._1402_LEVEL, // log
								JeusMessage_JCA0._1402, phyConn, th);
					}
				} else {
					// An unregistered handle is treated exactly like a missing one.
					logger.log(JeusMessage_JCA0._1404_LEVEL, JeusMessage_JCA0._1404, phyConn);

					phyConn.decrementReferenceCountUnsafely();
					//close the handle if there is no xa transaction
					closeHandleOnNoTransaction();
				}
				break;
		}
	}

	/**
	 * Acts only when the pool's transaction type is NoTransaction. It removes and closes at most
	 * one wrapper, whichever key the map's iterator yields first, with no ordering guarantee. An
	 * empty map closes nothing.
	 */
	private void closeHandleOnNoTransaction() {
		if (TransactionSupport.TransactionSupportLevel.NoTransaction
				== phyConnectionPool.getPoolInfo().getTransactionType()) {
			JCAConnectionHandle wrappedHandle = null;

			Iterator iterator = wrappedHandleList.keySet().iterator();
			if (iterator.hasNext()) {
				Object key = iterator.next();
				wrappedHandle = wrappedHandleList.remove(key);
			}

			if (wrappedHandle != null) {
				try {
					wrappedHandle.close();
				} catch (Throwable th) {
					logger.log(JeusMessage_JCA0._1402_LEVEL, // log
							JeusMessage_JCA0._1402, phyConn, th);
				}
			}
		}
	}

	/**
	 * The count is lowered first, so it is released even if the handling below throws. A
	 * no-transaction pool hands the connection straight to the pool's error handling; otherwise
	 * the connection is only flagged for forced closing. Any throwable is logged, not propagated.
	 */
	public void connectionErrorOccurred(ConnectionEvent event) {
		//when physical connection error.
		phyConn.decrementReferenceCountUnsafely();

		try {
			if (TransactionSupport.TransactionSupportLevel.NoTransaction
					== phyConnectionPool.getPoolInfo().getTransactionType()) {
				phyConnectionPool.connectionErrorOccurred(phyConn);
			} else {
				phyConn.setShouldForciblyClosed(true);
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1406_LEVEL, JeusMessage_JCA0._1406, phyConn, th);
		}
	}

	public void localTransactionStarted(ConnectionEvent event) {
		// Acts only for events from this listener's own physical connection; others are logged
		// with the event name and ignored. Tracing needs the pool's trace flag, an enabled level
		// and a current execution context.
		if (phyConn.getActualPhysicalConnection().equals(event.getSource()) == true) {
			TMService.enlistLocalTransaction(phyConn);

			boolean localTxTrace = phyConnectionPool.getPoolInfo().isUseLocalTransactionTrace();

			if (localTxTrace && txLogger.isLoggable(JeusMessage_JCA0._1408_LEVEL)) {
				ExecutionContext context = ExecutionContext.getExecutionContext();
				if (context != null) {
					txLogger.log(JeusMessage_JCA0._1408_LEVEL, // logging
							JeusMessage_JCA0._1408, new Object[]{phyConn, context.getApplicationName()});
				}
			}
		} else {
			logger.log(JeusMessage_JCA0._1405_LEVEL, JeusMessage_JCA0._1405,
					new Object[]{"LOCAL_TRANSACTION_STARTED", phyConn});
		}
	}

	public void localTransactionCommitted(ConnectionEvent event) {
		// Same checks and tracing as the start event, but delists; rollback below does likewise.
		if (phyConn.getActualPhysicalConnection().equals(event.getSource()) == true) {
			TMService.delistLocalTransaction(phyConn);

			boolean localTxTrace = phyConnectionPool.getPoolInfo().isUseLocalTransactionTrace();

			if (localTxTrace && txLogger.isLoggable(JeusMessage_JCA0._1409_LEVEL)) {
				ExecutionContext context = ExecutionContext.getExecutionContext();
				if (context != null) {
					txLogger.log(JeusMessage_JCA0._1409_LEVEL, // logging
							JeusMessage_JCA0._1409, new Object[]{phyConn, context.getApplicationName()});
				}
			}
		} else {
			logger.log(JeusMessage_JCA0._1405_LEVEL, JeusMessage_JCA0._1405,
					new Object[]{"LOCAL_TRANSACTION_COMMITTED", phyConn});
		}
	}

	public void localTransactionRolledback(ConnectionEvent event) {
		if (phyConn.getActualPhysicalConnection().equals(event.getSource()) == true) {
			TMService.delistLocalTransaction(phyConn);

			boolean localTxTrace = phyConnectionPool.getPoolInfo().isUseLocalTransactionTrace();

			if (localTxTrace && txLogger.isLoggable(JeusMessage_JCA0._1410_LEVEL)) {
				ExecutionContext context = ExecutionContext.getExecutionContext();
				if (context != null) {
					txLogger.log(JeusMessage_JCA0._1410_LEVEL, // logging
							JeusMessage_JCA0._1410, new Object[]{phyConn, context.getApplicationName()});
				}
			}
		} else {
			logger.log(JeusMessage_JCA0._1405_LEVEL, JeusMessage_JCA0._1405,
					new Object[]{"LOCAL_TRANSACTION_ROLLEDBACK", phyConn});
		}
	}

	/**
	 * Keyed by the actual handle, which is what close events carry; a second wrapper over the same
	 * handle replaces the first.
	 */
	public void addHandle(JCAConnectionHandle wrappedHandle) {
		wrappedHandleList.put(wrappedHandle.getActualHandle(), wrappedHandle);
	}
}
