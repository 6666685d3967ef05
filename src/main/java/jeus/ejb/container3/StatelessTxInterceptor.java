package jeus.ejb.container3;

import javax.ejb.EJBException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.Invocation;
import jeus.transaction.TMException;

/**
 * Transaction policy for stateless session beans: no transaction outlives a call, so a bean-managed
 * bean must end the transaction it began before it returns.
 */
public class StatelessTxInterceptor extends SessionTxInterceptor {
	protected SessionContainer container;

	public StatelessTxInterceptor(SessionContainer container) {
		super(container);
		this.container = container;
	}

	/**
	 * Stateless beans get no check before remove.
	 */
	@Override
	protected void preCheckRemoveTx(TxContext txContext, Invocation invocation) {
	}

	/**
	 * The caller's transaction is set aside, so that the bean starts with none on the thread.
	 */
	@Override
	protected void preTxFilterBeanManaged(TxContext txContext) throws ContainerException {
		// callerTx now holds the transaction that suspend returned. Suspend failures surface as
		// ContainerException.
		if (txContext.callerTx != null) {
			try {
				txContext.callerTx = txManager.suspend();
			} catch (Throwable ex) {
				throw new ContainerException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Container-managed attributes need no extra preparation for stateless beans.
	 */
	@Override
	protected void preTxFilterNever(TxContext txContext) {
	}

	@Override
	protected void preTxFilterMandatory(TxContext txContext) {
	}

	@Override
	protected void preTxFilterRequiresNew(TxContext txContext) {
	}

	@Override
	protected void preTxFilterSuports(TxContext txContext) {
	}

	@Override
	protected void preTxFilterRequired(TxContext txContext) {
	}

	@Override
	protected void preTxFilterNotSupported(TxContext txContext) {
	}

	/**
	 * A bean-managed bean that returns with its transaction still open has it rolled back, and the
	 * caller gets an EJBException.
	 */
	@Override
	protected void postHandleTx(TxContext txContext) throws SystemException, TMException {
		if (!isBeanManagedTx)
			return;

		// The caller's transaction was suspended, so any transaction here is one the bean began
		// and left open.
		Transaction tx = txManager.getTransaction();
		if (tx != null) {
			txContext.tx = tx;
			try {
				tx.rollback();
			} finally {
				// Set even if the rollback throws. An exception the bean already threw is kept;
				// the EJBException replaces only a normal return.
				if (txContext.exception == null) {
					txContext.exception = new EJBException("The stateless session bean " + beanInfo.getBeanName()
							+ " returned without completing its transaction.");
				}
			}
		}
	}

	@Override
	protected void discardObject(TxContext txContext) {
		container.discardObject((SessionContextImpl) txContext.ejbContext);
	}
}
