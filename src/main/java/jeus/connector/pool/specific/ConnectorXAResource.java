/*
 * Wraps an adapter's XAResource so prepare, commit and rollback pass straight through, with
 * logging tied to the physical connection's id and the Xid. On failure an XAException is logged
 * and rethrown unchanged so its error code survives. Any other throwable is wrapped in a
 * JeusXAException that keeps the cause. enforceEnd ends a still-open association with a success
 * flag.
 */
package jeus.connector.pool.specific;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

public class ConnectorXAResource extends XAResourceWrapper {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");
	
	private JCAPhysicalConnection phyConn;
	
	public ConnectorXAResource(JCAPhysicalConnection phyConn, XAResource xaResource) {
		super(xaResource);
		this.phyConn = phyConn;
	}

	/**
	 * Does nothing unless the inherited inTx flag is set. It then ends the inherited xid with
	 * TMSUCCESS, and an end failure is only logged, so callers get no exception from here.
	 */
	public void enforceEnd() {
		if(!inTx)
			return ;
		
		try {
			this.end(this.xid, XAResource.TMSUCCESS);
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1362_LEVEL, // log
					JeusMessage_JCA0._1362, phyConn.getConnectionId(), xid, th);
		}
	}
	
	public int prepare(Xid xid) throws XAException {
		try {
			// The vote from prepare is returned unchanged; an XAException is rethrown as is so its
			// errorCode (for example a rollback vote) reaches the transaction manager, and other
			// throwables are wrapped.
			int result = resource.prepare(xid);

			if(logger.isLoggable(JeusMessage_JCA0._1359_LEVEL))
				logger.log(JeusMessage_JCA0._1359_LEVEL,
						JeusMessage_JCA0._1359, phyConn.getConnectionId(), xid);
			return result;
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1363_LEVEL, // log
					JeusMessage_JCA0._1363, phyConn.getConnectionId(), xid, th);

			if(th instanceof XAException)
				throw (XAException) th;

			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1363,
					phyConn.getConnectionId(), xid), th);
		}
	}
	
	/**
	 * onePhase is passed through unchanged. The success message is logged only after commit
	 * returns and only when its level is enabled, which avoids building the arguments otherwise.
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException {
		try {
			resource.commit(xid, onePhase);
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1365_LEVEL, // log
					JeusMessage_JCA0._1365, phyConn.getConnectionId(), xid, th);

			if(th instanceof XAException)
				throw (XAException) th;

			throw new JeusXAException(
					JeusMessageBundles.getMessage(JeusMessage_JCA0._1365, phyConn.getConnectionId(), xid), th);
		}

		if(logger.isLoggable(JeusMessage_JCA0._1355_LEVEL))
			logger.log(JeusMessage_JCA0._1355_LEVEL,
					JeusMessage_JCA0._1355, phyConn.getConnectionId(), xid);
	}
	
	/**
	 * Same handling as commit: an XAException keeps its error code, and anything else is wrapped.
	 */
	public void rollback(Xid xid) throws XAException {
		try {
			resource.rollback(xid);
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1364_LEVEL,    // log
					JeusMessage_JCA0._1364, phyConn.getConnectionId(), xid, th);

			if(th instanceof XAException)
				throw (XAException) th;

			throw new JeusXAException(
					JeusMessageBundles.getMessage(JeusMessage_JCA0._1364, phyConn.getConnectionId(), xid), th);
		}

		if(logger.isLoggable(JeusMessage_JCA0._1361_LEVEL))
			logger.log(JeusMessage_JCA0._1361_LEVEL,
					JeusMessage_JCA0._1361, phyConn.getConnectionId(), xid);
	}
}
