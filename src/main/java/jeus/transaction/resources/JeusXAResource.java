package jeus.transaction.resources;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.XAResourceFactory;

/**
 * An XAResource enlisted by the server's resource pools: it can end its work on demand before
 * the transaction completes, and it knows its name and the factory that reopens it for recovery.
 */
public interface JeusXAResource extends XAResource {
	/**
	 * Ends the work of the branch if it is still going on.
	 */
	void enforceEnd() throws XAException;

	/**
	 * Stored in the transaction log with getName() so recovery can reopen the resource.
	 */
	void setXAResourceFactory(XAResourceFactory factory);

	XAResourceFactory getXAResourceFactory();

	/**
	 * The export name of the resource, or null.
	 */
	String getName();
}
