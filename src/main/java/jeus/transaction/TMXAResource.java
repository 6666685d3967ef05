package jeus.transaction;

import static jeus.util.message.JeusMessage_TM2.*;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import javax.resource.spi.XATerminator;
import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.ots.impl.ResourceImpl;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;

/**
 * Transaction state lives in static maps keyed by the gtid string of the Xid, so every instance
 * shares it. Only the default timeout and the debug name belong to an instance.
 */
public final class TMXAResource implements XAResource, XATerminator {

  public static final int STATUS_UNKNOWN = -1;

  private static final JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

  private static final TMXAResource tmxaResource = new TMXAResource("default");
  /**
   * Maps the string representation of an external Xid to its transaction state.
   */
  private static final ConcurrentHashMap<String, TransactionState> XID_MAPPER = new ConcurrentHashMap<String, TransactionState>();
  /**
   * Guards the lookup together with the change of the inUse flag in begin and end. The map alone
   * makes single operations atomic, not the check followed by the update.
   */
  private static final Object IN_USE_LOCK = new Object();
  /**
   * Holds the Xids for which prepare returned XA_OK. recover reports them, forget refuses them,
   * and commit(Xid) uses their presence to choose two-phase commit.
   */
  private static final ConcurrentHashMap<String, Xid> PREPARED_XIDS = new ConcurrentHashMap<String, Xid>();
  
  // Default Transaction Timeout; 1/1000s of a second.
  private final AtomicLong defaultTimeout = new AtomicLong(TMConfig.activeTO);

  private final String debugName;

  public TMXAResource() {
    this.debugName = "TMXAResource@" + hashCode();
  }

  public TMXAResource(String name) {
    this.debugName = name;
  }

  @Override
  public String toString() {
    return debugName;
  }

  /*===========================================================================
   *
   * from XAResource interface
   *
   *===========================================================================*/

  /**
   * Returns the default transaction timeout in seconds.
   */
  @Override
  public final int getTransactionTimeout() throws XAException {
    // Milliseconds are truncated to seconds, e.g. 90500 becomes 90.
    long mode = defaultTimeout.get() / 1000;

    // 2147483647s is about 68years in case of 32bit(int type)
    // 9223372036854775807s is about 292,471,209,015years in case of 64bit(long type)
    // 68year is enough for transaction life cycle
    // so we will use Integer.MAX_VALUE if mode value is out of the box
    if (mode > Integer.MAX_VALUE) {
      mode = Integer.MAX_VALUE;
    }

    return (int) mode;
  }

  /**
   * Sets the default transaction timeout in seconds. If the value is 0, the TM default is used.
   *
   * @param timeout Default transaction timeout in seconds.
   * @return false if the timeout is negative, true otherwise
   */
  @Override
  public final boolean setTransactionTimeout(int timeout) {
    if ( timeout < 0 ) {
      return false;
    }
    // Zero restores TMConfig.activeTO rather than disabling the timeout.
    if (timeout == 0) {
      defaultTimeout.set(TMConfig.activeTO);
    } else {
      // Stored in milliseconds, e.g. 30 becomes 30000.
      defaultTimeout.set(timeout * 1000);
    }
    logger.log(_4207_LEVEL, _4207, new Object[] { debugName, timeout });
    return true;
  }

  @Override
  public final boolean isSameRM(XAResource xaResource) throws XAException {
    // Any TMXAResource counts as the same resource manager, since all instances share the static
    // state.
    return (xaResource instanceof TMXAResource);
  }

  /**
   * Returns incomplete xidList. (PREPARED status)
   *
   * @param flag ignored
   * @return Xid[] list
   */
  @Override
  public final Xid[] recover(int flag) throws XAException {
    // The flag is ignored, so every call returns the full list: prepared Xids first, then those
    // reported incomplete by TMServer.
    Xid[] xids = TMServer.getIncompleteExternalXids();

    if (PREPARED_XIDS.size() > 0) {
      ArrayList<Xid> incompleteXids = new ArrayList<Xid>();
      incompleteXids.addAll(PREPARED_XIDS.values());

      for (int i = 0; i < xids.length; i++) {
        incompleteXids.add(xids[i]);
      }
      return incompleteXids.toArray(new Xid[incompleteXids.size()]);
    } else {
      return xids;
    }
  }

