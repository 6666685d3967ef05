/*
 * Presents a resource adapter's LocalTransaction to the transaction manager as an XA resource:
 * start begins, commit commits and rollback rolls back. The Xid, flags and onePhase hint are never
 * consulted. Any failure is logged and rethrown as a JeusXAException that keeps the original
 * throwable as its cause.
 */
package jeus.connector.pool.specific;

import javax.resource.spi.LocalTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

public final class ConnectorLocalTxResource extends LocalXAResourceWrapper {
  private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");

  private LocalTransaction actualLocalTx;
  private JCAPhysicalConnection phyConn;

  public ConnectorLocalTxResource(JCAPhysicalConnection phyConn, LocalTransaction localTx) {
    this.phyConn = phyConn;
    this.actualLocalTx = localTx;
  }

  /**
   * The success message is logged only after begin returns, so it never appears for a failed
   * start.
   */
  public void start(Xid xid, int flags) throws XAException {

    try {
      actualLocalTx.begin();
    } catch (Throwable th) {
      logger.log(JeusMessage_JCA0._1253_LEVEL, JeusMessage_JCA0._1253, phyConn);
      throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1253, phyConn), th);
    }

    logger.log(JeusMessage_JCA0._1254_LEVEL, JeusMessage_JCA0._1254, phyConn);
  }

  /**
   * do nothing
   */
  public void enforceEnd() {
  }

  /**
   * onePhase is ignored; the commit is always one call to the adapter.
   */
  public void commit(Xid xid, boolean onePhase) throws XAException {
    try {
      actualLocalTx.commit();
    } catch (Throwable th) {
      logger.log(JeusMessage_JCA0._1257_LEVEL, JeusMessage_JCA0._1257, phyConn);
      throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1257, phyConn), th);
    }

    logger.log(JeusMessage_JCA0._1258_LEVEL, JeusMessage_JCA0._1258, phyConn);
  }

  public void rollback(Xid xid) throws XAException {
    try{
      actualLocalTx.rollback();
    } catch (Throwable th) {					
      logger.log(JeusMessage_JCA0._1260_LEVEL, JeusMessage_JCA0._1260, phyConn);
      throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1260, phyConn), th);
    }	
    logger.log(JeusMessage_JCA0._1261_LEVEL, JeusMessage_JCA0._1261, phyConn);
  }
}
