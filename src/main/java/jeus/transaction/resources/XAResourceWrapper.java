package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.XAResourceFactory;

/**
 * Wraps the XAResource of a resource manager, keeping the branch it works on; subclasses add
 * logging and connection handling around the calls.
 */
public class XAResourceWrapper implements JeusXAResource {
	protected XAResource resource;
	protected Xid xid;
	/** true between start and end of the work on a branch */
	protected boolean inTx;
	private XAResourceFactory factory;

	public XAResourceWrapper(XAResource resource) {
		this.resource = resource;
	}

	public XAResource getXAResource() {
		return resource;
	}

	public void setXAResourceFactory(XAResourceFactory factory) {
		this.factory = factory;
	}

	public XAResourceFactory getXAResourceFactory() {
		return factory;
	}

	/**
	 * True while work on a branch is started and not ended.
	 */
	public boolean inTx() {
		return inTx;
	}

	public String getName() {
		return null;
	}

	/**
	 * Ends the last started branch with TMSUCCESS; does nothing when no work is open.
	 */
	public void enforceEnd() throws XAException {
		if (inTx)
			end(xid, XAResource.TMSUCCESS);
	}

	public void start(Xid xid, int flags) throws XAException {
		// xid and inTx change only after the resource accepted start, so a failed start leaves
		// inTx false.
		resource.start(xid, flags);
		this.xid = xid;
		inTx = true;
	}

	public void end(Xid xid, int flags) throws XAException {
		try {
			resource.end(xid, flags);
		} finally {
			// Cleared even when end fails, so enforceEnd never repeats a failed end.
			inTx = false;
		}
	}

	public int prepare(Xid xid) throws XAException {
		return resource.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		resource.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException {
		resource.rollback(xid);
	}

	public void forget(Xid xid) throws XAException {
		resource.forget(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		return resource.recover(flag);
	}

	public boolean isSameRM(XAResource other) throws XAException {
		// Unwraps so two wrappers over the same resource manager compare equal; a null other gives
		// false.
		if (other instanceof XAResourceWrapper)
			other = ((XAResourceWrapper) other).resource;
		return other != null && resource.isSameRM(other);
	}

	public int getTransactionTimeout() throws XAException {
		return resource.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return resource.setTransactionTimeout(seconds);
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + resource + "]";
	}
}
