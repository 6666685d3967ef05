/*
 * Applies stateful session transaction rules around each call to a bean instance. For bean-managed
 * transactions it suspends the caller's transaction and resumes the one the bean left open on its
 * context. For container-managed attributes it rejects calls whose caller transaction differs from
 * the one already tied to the instance. The instance's transactions live on SessionContextImpl as
 * a current and a previous transaction, read and written through the four private helpers.
 * handleBeforeCallingServices binds a container transaction to the context and registers a
 * synchronization, and postHandleTx records whatever transaction a bean-managed call leaves on the
 * thread so the next call's filters see it.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.TransactionAttributeType;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.EJBSynchronization;
import jeus.ejb.interceptor.Invocation;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.message.JeusMessage_EJB7;

public class StatefulTxInterceptor extends SessionTxInterceptor {
	/**
	 * Kept as the stateful type, next to the superclass reference, so discardObject, isSessionSync
	 * and associatesExtendedEMsWithTx need no cast.
	 */
	protected StatefulSessionContainer container;

	public StatefulTxInterceptor(StatefulSessionContainer container) {
		super(container);
		this.container = container;
	}

	/**
	 * The previous transaction is written by postHandleTx after bean-managed calls; every
	 * container-managed pre-filter below compares against it.
	 */
	private Transaction prevTx(TxContext request) {
		return ((SessionContextImpl) request.ejbContext).getPreviousTx();
	}

	private void setPrevTx(TxContext request, Transaction tx) {
		((SessionContextImpl) request.ejbContext).setPreviousTx(tx);
	}

	private Transaction currentTx(TxContext request) {
		return ((SessionContextImpl) request.ejbContext).getTx();
	}

	private void setCurrentTx(TxContext request, Transaction tx) {
		((SessionContextImpl) request.ejbContext).setTx(tx);
	}

	@Override
	protected void preCheckRemoveTx(TxContext request, Invocation invocation)
			throws javax.ejb.RemoveException {
		// Removal is allowed in any transaction context, so nothing is checked here.
	}

	@Override
	protected void preTxFilterBeanManaged(TxContext request)
			throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB7._4503_LEVEL))
			logger.logp(JeusMessage_EJB7._4503_LEVEL, "StatefulSessionContainer",
					"preTxFilterBeanManaged", JeusMessage_EJB7._4503);

		Transaction caller;
		try {
			/*
			 * Suspend the caller's transaction and resume the transaction the
			 * bean has begun in an earlier method, if any.
			 */
			try {
				if (request.callerTx == null) {
					if (logger.isLoggable(JeusMessage_EJB7._4506_LEVEL))
						logger.logp(JeusMessage_EJB7._4506_LEVEL, "StatefulSessionContainer",
								"preTxFilterBeanManaged", JeusMessage_EJB7._4506);
				} else {
					// callerTx is replaced by what suspend() returns, so the request now holds the
					// suspended transaction itself.
					request.callerTx = txManager.suspend();

					if (logger.isLoggable(JeusMessage_EJB7._4505_LEVEL))
						logger.logp(JeusMessage_EJB7._4505_LEVEL, "StatefulSessionContainer",
								"preTxFilterBeanManaged", JeusMessage_EJB7._4505);
				}
			} finally {

				// Runs in finally, so the bean's own transaction is resumed even when suspending
				// the caller threw; any failure here still reaches the outer catch.
				caller = currentTx(request);

				if (caller != null) {
					txManager.resume(caller);
					// request.tx changes only when the context holds a transaction; with none,
					// request.tx keeps its earlier value.
					request.tx = caller;

					if (logger.isLoggable(JeusMessage_EJB7._4509_LEVEL))
						logger.logp(JeusMessage_EJB7._4509_LEVEL, "StatefulSessionContainer",
								"preTxFilterBeanManaged", JeusMessage_EJB7._4509);

				}
				if (logger.isLoggable(JeusMessage_EJB7._4510_LEVEL))
					logger.logp(JeusMessage_EJB7._4510_LEVEL, "StatefulSessionContainer",
							"preTxFilterBeanManaged", JeusMessage_EJB7._4510);

			}
		} catch (Throwable ex) {
			// Any Throwable from suspend or resume is wrapped with the module ID and bean name.
			throw new ContainerException(ex, JeusMessage_EJB7._4507,
					(new String[]{beanInfo.getModuleId(),
							beanInfo.getBeanName()}));

		}

	}

	@Override
	protected void preTxFilterNever(TxContext request)
			throws ContainerException {
		// The check uses the instance's previous transaction, not the caller's, so a bean that
		// left a transaction open fails here even if the caller has none.
		Transaction caller = prevTx(request);
		// Cannot be executed within transaction context
		if (caller != null) {
			throw new ContainerException(JeusMessage_EJB7._4512,
					new String[]{});
		}
	}

	@Override
	protected void preTxFilterMandatory(TxContext request)
			throws ContainerException {
		Transaction caller = prevTx(request);
		// A transaction already associated with the bean must be the caller's
		if (caller != null && !caller.equals(request.callerTx)) {
			throw new ContainerException(JeusMessage_EJB7._4515,
					new String[]{});
		}
	}

	@Override
	protected void preTxFilterRequiresNew(TxContext request)
			throws ContainerException {
		Transaction caller = prevTx(request);
		// Cannot be executed within transaction context
		if (caller != null) {
			throw new ContainerException(JeusMessage_EJB7._4518,
					new String[]{});
		}
	}

	@Override
	protected void preTxFilterSuports(TxContext request)
			throws ContainerException {
		// Example: instance holds T1 and caller sends T2, rejected; caller sends T1, accepted;
		// instance holds nothing, accepted whatever the caller sends.
		Transaction _current = prevTx(request);

		if (_current != null) {
			if (!_current.equals(request.callerTx)) {
				throw new ContainerException(JeusMessage_EJB7._4521, new String[]{});
			}
		}
	}

	@Override
	protected void preTxFilterRequired(TxContext request)
			throws ContainerException {
		Transaction caller = prevTx(request);
		// Same rule as Mandatory: an instance already in a transaction may only be reached from
		// that same transaction.
		if (caller != null && !caller.equals(request.callerTx)) {
			throw new ContainerException(JeusMessage_EJB7._4524, new String[]{});
		}
	}

	@Override
	protected void preTxFilterNotSupported(TxContext request)
			throws ContainerException {
		Transaction caller = prevTx(request);
		// Cannot be executed within transaction context
		if (caller != null) {
			throw new ContainerException(JeusMessage_EJB7._4527, new String[]{});
		}
	}

	@Override
	protected void handleBeforeCallingServices(TxContext request)
			throws ContainerException {
		super.handleBeforeCallingServices(request);
		// Only for container-managed beans whose context has no transaction yet and whose request
		// carries a real transaction; once the context holds it, later calls skip the binding and
		// the afterBegin callback.
		if (!isBeanManagedTx && (currentTx(request) == null)
				&& (request.tx != TMService.nullTransaction)) {
			if (logger.isLoggable(JeusMessage_EJB6._4430_LEVEL))
				logger.logp(JeusMessage_EJB6._4430_LEVEL, "StatefulSessionContainer",
						"prepareProcessingRequest", JeusMessage_EJB6._4430);

			// The context must hold the transaction before preInvokeTx builds a synchronization
			// from that context.
			setCurrentTx(request, request.tx);
			preInvokeTx(request);
		}
		// Runs for bean-managed beans too, whenever the request has a real transaction, so
		// extended entity managers follow it.
		if (request.tx != TMService.nullTransaction)
			container.associatesExtendedEMsWithTx(((SessionContextImpl) request.ejbContext));
	}

	/**
	 * Registers an EJB synchronization object with the request's transaction
	 * and, for beans implementing SessionSynchronization, calls afterBegin().
	 */
	private void preInvokeTx(TxContext request) throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB7._4529_LEVEL))
			logger.logp(JeusMessage_EJB7._4529_LEVEL, "StatefulSessionContainer", "preInvokeTx",
					JeusMessage_EJB7._4529);

		EJBSynchronization sync;
		try {
			// Creation and registration failures are wrapped at 205, while afterBegin() below sits
			// outside the try, so its exceptions propagate unwrapped.
			sync = new EJB3SynchronizationImpl(container,
					request.ejbContext, request.tx);
			request.tx.registerSynchronization(sync);

			if (logger.isLoggable(JeusMessage_EJB7._4531_LEVEL))
				logger.log(JeusMessage_EJB7._4531_LEVEL, JeusMessage_EJB7._4531);
		} catch (Throwable e) {
			throw new ContainerException(e, JeusMessage_EJB7._4532,
					(new String[]{beanInfo.getModuleId(),
							beanInfo.getBeanName()}));
		}

		/*
		 * Instance's afterBegin() method must be called in the context of the
		 * new transaction.
		 */
		if (container.isSessionSync())
			sync.afterBegin();
		if (logger.isLoggable(JeusMessage_EJB7._4539_LEVEL))
			logger.logp(JeusMessage_EJB7._4539_LEVEL, "StatefulSessionContainer", "preInvokeTx",
					JeusMessage_EJB7._4539);
	}

	@Override
	protected void postHandleTx(TxContext request) throws SystemException,
			TMException {
		if (isBeanManagedTx) {
			if (logger.isLoggable(JeusMessage_EJB7._4540_LEVEL))
				logger.logp(JeusMessage_EJB7._4540_LEVEL, "StatefulSessionContainer",
						"postHandleTx", JeusMessage_EJB7._4540);
			// Reads the thread's transaction after the bean method; a transaction the bean began
			// and left open is recorded, and null clears both fields.
			Transaction tx = txManager.getTransaction();

			// Must set current and previous tx.
			setPrevTx(request, tx);
			setCurrentTx(request, tx);

			request.tx = tx;
		}
	}

	@Override
	protected void discardObject(TxContext request) {
		// System Error
		if (logger.isLoggable(JeusMessage_EJB7._4536_LEVEL))
			logger.logp(
					JeusMessage_EJB7._4536_LEVEL,
					"StatefulSessionContainer",
					"preInvokeTx",
					JeusMessage_EJB7._4536,
					new Object[]{
							beanInfo.getModuleId(),
							beanInfo.getBeanName(),
							((SessionContextImpl) request.ejbContext)
									.getSessionID(), "business method"},
					request.exception);
		// The instance is thrown away rather than returned for reuse after a system error.
		container.discardObject(((SessionContextImpl) request.ejbContext));
	}

	@Override
	protected TransactionAttributeType getTxAttrbute(Method method,
			MethodInterfaceType methodInterfaceType) {
		/*
		 * In special case that the container call transaction callback method
		 * (afterBegin, beforeCompletion, and afterCompletion), get the
		 * transaction attribute for a session synchronization.
		 */
		if (beanInfo.isTxCallbackMethod(method)) {
			// Callback methods are looked up directly, and with no attribute the default is
			// NOT_SUPPORTED.
			TransactionAttributeType txAttr = txAttrTable.get(method,
					methodInterfaceType, null, false);

			if (txAttr == null)
				txAttr = TransactionAttributeType.NOT_SUPPORTED;

			/*
			 * Without a remote or local home, transaction callbacks may only
			 * use REQUIRES_NEW or NOT_SUPPORTED; anything else is rejected
			 * with an EJBException.
			 */
			if (!beanInfo.hasRemoteEjbHome() && !beanInfo.hasLocalEjbHome()
					&& txAttr != TransactionAttributeType.REQUIRES_NEW
					&& txAttr != TransactionAttributeType.NOT_SUPPORTED)
				throw new EJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8200,
						new Object[]{beanInfo.getModuleId(),
								beanInfo.getBeanName(), method}));
			return txAttr;
		} else {
			// All other methods use the superclass's attribute lookup.
			return super.getTxAttrbute(method, methodInterfaceType);
		}
	}

}
