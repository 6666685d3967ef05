/*
 * Wraps the XAResource that a resource adapter hands over for message inflow, passing two-phase
 * commit calls straight to it. Failures that aren't XAException are converted into
 * JeusXAException. The converted exception's message names the listener interface, the wrapped
 * resource's string form and the Xid, and it keeps the original as its cause.
 */
package jeus.ejb.connector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.ejb.container3.MessageDrivenContainer;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

public class InflowXAResource extends XAResourceWrapper {

	private final MessageDrivenContainer mdbContainer;
	
	private final String xaResourceDebugString;

	public InflowXAResource(XAResource xaresource, MessageDrivenContainer mdbContainer, String listenerName) {
		super(xaresource);
		this.mdbContainer = mdbContainer;
		// Built once here, because the wrapped resource and the listener name don't change
		// afterwards.
		xaResourceDebugString = listenerName + "/" + xaresource;
	}

	@Override
	public int prepare(Xid xid) throws XAException {
		try {
			return resource.prepare(xid);
		} catch (XAException xe) {
			// XAException is rethrown unchanged, so the transaction manager still sees the
			// resource's own error code.
			throw xe;
		} catch (Throwable th) {
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1363, xaResourceDebugString, xid), th);
		}
	}

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		try {
			resource.commit(xid, onePhase);
		} catch (XAException xe) {
			throw xe;
		} catch (Throwable th) {
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1365, xaResourceDebugString, xid), th);
		}
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		try {
			resource.rollback(xid);
		} catch (XAException xe) {
			throw xe;
		} catch (Throwable th) {
			throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1364, xaResourceDebugString, xid), th);
		}
	}
}
