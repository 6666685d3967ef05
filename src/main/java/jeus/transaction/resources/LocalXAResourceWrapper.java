package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.XAResourceFactory;

/**
 * A local (one-phase only) transaction presented as an XAResource so that a transaction can hold
 * it beside its XA branches; it is committed last, in one phase. Subclasses commit and roll back
 * the local transaction.
 */
public abstract class LocalXAResourceWrapper implements JeusXAResource {
	private XAResourceFactory factory;

	/**
	 * A local transaction has no branch association, so start and end do nothing.
	 */
	public void start(Xid xid, int flags) throws XAException {
	}

	public void end(Xid xid, int flags) throws XAException {
	}

	public void enforceEnd() throws XAException {
	}

	/**
	 * A local transaction cannot be prepared.
	 */
	public int prepare(Xid xid) throws XAException {
		// Refusing prepare keeps it out of the two-phase path; it is only committed with onePhase
		// true.
		throw new XAException(XAException.XAER_PROTO);
	}

	public abstract void commit(Xid xid, boolean onePhase) throws XAException;

	public abstract void rollback(Xid xid) throws XAException;

	public void forget(Xid xid) throws XAException {
	}

	public Xid[] recover(int flag) throws XAException {
		// Nothing is ever prepared, so recovery finds no branches.
		return new Xid[0];
	}

	public boolean isSameRM(XAResource other) throws XAException {
		// Only the same instance, so it is never joined with another resource.
		return other == this;
	}

	public int getTransactionTimeout() throws XAException {
		// Transaction timeouts are not supported: 0 is returned and setting is refused.
		return 0;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return false;
	}

	public void setXAResourceFactory(XAResourceFactory factory) {
		this.factory = factory;
	}

	public XAResourceFactory getXAResourceFactory() {
		return factory;
	}

	public String getName() {
		return null;
	}
}
