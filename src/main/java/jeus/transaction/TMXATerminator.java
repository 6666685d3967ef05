/*
 * Exposes one object as both an XATerminator and a transaction manager by forwarding every call to
 * one of two collaborators that each instance creates for itself. Calls that name an Xid go to the
 * XA resource, and thread-level calls such as begin, commit and suspend go to the manager. Only
 * setTransactionTimeout updates both collaborators.
 */
package jeus.transaction;

import javax.resource.spi.XATerminator;
import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public final class TMXATerminator implements XATerminator, TransactionManager {
    /**
     * Receives every Xid-based call, plus start and getTransactionTimeout.
     */
    private final TMXAResource xaResource;
    private final TransactionManagerImpl txManager;

    /**
     * Each terminator builds its own resource and manager, so two instances never share
     * transaction state through these fields.
     */
    public TMXATerminator() {
        xaResource = new TMXAResource();
        txManager = new TransactionManagerImpl();
    }

    public final void start(Xid xid) throws XAException {
        // Always passes TMNOFLAGS, so callers cannot ask to join or resume an existing branch
        // through this method.
        xaResource.start(xid, XAResource.TMNOFLAGS);
    }

    public final int getTransactionTimeout() throws XAException {
        // Reads the timeout from the XA resource only; setTransactionTimeout keeps the manager's
        // value equal to it.
        return xaResource.getTransactionTimeout();
    }

    /*-------------------------------------------------------------*
   * Methods implementing TransactionManager interface           *
   *-------------------------------------------------------------*/

    public final void begin()
            throws NotSupportedException, SystemException {
        txManager.begin();
    }


    public final void commit()
            throws RollbackException, HeuristicMixedException,
            SecurityException, IllegalStateException {
        // The no-argument overload goes to the manager; commit(Xid, boolean) below goes to the XA
        // resource instead.
        txManager.commit();
    }


    public final int getStatus() throws SystemException {
        return txManager.getStatus();
    }

    public final Transaction getTransaction() {
        return txManager.getTransaction();
    }


    public final void resume(javax.transaction.Transaction tobj)
            throws InvalidTransactionException, IllegalStateException {
        txManager.resume(tobj);
    }


    public final void rollback()
            throws IllegalStateException, SecurityException {
        // Same split as commit: rollback(Xid) is the XA-resource form.
        txManager.rollback();
    }


    public final void setRollbackOnly() throws IllegalStateException {
        txManager.setRollbackOnly();
    }

    public boolean getRollbackOnly() throws IllegalStateException {
        return txManager.getRollbackOnly();
    }

    public final void setTransactionTimeout(int tout) throws SystemException {
        // The manager is set first, so if it throws SystemException the XA resource keeps its old
        // timeout.
        txManager.setTransactionTimeout(tout);
        xaResource.setTransactionTimeout(tout);
    }

    public final Transaction suspend() throws SystemException {
        return txManager.suspend();
    }

    // methods for XATerminator interface

    public final Xid[] recover(int i) throws XAException {
        // The flag value is handed over unchanged.
        return xaResource.recover(i);
    }

    public final int prepare(Xid xid) throws XAException {
        return xaResource.prepare(xid);
    }

    public final void forget(Xid xid) throws XAException {
        xaResource.forget(xid);
    }

    public final void rollback(Xid xid) throws XAException {
        xaResource.rollback(xid);
    }


    public final void commit(Xid xid, boolean onePhaseCommit) throws XAException {
        // The one-phase choice is made by the caller and passed through as is.
        xaResource.commit(xid, onePhaseCommit);
    }

    @Override
    public void registerResource(final String name, final XAResourceFactory factory) throws TMException {
        txManager.registerResource(name, factory);
    }

    @Override
    public byte[] getTransactionContext() throws TransactionTimeoutException {
        // Context bytes come from and go to the manager alone; the XA resource never sees them.
        return txManager.getTransactionContext();
    }

    @Override
    public void setTransactionContext(byte[] txContext) {
        txManager.setTransactionContext(txContext);
    }

    @Override
    public void clearTransactionContext() throws TransactionRegistrationException {
        txManager.clearTransactionContext();
    }
}
