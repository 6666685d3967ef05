package jeus.ejb.baseimpl;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.transaction.TxHelper;

/**
 * The UserTransaction that beans with bean-managed transactions get from their context and from
 * java:comp/UserTransaction. It demarcates the transaction of the calling thread through the
 * transaction manager; the container's transaction interceptors see what the bean began when the
 * call returns.
 */
public final class EJBUserTransactionImpl implements UserTransaction {

	/**
	 * One shared instance is enough: it holds no state, since every call goes to the calling
	 * thread's transaction.
	 */
	private static final EJBUserTransactionImpl instance = new EJBUserTransactionImpl();

	private EJBUserTransactionImpl() {
	}

	public static EJBUserTransactionImpl getInstance() {
		return instance;
	}

	/**
	 * Looked up on every call rather than cached, so each call uses what TxHelper gives at that
	 * moment.
	 */
	private UserTransaction delegate() {
		return TxHelper.getUserTransaction();
	}

	public void begin() throws NotSupportedException, SystemException {
		delegate().begin();
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
			SecurityException, IllegalStateException, SystemException {
		delegate().commit();
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		delegate().rollback();
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		delegate().setRollbackOnly();
	}

	public int getStatus() throws SystemException {
		return delegate().getStatus();
	}

	public void setTransactionTimeout(int seconds) throws SystemException {
		delegate().setTransactionTimeout(seconds);
	}
}
