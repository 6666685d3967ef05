/*
 * Wraps each message-driven bean call in transaction handling driven by the bean's transaction
 * attribute. invoke builds one TxContext per call and passes it through preTxFilter, preInvokeTx,
 * the rest of the interceptor chain, postInvokeTx and postTxFilter, in that order. The pre steps
 * begin or join a transaction and register a synchronization for it. The post steps commit it or
 * roll it back. A failure from the chain is held in the TxContext so the post steps can react to
 * it, and the first failure recorded is rethrown at the end.
 */
package jeus.ejb.container3;

import java.rmi.RemoteException;

import javax.ejb.TransactionAttributeType;
import javax.jms.Session;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.wrapper.JMSTransaction;
import jeus.ejb.interceptor.Invocation;
import jeus.transaction.TMService;
import jeus.util.message.JeusMessage_EJB6;

public class MDBTxInterceptor extends TransactionInterceptor {
	private MessageDrivenContainer container;
	/**
	 * Fixed at construction; both preTxFilter and postTxFilter switch on it, so they always agree
	 * on which attributes start a transaction.
	 */
	protected TransactionAttributeType txAttr;

	public MDBTxInterceptor(MessageDrivenContainer container, TransactionAttributeType txAttr) {
		this.container = container;
		this.beanInfo = container.getBeanInfo();
		// beanInfo and isBeanManagedTx are not declared here, so they are inherited; with
		// bean-managed transactions every attribute switch below is skipped.
		this.isBeanManagedTx = beanInfo.isBeanManagedTx();
		this.txAttr = txAttr;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "Message-driven bean transaction interceptor";
	}

