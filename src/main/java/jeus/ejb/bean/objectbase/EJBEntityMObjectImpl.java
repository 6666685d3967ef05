package jeus.ejb.bean.objectbase;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.transaction.Transaction;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB0;

/**
 * This class is the base class of Entity EJBObjects that keep one EJBContext per Transaction.
 * @see jeus.ejb.bean.objectbase.EJBObjectImpl
 */
public abstract class EJBEntityMObjectImpl extends EJBEntityObjectImpl implements Remote {
	/** The data structure that holds the EJBContext and Transaction pairs. */
	public Hashtable contexts;

	/** Temporary space for holding a new EJBContext */
	private EJBContextImpl temporary;

	/** An empty EJBContext representing that an EJBContext is currently	passivated. */
	public final static EJBContextImpl passivatedContext = new EntityContextImpl();

	public EJBEntityMObjectImpl() throws RemoteException {
		// Contexts are keyed by Transaction, one entry per transaction using this object; a
		// passivated entry still counts as a key.
		contexts = new Hashtable(3);
	}

	@Override
	public void setContext(EJBContextImpl ctx) {
		if (logger.isLoggable(JeusMessage_EJB0._1401_LEVEL))
			logger.logp(JeusMessage_EJB0._1401_LEVEL, "EJBEntityMObjectImpl", "setContext", JeusMessage_EJB0._1401,
					new String[] { ctx + "", this + "" });

		// The context is only held here until setContextWithTx links it to a transaction; a second
		// call before that overwrites the first without trace.
		temporary = ctx;
	}

	/**
	 * Passivate currently used context stored in the hashtable.
	 * Stores an empty EJBContext in place of the current EJBContext.
	 */
	public final EJBContextImpl passivateContext(Transaction tx) {
		if (logger.isLoggable(JeusMessage_EJB0._1402_LEVEL))
			logger.logp(JeusMessage_EJB0._1402_LEVEL, "EJBEntityMObjectImpl", "passivateContext", JeusMessage_EJB0._1402);

		// The key stays in the table so inTx and numContexts still count this transaction; the
		// returned value is the previous context, or null if none was linked.
		return (EJBContextImpl) contexts.put(tx, passivatedContext);
	}

	/**
	 * Check the diamond case, that is, the current transaction has already an EJBContext.
	 * @return true if the current BeanInstance already has an EJBContext.
	 */
	@Override
	public boolean isDiamondCase(Transaction tx) {
		EntityContextImpl ejbCon = this.checkContext(tx);
		// A passivated placeholder is not a live context, so it does not count as a diamond; only
		// a real context already linked to tx does.
		boolean diamond = (ejbCon != null && ejbCon != passivatedContext);

		if (logger.isLoggable(JeusMessage_EJB0._1404_LEVEL)) {
			logger.logp(JeusMessage_EJB0._1404_LEVEL, "EJBEntityMObjectImpl", "isDiamondCase", JeusMessage_EJB0._1404,
					(diamond ? "" : "not "));
		}

		return diamond;
	}

	/**
	 * Initialize the related data structure for the current execution
	 * context. It links the temporarily held EJBContext to the current
	 * Transaction.
	 */
	public final EJBContextImpl setContextWithTx(Transaction tx) {
		if (logger.isLoggable(JeusMessage_EJB0._1405_LEVEL))
			logger.logp(JeusMessage_EJB0._1405_LEVEL, "EJBEntityMObjectImpl", "setContextWithTx", JeusMessage_EJB0._1405,
					new Object[] { temporary, tx });

		// Hashtable rejects null keys and values, so tx must be non-null and setContext must have
		// stored a context since the last link, or this throws NullPointerException.
		contexts.put(tx, temporary);
		EJBContextImpl temp = temporary;
		// Clearing the holder means each context set by setContext is linked to at most one
		// transaction.
		temporary = null;

		return temp;
	}

	/**
	 * Returns a EJBContext used for the Transaction.
	 * @return EJBContextImpl the EJBContext for return, if it has already been allocated for the Transaction.
	 */
	public final EntityContextImpl checkContext(Transaction tx) {
		// Returns null when tx has no entry, and the passivated placeholder when it was
		// passivated; callers must tell these apart.
		EntityContextImpl context = (EntityContextImpl) contexts.get(tx);
		if (logger.isLoggable(JeusMessage_EJB0._1406_LEVEL))
			logger.logp(JeusMessage_EJB0._1406_LEVEL, "EJBEntityMObjectImpl", "checkContext", JeusMessage_EJB0._1406,
					new Object[] { context, tx });

		return context;
	}

	/**
	 * Release the EJBConatext Transaction pair from contexts.
	 */
	public final EJBContextImpl disconnectContext(Transaction tx) {
		if (logger.isLoggable(JeusMessage_EJB0._1407_LEVEL))
			logger.logp(JeusMessage_EJB0._1407_LEVEL, "EJBEntityMObjectImpl", "disconnectContext", JeusMessage_EJB0._1407,
					tx);

		// Returns null when tx had no entry; after removal the transaction no longer counts toward
		// inTx.
		return (EJBContextImpl) contexts.remove(tx);
	}

	/**
	 * Return whether this ejb is being used under a Transaction.
	 */
	@Override
	public final boolean inTx() {
		// Passivated entries count too, so an object with only passivated contexts still reports
		// being in a transaction.
		boolean inTx = contexts.size() != 0;
		if (logger.isLoggable(JeusMessage_EJB0._1409_LEVEL))
			logger.logp(JeusMessage_EJB0._1409_LEVEL, "EJBEntityMObjectImpl", "inTx", JeusMessage_EJB0._1409, (inTx ? "" : "not "));
		return inTx;
	}

	/**
	 * Return the number of EJBContexts allocated for this BeanInstance.
	 * That is, the number of Transactions that use this BeanInstance.
	 */
	public final int numContexts() {
		return contexts.size();
	}

	/**
	 * A null transaction clears all contexts; otherwise the held EJBContext
	 * is linked to the given transaction.
	 */
	@Override
	public void setTransaction(Transaction tx) {
		if (tx == null) {
			if (logger.isLoggable(JeusMessage_EJB0._1410_LEVEL))
				logger.logp(JeusMessage_EJB0._1410_LEVEL, "EJBEntityMObjectImpl", "setTransaction", JeusMessage_EJB0._1410);
			// A null transaction drops every pairing at once, including passivated ones, which is
			// what initialize relies on to reset this object.
			contexts.clear();
		} else
			setContextWithTx(tx);
	}

	/**
	 * This method is not allowed to be called for EJBEntityMObjectImpl
	 */
	@Override
	public Transaction getTransaction() {
		// With several contexts per transaction there is no single transaction to return, so
		// callers must use checkContext or isAssociatedWithTx instead.
		throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1411));
	}

	@Override
	public boolean isAssociatedWithTx(Transaction transaction) {
		return contexts.containsKey(transaction);
	}

	/**
	 * This method is not allowed to be called for EJBEntityMObjectImpl
	 */
	@Override
	public EJBContextImpl getContext() throws Throwable {
		// There is no single current context here; callers must look it up by transaction with
		// checkContext.
		throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB0._1412));
	}
}
