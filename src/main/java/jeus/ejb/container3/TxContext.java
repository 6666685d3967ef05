package jeus.ejb.container3;

import javax.ejb.TransactionAttributeType;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.EJBContextImpl;

/**
 * The transaction state of one bean call, carried from the pre-steps of a transaction interceptor
 * through the call to its post-steps.
 */
public class TxContext {

	/**
	 * The context of the bean instance that serves the call.
	 */
	public EJBContextImpl ejbContext;

	/**
	 * The attribute of the called method; not set for bean-managed transactions.
	 */
	public TransactionAttributeType txAttr;

	/**
	 * The caller's transaction, or the one suspended for the call; null when the caller had none.
	 */
	public Transaction callerTx;

	/**
	 * The transaction the call runs in; TMService.nullTransaction when it runs in none.
	 */
	public Transaction tx;

	/**
	 * What the call threw, replaced by what the caller is to see.
	 */
	public Throwable exception;
}
