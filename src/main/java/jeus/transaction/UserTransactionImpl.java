package jeus.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * The server's UserTransaction: demarcation on the calling thread through the transaction
 * manager.
 */
public final class UserTransactionImpl implements UserTransaction, java.io.Serializable {
	private static final long serialVersionUID = 6383447367395880743L;

	/**
	 * The single instance. Every method delegates to TransactionManagerImpl.txManager, so it holds
	 * no state of its own.
	 */
	public static final UserTransactionImpl userTx = new UserTransactionImpl();

	private UserTransactionImpl() {
	}

	public void begin() throws NotSupportedException, SystemException {
		TransactionManagerImpl.txManager.begin();
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
			SecurityException, IllegalStateException, SystemException {
		TransactionManagerImpl.txManager.commit();
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		TransactionManagerImpl.txManager.rollback();
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		TransactionManagerImpl.txManager.setRollbackOnly();
	}

	public int getStatus() throws SystemException {
		return TransactionManagerImpl.txManager.getStatus();
	}

	public void setTransactionTimeout(int seconds) throws SystemException {
		TransactionManagerImpl.txManager.setTransactionTimeout(seconds);
	}

	/**
	 * Deserialization yields this JVM's singleton instead of a new copy.
	 */
	private Object readResolve() {
		return userTx;
	}
}