	@Override
	public Object invoke(Invocation invocation) throws Exception {
		// A fresh context per call holds callerTx (the transaction found on the thread), tx (the
		// one this call runs in) and exception (the first failure seen).
		TxContext txContext = new TxContext();
		EJBContextImpl ejbContext = invocation.getEJBContext();
		assert ejbContext != null;
		txContext.ejbContext = ejbContext;

		// These two calls sit outside the try, so if either throws, no post step runs and the
		// exception leaves invoke directly.
		preTxFilter(txContext);
		preInvokeTx(txContext);

		Object result = null;

		try {
			result = invocation.invokeNext();
		} catch (Throwable t) {
			// Catching Throwable, Errors included, lets postTxFilter see the failure and roll back
			// instead of committing.
			txContext.exception = t;
		} finally {
			try {
				// A RemoteException here is only logged, so postTxFilter still runs afterwards.
				postInvokeTx(txContext);
			} catch (RemoteException re) {
				if (logger.isLoggable(JeusMessage_EJB6._4024_LEVEL))
					logger.logp(JeusMessage_EJB6._4024_LEVEL, MessageDrivenContainer.class.getSimpleName(), "postInvoke",
							JeusMessage_EJB6._4024, re);
			}
			try {
				postTxFilter(txContext);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_EJB6._4025_LEVEL))
					logger.logp(JeusMessage_EJB6._4025_LEVEL, MessageDrivenContainer.class.getSimpleName(), "postInvoke",
							JeusMessage_EJB6._4025, t);
				// The chain's own exception takes precedence; a postTxFilter failure is kept only
				// when nothing failed before it.
				if (txContext.exception == null) {
					txContext.exception = t;
				}
			}
		}

		if (txContext.exception != null) {
			if (txContext.exception instanceof Exception) {
				throw (Exception) txContext.exception;
			} else {
				// invoke declares only Exception, so an Error or other non-Exception Throwable is
				// wrapped before it is rethrown.
				throw new WrappedException(txContext.exception);
			}
		}

		return result;
	}

	// ///////////////////////////////////////////////////////////
	// TX Handling methods */
	// ///////////////////////////////////////////////////////////
	private void preTxFilter(TxContext txContext) throws RemoteException {
		if (logger.isLoggable(JeusMessage_EJB6._4030_LEVEL))
			logger.logp(JeusMessage_EJB6._4030_LEVEL, MessageDrivenContainer.class.getSimpleName(), "preTxFilter",
					JeusMessage_EJB6._4030);

		try {
			if (!isBeanManagedTx) {
				if (logger.isLoggable(JeusMessage_EJB6._4031_LEVEL))
					logger.logp(JeusMessage_EJB6._4031_LEVEL, MessageDrivenContainer.class.getSimpleName(), "preTxFilter",
							JeusMessage_EJB6._4031, txAttr.toString());
				// NOT_SUPPORTED, SUPPORTS and NEVER leave txContext.tx null, which postTxFilter
				// relies on when it skips the commit.
				switch (txAttr) {
					// attributes:
					// NotSupported: nothing to do
					case NOT_SUPPORTED: {
					}
					break;
					// attributes:
					// supports, Never: 
					//		unspecified transaction context
					case SUPPORTS:
					case NEVER: {
					}
					break;
					// attributes:
					// Required, RequiresNew:
					// -> the message is processed inside a transaction
					case REQUIRED:
					case REQUIRES_NEW: {
						try {
							txContext.callerTx = txManager.getTransaction();
						} catch (Throwable t) {
							throw new ContainerException(t, JeusMessage_EJB6._4210,
									new String[] {beanInfo.getModuleId(), beanInfo.getBeanName()});
						}

						// With no transaction on the thread, a new one is begun and tx differs
						// from the null callerTx. Otherwise the caller's transaction is reused and
						// tx equals callerTx. postTxFilter uses that equality to decide whether to
						// roll back on failure.
						if (txContext.callerTx == null) {
							// If there is no transaction in scope,
							// a new transaction must be started
							if (logger.isLoggable(JeusMessage_EJB6._4032_LEVEL))
								logger.logp(JeusMessage_EJB6._4032_LEVEL, MessageDrivenContainer.class.getSimpleName(),
										"preTxFilter", JeusMessage_EJB6._4032);

							txManager.begin();

							txContext.tx = txManager.getTransaction();
						} else {
							if (logger.isLoggable(JeusMessage_EJB6._4033_LEVEL))
								logger.logp(JeusMessage_EJB6._4033_LEVEL, MessageDrivenContainer.class.getSimpleName(),
										"preTxFilter", JeusMessage_EJB6._4033);

							txContext.tx = txContext.callerTx;
						}

						// enlist the JMS session's XA resource in the transaction
						MessageDrivenContextImpl ejbCon = (MessageDrivenContextImpl) txContext.ejbContext;
						Session session = ejbCon.getSession();
						// Only a JMSTransaction session has its XA resource enlisted, so the
						// message receipt becomes part of tx.
						if (session instanceof JMSTransaction) {
							((JMSTransaction) session).enlistXAResource();
						}
					}
					break;
					// attributes:
					// Unspecified..:
					// It is invalid to specify these attributes
					default: {
						// Any other attribute, for example MANDATORY, is rejected before the bean
						// runs.
						throw new ContainerException(JeusMessage_EJB6._4034, new String[] {txAttr.toString()});
					}
				}
			}
		} catch (RemoteException re) {
			if (logger.isLoggable(JeusMessage_EJB6._4035_LEVEL)) {
				logger.logp(JeusMessage_EJB6._4035_LEVEL, MessageDrivenContainer.class.getSimpleName(), "preTxFilter",
						JeusMessage_EJB6._4035, re);
			}
			throw re;
		} catch (Throwable t) {
			// Failures other than RemoteException, including a failed begin, are wrapped in a
			// ContainerException.
			throw new ContainerException(JeusMessage_EJB6._4036, t);
		}

		if (logger.isLoggable(JeusMessage_EJB6._4037_LEVEL))
			logger.logp(JeusMessage_EJB6._4037_LEVEL, MessageDrivenContainer.class.getSimpleName(), "preTxFilter",
					JeusMessage_EJB6._4037);
	}

	private void preInvokeTx(TxContext txContext) throws RemoteException {
		Transaction currentTx;
		Synchronization synch;

		currentTx = txContext.tx;

		// Only a non-null transaction other than the null transaction
		if (!isBeanManagedTx && currentTx != null && currentTx != TMService.nullTransaction) {
			// txList is shared by every invocation on this container; holding its lock makes the
			// contains check and the add one atomic step, so a transaction gets at most one
			// synchronization.
			synchronized (container.txList) {
				if (container.txList.contains(currentTx))
					return;

				try {
					synch = new EJB3SynchronizationImpl(container, txContext.ejbContext, currentTx);
					currentTx.registerSynchronization(synch);
					// The transaction is listed only after registerSynchronization succeeds, so a
					// failed registration is retried on the next call.
					container.txList.add(currentTx);
				} catch (Throwable e) {
					throw new ContainerException(JeusMessage_EJB6._4021, e);
				}

				if (logger.isLoggable(JeusMessage_EJB6._4022_LEVEL))
					logger.logp(JeusMessage_EJB6._4022_LEVEL, MessageDrivenContainer.class.getSimpleName(), "preInvokeTx",
							JeusMessage_EJB6._4022);
			}
		}

	}

	/**
	 * For a bean-managed bean that returned normally, a transaction still on the thread means the
	 * bean left it open. It is rolled back and a ContainerException is recorded, so invoke throws
	 * even though the bean succeeded.
	 */
	public void postInvokeTx(TxContext request) throws ContainerException {
		try {
			if (request.exception == null && isBeanManagedTx) {
				Transaction tx = txManager.getTransaction();
				if (tx != null) {
					tx.rollback();

					if (logger.isLoggable(JeusMessage_EJB6._4049_LEVEL))
						logger.log(JeusMessage_EJB6._4049_LEVEL, JeusMessage_EJB6._4049);

					request.exception = new ContainerException(JeusMessage_EJB6._4049, new String[] {});
				}
			}
		} catch (Throwable ex) {
			// A failure in getTransaction or rollback is wrapped; invoke logs it, and the flow
			// still reaches postTxFilter.
			throw new ContainerException(JeusMessage_EJB6._4050, ex);
		}
	}

	private void postTxFilter(TxContext request) throws RemoteException {
		if (logger.isLoggable(JeusMessage_EJB6._4051_LEVEL))
			logger.logp(JeusMessage_EJB6._4051_LEVEL, MessageDrivenContainer.class.getSimpleName(), "postTxFilter",
					JeusMessage_EJB6._4051);

		try {
			Throwable exception = request.exception;
			if (exception != null) // exeception Occured
			{
				if (isBeanManagedTx) {
					if (logger.isLoggable(JeusMessage_EJB6._4052_LEVEL)) {
						logger.logp(JeusMessage_EJB6._4052_LEVEL, MessageDrivenContainer.class.getSimpleName(),
								"postTxFilter", JeusMessage_EJB6._4052);
					}

					// roll back a transaction that is still in scope
					if (request.tx != null) {
						request.tx.rollback();
						if (logger.isLoggable(JeusMessage_EJB6._4054_LEVEL))
							logger.logp(JeusMessage_EJB6._4054_LEVEL, MessageDrivenContainer.class.getSimpleName(),
									"postTxFilter", JeusMessage_EJB6._4054);
					}
				} else {
					if (logger.isLoggable(JeusMessage_EJB6._4055_LEVEL))
						logger.logp(JeusMessage_EJB6._4055_LEVEL, MessageDrivenContainer.class.getSimpleName(),
								"postTxFilter", JeusMessage_EJB6._4055);
					// A null tx means the attribute ran without a transaction, so there is nothing
					// to roll back.
					if (request.tx == null) {
						if (logger.isLoggable(JeusMessage_EJB6._4056_LEVEL)) {
							logger.logp(JeusMessage_EJB6._4056_LEVEL, MessageDrivenContainer.class.getSimpleName(),
									"postTxFilter", JeusMessage_EJB6._4056);
						}
					} else {
						// Only a transaction begun by preTxFilter is rolled back. Example:
						// callerTx is null and tx is new, so they differ and tx is rolled back. A
						// joined caller transaction equals callerTx and is left untouched.
						if (!request.tx.equals(request.callerTx)) {
							if (logger.isLoggable(JeusMessage_EJB6._4057_LEVEL)) {
								logger.logp(JeusMessage_EJB6._4057_LEVEL, MessageDrivenContainer.class.getSimpleName(),
										"postTxFilter", JeusMessage_EJB6._4057);
							}
							// roll back the transaction started by the container
							request.tx.rollback();
							if (logger.isLoggable(JeusMessage_EJB6._4059_LEVEL)) {
								logger.logp(JeusMessage_EJB6._4059_LEVEL, MessageDrivenContainer.class.getSimpleName(),
										"postTxFilter", JeusMessage_EJB6._4059);
							}

						}
					}
				}
			} else {
				if (logger.isLoggable(JeusMessage_EJB6._4060_LEVEL))
					logger.logp(JeusMessage_EJB6._4060_LEVEL, MessageDrivenContainer.class.getSimpleName(),
							"postTxFilter", JeusMessage_EJB6._4060);
				if (!isBeanManagedTx) {
					switch (txAttr) {
						case NOT_SUPPORTED:
						case SUPPORTS:
						case NEVER: {
						}
						break;

						case REQUIRED:
						case REQUIRES_NEW: {
							// On success a transaction marked rollback-only is rolled back; any
							// other is committed, and that includes a caller transaction joined in
							// preTxFilter.
							if (request.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
								request.tx.rollback();
								if (logger.isLoggable(JeusMessage_EJB6._4062_LEVEL)) {
									logger.logp(JeusMessage_EJB6._4062_LEVEL, MessageDrivenContainer.class.getSimpleName(),
											"postTxFilter", JeusMessage_EJB6._4062);
								}
							} else {
								request.tx.commit();
								if (logger.isLoggable(JeusMessage_EJB6._4064_LEVEL))
									logger.logp(JeusMessage_EJB6._4064_LEVEL, MessageDrivenContainer.class.getSimpleName(),
											"postTxFilter", JeusMessage_EJB6._4064);
							}
						}
						break;

						default: {
							// Mirrors the preTxFilter default so that an unexpected attribute
							// fails instead of leaving the transaction open.
							throw new ContainerException(JeusMessage_EJB6._4065, new String[] {txAttr.toString()});
						}
					}
				}
			}
		} catch (Throwable ex) {
			// Commit and rollback failures also end up here; invoke logs the wrapped exception and
			// rethrows it if nothing failed earlier.
			throw new ContainerException(JeusMessage_EJB6._4066, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB6._4067_LEVEL))
			logger.logp(JeusMessage_EJB6._4067_LEVEL, MessageDrivenContainer.class.getSimpleName(), "postTxFilter",
					JeusMessage_EJB6._4067);
	}

}