  /**
   * Prepares the transaction of the given xid.
   *
   * @param xid Global xid to prepare
   * @return XA_OK or XA_RDONLY
   * @exception XAException Exception thrown when prepare fails.
   */
  @Override
  public final int prepare(Xid xid) throws XAException {
    return prepare(xid, null);
  }

  /**
   * 
   * @param xid
   * @param rsc : for OTS recovery info
   */
  public final int prepare(Xid xid, ResourceImpl rsc) throws XAException {
    // For a xid, prepare is done only once.
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, _4324, xid);

    String xidString = XidToString.getGtidStringFromXid(xid);
    GTID gtid = null;
    TransactionState tx = XID_MAPPER.get(xidString);
    if (tx != null) {
      gtid = tx.getGtid();
    }

    // Prepare runs only for a known xid that is not yet prepared. Preparing an already prepared
    // xid again returns XA_RDONLY; an unknown xid gets XAER_NOTA.
    if (!PREPARED_XIDS.containsKey(xidString) && gtid != null) {
      RootCoordinator coord;
      byte response;

      try {
        coord = getCoordinator(gtid, xid);

        if (coord == null) {
          // A missing coordinator is reported as XA_RBTIMEOUT, which reaches the default branch
          // and is thrown, so the mapping is dropped.
          response = XAException.XA_RBTIMEOUT;
        } else {
          coord.setOTSResource(rsc);
          response = Terminator.prepareForXA(coord);
        }

        switch (response) {
        case XA_OK:
          if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "return XA_OK for this xid : " + xid);
          PREPARED_XIDS.put(xidString, xid);
          return XA_OK;

        case XA_RDONLY:
          if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "return XA_RONLY for this xid : " + xid);
          // A read-only result has no commit phase, so the mapping is dropped and the gtid
          // invalidated now; getTxStatus then reports STATUS_UNKNOWN.
          XID_MAPPER.remove(xidString);
          gtid.invalidate();

          return XA_RDONLY;

        default:
          throw new XAException(response);
        }
      } catch (XAException ex) {
        // On any failure the mapping is removed and the gtid invalidated, so a later commit or
        // rollback of this xid gets XAER_NOTA.
        XID_MAPPER.remove(xidString);
        gtid.invalidate();

        throw ex;
      } catch (Throwable ex) {
        XID_MAPPER.remove(xidString);
        gtid.invalidate();
        throw new XAException(XAException.XAER_RMERR);
      }
    } else {
      if (!PREPARED_XIDS.containsKey(xidString)) {
        throw new XAException(XAException.XAER_NOTA);
      }
      // Already prepared: nothing to prepare.
      return XA_RDONLY;
    }
  }

  /**
   * Forgets the incomplete transaction of the given xid. A prepared transaction cannot be forgotten.
   *
   * @param xid Xid of the incomplete transaction
   * @exception XAException Exception that is thrown when an error occurs.
   */
  @Override
  public final void forget(Xid xid) throws XAException {
    // if a transaction is prepared, then forget() is stopped with exception 
    Xid preparedXid = PREPARED_XIDS.get(XidToString.getGtidStringFromXid(xid));
    if (preparedXid != null) {
      throw new XAException("cannot forget a prepared transaction");
    }
    try {
      TMServer.forgetIncompleteTx(xid);
    } catch (TMException e) {
      e.printStackTrace();
      throw new XAException(XAException.XAER_RMERR);
    }
  }

  @Override
  public final void rollback(Xid xid) throws XAException {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, _4325, xid);

    String xidString = XidToString.getGtidStringFromXid(xid);

    // when xid was prepared after recovery process(check getIncompleteXids()).
    if (TMServer.checkExternalXidIncompleted(xid)) {
      try {
        TMServer.setGlobalDecisionForIncompleteExternalTransaction(xid, false);
      } catch (TMException e) {
        if (logger.isLoggable(_4905_LEVEL))
          logger.log(_4905_LEVEL, _4905, xid, e);
        throw new XAException(e.getMessage());
      } finally {
        XID_MAPPER.remove(xidString);
        PREPARED_XIDS.remove(xidString);
      }
      return;
    }

    GTID gtid = null;
    TransactionState tx = XID_MAPPER.get(xidString);
    if (tx != null) {
      gtid = tx.getGtid();
    }

    // A null gtid makes getCoordinator throw XAER_NOTA; the finally block in rollback still clears
    // both maps.
    rollback(gtid, xid);
  }

  private void rollback(GTID gtid, Xid xid) throws XAException {
    try {
      Coordinator coord = getCoordinator(gtid, xid);

      if (coord != null) {
        // A heuristic outcome is reported as XAER_RMFAIL.
        if (Terminator.rollback(coord) == TxStatus.HEURISTIC) {
          throw new XAException(XAException.XAER_RMFAIL);
        }
      }
    } catch (XAException xe) {
      throw xe;
    } catch (Throwable t) {
      throw new XAException(XAException.XAER_RMERR);
    } finally {
      String xidString = XidToString.getGtidStringFromXid(xid);
      XID_MAPPER.remove(xidString);
      PREPARED_XIDS.remove(xidString);
    }
  }

  /**
   * Ends the work on the given xid; rolls it back on TMFAIL, otherwise dissociates it from the thread.
   *
   * @param xid Xid transaction id
   * @param flag XAResource.TMSUCCESS | XAResource.TMFAIL
   * @exception XAException exception that is thrown when an error occurs
   */
  @Override
  public final void end(Xid xid, int flag) throws XAException {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, _4321, xid, flag);

    GTID gtid = null;
    // Clearing inUse under the lock keeps a concurrent begin from seeing a half-finished end.
    synchronized (IN_USE_LOCK) {
      TransactionState tx = XID_MAPPER.get(XidToString.getGtidStringFromXid(xid));
      if (tx != null) {
        gtid = tx.getGtid();
        tx.unsetUse();
      }
    }

    // Only TMFAIL rolls back. Every other flag just dissociates the thread, leaving the xid mapped
    // for a later start or commit.
    if (flag == TMFAIL) {
      if (gtid != null)
        rollback(gtid, xid);
    } else {
      ThreadContexts.dissociateTransactionID();
    }
  }

  /**
   * Begins or joins the transaction of the given xid with the default timeout.
   *
   * @param xid global transaction id
   * @return true if the transaction was newly associated with the current thread
   */
  public final boolean begin(Xid xid) throws TMException, XAException {
    return begin(xid, 0);
  }

  public final boolean begin(Xid xid, long timeout) throws TMException, XAException {
    // Timeouts are in milliseconds; zero or negative selects the default.
    if (timeout <= 0) {
      timeout = defaultTimeout.get();
    }

    logger.log( _4203_LEVEL, _4203, new Object[] { xid, timeout });

    boolean setTx = true;
    String xidString = XidToString.getGtidStringFromXid(xid);
    GTID gtid = null;
    synchronized (IN_USE_LOCK) {
      TransactionState tx = XID_MAPPER.get(xidString);
      if (tx != null) {
        // An xid between begin and end cannot be begun again; end must be called first.
        if (tx.isInUse()) {
          throw new XAException(XAException.XAER_DUPID);
        }
        gtid = tx.getGtid();
      }

      // If it's not activated by TM, it creates a new transaction.
      if (gtid == null) {

        // If the thread has a transaction with a different xid, dissociate it before creating a new one.
        if (logger.isLoggable(_4204_LEVEL))
          logger.logp(_4204_LEVEL, "ExternalTransactionManager", "begin", _4204);

        Coordinator coord;
        try {
          coord = ThreadContexts.getCurrentCoordinator();
        } catch (InvalidTransactionException e) {
          e.printStackTrace();
          coord = null;
        }

        // If the thread's current transaction carries the same external xid, it is reused and
        // nothing new is associated. Otherwise it is dissociated and a new transaction is created.
        if (coord != null) {
          gtid = coord.getGTID();
          Xid externalXidOfGTID = gtid.getExternalXid();
          if (externalXidOfGTID == null || !XidImpl.equalsXid(xid, externalXidOfGTID)) {
            ThreadContexts.dissociateTransactionID();
            gtid = createTxForForeignTx(xid, timeout);
          } else {
            setTx = false;
          }
        } else {
          gtid = createTxForForeignTx(xid, timeout);
        }
        // The new state starts out in use through its constructor.
        XID_MAPPER.putIfAbsent(xidString, new TransactionState(gtid));

      } else {
        if (logger.isLoggable(_4205_LEVEL))
          logger.logp(_4205_LEVEL, "ExternalTransactionManager", "begin", _4205, xid);

        Coordinator prevCoordinator = ThreadContexts.getCoordinator(gtid);

        // The xid is mapped but its coordinator is gone.
        if (prevCoordinator == null) {
          throw new TMException(JeusMessageBundles.getMessage(_4317, gtid));
        }

        Coordinator coord;
        try {
          coord = ThreadContexts.getCurrentCoordinator();
        } catch (InvalidTransactionException e) {
          e.printStackTrace();
          coord = null;
        }

        // The thread is associated only when it is not already on this gtid.
        if (coord == null) {
          TMServer.associateThread(gtid);
        } else {
          if (gtid.equals(coord.getGTID())) {
            setTx = false;
          } else {
            TMServer.associateThread(gtid);
          }
        }

        if (tx != null) {
          tx.setUse();
        }
      }
    }
    // True only when this call associated a transaction with the thread.
    return setTx;
  }

  private GTID createTxForForeignTx(Xid xid, long timeout) throws TMException {
    try {
      TMServer.create(xid, timeout);
    } catch (NotSupportedException e) {
      // The thread still has a transaction attached; dissociate it and retry.
      ThreadContexts.dissociateTransactionID();
      try {
        TMServer.create(xid, timeout);
      } catch (NotSupportedException ne) {
        throw new TMException(ne);
      }
    }

    Coordinator coordinator = null;
    try {
      coordinator = TMServer.getCoordinator();
    } catch (InvalidTransactionException e) {
      throw new TMException(_4206, e);
    }

    if (coordinator == null)
      throw new TMException("failed to get a coordinator. current thread has not transaction");

    return coordinator.getGTID();
  }

  /**
   * @param xid global transaction id
   * @param flag XAResource.TMJOIN | XAResource.NOFLAGS
   * @exception XAException
   */
  @Override
  public final void start(Xid xid, int flag) throws XAException {
    if (logger.isLoggable(Level.FINE))
      logger.log(Level.FINE, _4326, xid, flag);

    try {
      // The flag is not used, so TMJOIN and NOFLAGS behave the same; the timeout is passed in
      // milliseconds.
      begin(xid, defaultTimeout.get());
    } catch (TMException e) {
      e.printStackTrace();
      throw new XAException(e.toString());
    }
  }

  /**
   * Commits the transaction of the given xid, in one phase unless it was prepared.
   *
   * @param xid global transaction id
   */
  public final void commit(Xid xid) throws TMException, XAException {
    String xidString = XidToString.getGtidStringFromXid(xid);

    // when xid was prepared after recovery process(check getIncompleteXids()).
    if (TMServer.checkExternalXidIncompleted(xid)) {
      try {
        TMServer.setGlobalDecisionForIncompleteExternalTransaction(xid, true);
      } catch (TMException e) {
        if (logger.isLoggable(_4906_LEVEL))
          logger.log(_4906_LEVEL, _4906, xid, e);
        throw e;
      } finally {
        XID_MAPPER.remove(xidString);
        PREPARED_XIDS.remove(xidString);
      }

      return;
    }

    try {
      // One-phase commit is used unless a prepare was recorded. An XAException is rethrown wrapped
      // in a TMException.
      commit(xid, !PREPARED_XIDS.containsKey(xidString));
    } catch (XAException e) {
      throw new TMException(e);
    }
  }

  /**
   * Commits the transaction of the given xid.
   *
   * @param xid global transaction id
   * @param flag true for one-phase commit
   * @exception XAException exception
   */
  @Override
  public final void commit(Xid xid, boolean flag) throws XAException {
    String xidString = null;
    try {
      if (logger.isLoggable(Level.FINE)) {
        if (flag) {
          logger.log(Level.FINE, "commit called for xid [{0}] with onePhaseCommit.", xid);
        } else {
          logger.log(Level.FINE, "commit called for xid [{0}].", xid);
        }
      }

      // when xid was prepared after recovery process(check getIncompleteXids()).
      if (TMServer.checkExternalXidIncompleted(xid)) {
        try {
          TMServer.setGlobalDecisionForIncompleteExternalTransaction(xid, true);
        } catch (TMException e) {
          if (logger.isLoggable(_4906_LEVEL))
            logger.log(_4906_LEVEL, _4906, xid, e);
          throw new XAException(e.getMessage());
        }

        // xidString is still null here, so the finally block leaves both maps as they are.
        return;
      }

      xidString = XidToString.getGtidStringFromXid(xid);
      GTID gtid = null;
      TransactionState tx = XID_MAPPER.get(xidString);
      if (tx != null) {
        gtid = tx.getGtid();
      }

      RootCoordinator coord = getCoordinator(gtid, xid);

      if (coord == null) {
        throw new XAException(XAException.XAER_RMERR);
      } else if (flag && !coord.isPrepared()) {
        try {
          Terminator.commit(coord);
        } catch (RollbackException e) {
          throw new XAException(XAException.XAER_RMERR);
        } catch (HeuristicMixedException e) {
          throw new XAException(XAException.XAER_RMERR);
        }
      } else {
        if (Terminator.commitForXA(coord) != TxStatus.COMMIT)
          throw new XAException(XAException.XAER_RMERR);
      }
    } finally {
      if (xidString != null) {
        XID_MAPPER.remove(xidString);
        PREPARED_XIDS.remove(xidString);
      }
    }
  }

  private RootCoordinator getCoordinator(GTID gtid, Xid xid) throws XAException {
    // A null gtid means the xid is unknown, which prepare, commit and rollback all report as
    // XAER_NOTA.
    if (gtid == null) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, _4323, xid);

      throw new XAException(XAException.XAER_NOTA);
    } else {
      return TMServer.getRootCoordinator(gtid.getLTID());
    }
  }

  public long getDefaultTransactionTimeout() {
    return defaultTimeout.get();
  }

  public static void removeTransactionContext(Xid xid) {
    TMServer.disconnectContext();
    XID_MAPPER.remove(XidToString.getGtidStringFromXid(xid));
  }

  public static boolean contains(Xid xid) {
    return XID_MAPPER.containsKey(XidToString.getGtidStringFromXid(xid));
  }

  public static int getTxStatus(Xid xid) {
    GTID gtid = null;
    TransactionState tx = XID_MAPPER.get(XidToString.getGtidStringFromXid(xid));
    if (tx != null) {
      gtid = tx.getGtid();
    }

    // An invalidated gtid, left by a read-only or failed prepare, is reported as unknown.
    if (gtid == null || gtid.isInvalid()) {
      return STATUS_UNKNOWN;
    }

    RootCoordinator coord = (RootCoordinator) ThreadContexts.getCoordinator(gtid);
    if (coord == null) {
      return STATUS_UNKNOWN;
    } else {
      return coord.getStatus();
    }
  }

  public static TMXAResource getTMXAResource() {
    return tmxaResource;
  }


  /**
   * Pairs a gtid with the inUse flag that begin and end toggle under IN_USE_LOCK.
   */
  private final class TransactionState {
    private GTID gtid;
    // set while the xid is in use between begin and end
    private boolean inUse;

    private TransactionState(GTID gtid) {
      this.gtid = gtid;
      setUse();
    }

    private void setUse() {
      this.inUse = true;
    }

    private void unsetUse() {
      this.inUse = false;
    }

    private GTID getGtid() {
      return gtid;
    }

    private boolean isInUse() {
      return inUse;
    }
  }

}
