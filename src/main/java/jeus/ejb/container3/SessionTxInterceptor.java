/*
 * Wraps each session bean call in container transaction handling. invoke resolves the method's
 * transaction attribute, then preTxFilter records the caller's transaction and, for
 * container-managed beans, suspends it, begins a new one, or adopts it according to that
 * attribute. The call then proceeds down the chain; any failure is stored in a per-call TxContext
 * instead of being thrown at once. After a timeout check and remove marking, postInvokeTx
 * classifies a stored exception and decides on rollback, and postTxFilter commits, rolls back or
 * marks rollback-only and resumes the suspended caller transaction. Subclasses supply the abstract
 * hooks called at fixed points of this sequence.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.TransactionAssociationManager;
import jeus.ejb.container.TransactionTimedOutException;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.metadata.TxAttrTable;
import jeus.transaction.SystemRollbackException;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB6;

/**
 * Abstract base; concrete session containers fill in the remove check, the per-attribute
 * pre-filter hooks, postHandleTx and discardObject.
 */
public abstract class SessionTxInterceptor extends TransactionInterceptor {
	protected final TxAttrTable txAttrTable;
	protected final TransactionAssociationManager associatedTransactionManager;
	/**
	 * Read only by postInvokeTx, where a stateless bean-managed bean always rolls back on an
	 * application exception.
	 */
	protected boolean isStateful;

	public SessionTxInterceptor(BaseBeanContainer container) {
		this.container = container;
		this.beanInfo = container.getBeanInfo();

		this.isBeanManagedTx = beanInfo.isBeanManagedTx();

		txAttrTable = beanInfo.getTxAttrTable();

		associatedTransactionManager = container.getAssociatedTransactionManager();

		// The cast assumes the container's bean info is a SessionBeanInfo.
		isStateful = ((SessionBeanInfo)beanInfo).isStateful() ;
	}

	@Override
	public Object invoke(final Invocation invocation) throws Exception {
		// A fresh TxContext per call carries callerTx, tx, txAttr and the stored exception between
		// the pre and post phases.
		final TxContext txContext = new TxContext();

		final SessionContextImpl ejbContext = (SessionContextImpl)invocation.getEJBContext();
		txContext.ejbContext = ejbContext;

		// Runs before the attribute lookup and before any transaction is touched, so a
		// RemoveException here leaves the thread's transaction unchanged.
		preCheckRemoveTx(txContext, invocation);

		final Method method = invocation.getMethod();
		// Bean-managed beans get no attribute; txAttr is read only in container-managed branches.
		if (!isBeanManagedTx) {
			final TransactionAttributeType	txAttr = getTxAttrbute(method, invocation.getMethodInterfaceType());
			txContext.txAttr = txAttr;		
		}

		// Saved so the context's previous transaction can be put back after post-processing,
		// whatever the nested call changed.
		final Transaction previous = ejbContext.getPreviousTx();

		preTxFilter(txContext);

		Object object = null;

		// Failures from association or the rest of the chain are caught and stored so the commit,
		// rollback and resume steps below still run; a system exception also marks the instance
		// for removal.
		try {
			handleBeforeCallingServices(txContext);

			object = invocation.invokeNext();

		} catch (final Throwable th) {
			txContext.exception = th;

			if (isSystemException(th)) {
				ejbContext.setToBeRemoved(true);
			}
		}

		// Checked after the call as well, so a transaction that expired while the bean ran
		// replaces any earlier exception with TransactionTimedOutException.
		try {
			checkTransactionTimeout(txContext.tx);
		} catch (final TransactionTimedOutException e) {
			txContext.exception = e;
		}

		// A remove method removes the instance when it succeeded, or when it failed and this
		// method is not configured to retain the bean on exception.
		if (invocation.isRemoveMethod && (txContext.exception == null || !((SessionBeanInfo)beanInfo).retainIfException(method))) {
			ejbContext.setToBeRemoved(true);
		}

		postHandleTx(txContext);

		// Only a stored exception needs classifying; postInvokeTx may also replace it with a
		// wrapped form.
		final boolean rollbackForException;
		if (txContext.exception != null) {
			rollbackForException = postInvokeTx(txContext);
		} else {
			rollbackForException = false;
		}

		postTxFilter(txContext, rollbackForException);

		ejbContext.setPreviousTx(previous);

		// invoke declares only Exception, so an Error or other Throwable is wrapped in
		// WrappedException.
		if (txContext.exception != null) {
			if (txContext.exception instanceof Exception) {
				throw (Exception)txContext.exception;
			} else {
				throw new WrappedException(txContext.exception);
			}
		}

		return object;
	}

	/**
	 * With no Method, the table's default attribute applies; otherwise the lookup is by method and
	 * its interface type.
	 */
	protected TransactionAttributeType getTxAttrbute(final Method method, final MethodInterfaceType methodInterfaceType) {
		if (method == null) {
			return txAttrTable.getDefaultTransactionAttribute();
		} else {
			return txAttrTable.get(method, methodInterfaceType);
		}
	}

	protected void handleBeforeCallingServices(final TxContext txContext) throws ContainerException {
		// Skipped for bean-managed beans and for the nullTransaction marker that preTxFilter sets
		// when the call has no transaction.
		if (!isBeanManagedTx && txContext.tx != TMService.nullTransaction) {
			associatedTransactionManager.associateTransaction(txContext.tx);
		}
	}

	protected void preTxFilter(final TxContext txContext) throws RemoteException {
		try {
			final Transaction tx;

			// A failure reading the thread's transaction is reported as a ContainerException
			// naming module and bean.
			try {
				tx = txManager.getTransaction();
			} catch (final Throwable th) {
				throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4210, beanInfo.getModuleId(),
						beanInfo.getBeanName()), th);
			}
			// callerTx is the transaction on the thread at entry; null means the caller had none.
			txContext.callerTx = tx;

			if (isBeanManagedTx) {
				preTxFilterBeanManaged(txContext);
			} else {
				/******************************
				 * Container Managed Tx
				 ****************************/

				// check the validity of the transaction attribute
				checkAllowedTxAttr();

				if (logger.isLoggable(JeusMessage_EJB6._4212_LEVEL)) {
					logger.log(JeusMessage_EJB6._4212_LEVEL, JeusMessage_EJB6._4212, txContext.txAttr.name());
				}

				switch (txContext.txAttr) {
				case NOT_SUPPORTED:
					if (txContext.callerTx != null) {
						if (logger.isLoggable(JeusMessage_EJB6._4219_LEVEL)) {
							logger.log(JeusMessage_EJB6._4219_LEVEL, JeusMessage_EJB6._4219, txContext.callerTx);
						}

						// The suspend result is dropped; callerTx still holds the same
						// transaction, and postTxFilter resumes it.
						txManager.suspend();
					} else {
						if (logger.isLoggable(JeusMessage_EJB6._4214_LEVEL)) {
							logger.log(JeusMessage_EJB6._4214_LEVEL, JeusMessage_EJB6._4214);
						}
					}
					preTxFilterNotSupported(txContext);
					break;

				case REQUIRED:
					if (txContext.callerTx == null) {
						if (logger.isLoggable(JeusMessage_EJB6._4215_LEVEL)) {
							logger.log(JeusMessage_EJB6._4215_LEVEL, JeusMessage_EJB6._4215);
						}

						// A transaction begun here has callerTx null, which is how postTxFilter
						// later knows it must commit or roll back this one.
						txManager.begin();
						txContext.tx = txManager.getTransaction();
					} else {
						if (logger.isLoggable(JeusMessage_EJB6._4216_LEVEL)) {
							logger.log(JeusMessage_EJB6._4216_LEVEL, JeusMessage_EJB6._4216, txContext.callerTx);
						}
						// An already expired caller transaction fails the call before the bean
						// runs.
						checkTransactionTimeout(tx);
						txContext.tx = txContext.callerTx;
					}
					preTxFilterRequired(txContext);
					break;

				case SUPPORTS:
					if (txContext.callerTx != null) {
						if (logger.isLoggable(JeusMessage_EJB6._4217_LEVEL)) {
							logger.log(JeusMessage_EJB6._4217_LEVEL, JeusMessage_EJB6._4217, txContext.callerTx);
						}
						checkTransactionTimeout(tx);
						txContext.tx = txContext.callerTx;
					} else {
						if (logger.isLoggable(JeusMessage_EJB6._4218_LEVEL)) {
							logger.log(JeusMessage_EJB6._4218_LEVEL, JeusMessage_EJB6._4218);
						}
					}
					preTxFilterSuports(txContext);
					break;

				case REQUIRES_NEW:
					if (txContext.callerTx != null) {
						if (logger.isLoggable(JeusMessage_EJB6._4213_LEVEL)) {
							logger.log(JeusMessage_EJB6._4213_LEVEL, JeusMessage_EJB6._4213, txContext.callerTx);
						}
						// callerTx is replaced by what suspend returns, and postTxFilter resumes
						// exactly that transaction.
						txContext.callerTx = txManager.suspend();
					}

					if (logger.isLoggable(JeusMessage_EJB6._4220_LEVEL)) {
						logger.log(JeusMessage_EJB6._4220_LEVEL, JeusMessage_EJB6._4220);
					}
					try {
						txManager.begin();
						txContext.tx = txManager.getTransaction();

						preTxFilterRequiresNew(txContext);
					} catch (final Throwable th) {
						try {
							if (txContext.tx != null) {
								txContext.tx.rollback();
							}
						} finally {
							try {
								if (txManager.getTransaction() != null) {
									txManager.suspend();
								}
							} finally {
								if (txContext.callerTx != null) {
									txManager.resume(txContext.callerTx);
								}
							}
						}
						throw th;
					}
					break;

				case MANDATORY:
					if (txContext.callerTx == null) {
						// This exception type passes out of preTxFilter unchanged through the
						// first catch clause instead of being wrapped.
						throw new TransactionRequiredLocalException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4221));
					} else {
						if (logger.isLoggable(JeusMessage_EJB6._4222_LEVEL)) {
							logger.log(JeusMessage_EJB6._4222_LEVEL, JeusMessage_EJB6._4222, txContext.callerTx);
						}
						checkTransactionTimeout(tx);
						txContext.tx = txContext.callerTx;
					}
					preTxFilterMandatory(txContext);
					break;

				case NEVER:
					if (txContext.callerTx != null) {
						if (logger.isLoggable(JeusMessage_EJB6._4223_LEVEL)) {
							logger.log(JeusMessage_EJB6._4223_LEVEL, JeusMessage_EJB6._4223, txContext.callerTx);
						}

						// A caller transaction is forbidden here, so the call fails before the
						// bean runs.
						throw new ContainerException(JeusMessage_EJB6._4223,
								new String[] { txContext.callerTx.toString() });
					} else {
						preTxFilterNever(txContext);
					}
					break;
				}
			}

			// From here tx is either a real transaction or the nullTransaction marker, which later
			// steps test to tell "no transaction for this call" apart from one that must be ended.
			if (txContext.tx == null) {
				txContext.tx = TMService.nullTransaction;
			}
		} catch (final TransactionRequiredLocalException tre) {
			throw tre;
		} catch (final RemoteException re) {
			if (logger.isLoggable(JeusMessage_EJB6._4225_LEVEL)) {
				logger.log(JeusMessage_EJB6._4225_LEVEL, JeusMessage_EJB6._4225, re);
			}

			throw re;
		} catch (final Throwable th) {
			if (logger.isLoggable(JeusMessage_EJB6._4226_LEVEL)) {
				logger.log(JeusMessage_EJB6._4226_LEVEL, JeusMessage_EJB6._4226, th);
			}
			throw new ContainerException(th, JeusMessage_EJB6._4226, new String[] { beanInfo.getModuleId(),
					beanInfo.getBeanName() });
		}
	}

	/**
	 * A null transaction passes. The message gains the time past the timeout only when positive:
	 * 1500 gives "Transaction timed out after 1500(ms)", while 0 leaves just "Transaction timed
	 * out ".
	 */
	private void checkTransactionTimeout(final Transaction tx) throws TransactionTimedOutException {
		if (tx != null && TMCommonService.isTxTimeout(tx)) {
			final long afterTimeout = TMCommonService.getAfterTxTimeout(tx);
			final StringBuilder additionalMsg = new StringBuilder("Transaction timed out ");
			if (afterTimeout > 0) {
				additionalMsg.append("after ").append(afterTimeout).append("(ms)");
			}
			throw new TransactionTimedOutException(additionalMsg.toString());
		}
	}

	/**
	 * Default accepts every attribute; a subclass may throw here to reject attributes its bean
	 * type cannot use.
	 */
	protected void checkAllowedTxAttr() {
		// to be overridden in subclasses.
	}

	/**
	 * May veto a remove call before transaction handling starts.
	 */
	protected abstract void preCheckRemoveTx(TxContext txContext, Invocation invocation) throws RemoveException;

	protected abstract void preTxFilterBeanManaged(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterNever(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterMandatory(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterRequiresNew(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterSuports(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterRequired(TxContext txContext) throws ContainerException;

	protected abstract void preTxFilterNotSupported(TxContext txContext) throws ContainerException;

	/**
	 * Called after the timeout check and remove marking, on both the success and the failure path.
	 */
	protected abstract void postHandleTx(TxContext txContext) throws SystemException, TMException;

	/**
	 * Returns whether the transaction should be rolled back and may rewrite request.exception.
	 * Worked cases for a system exception: in a joined caller transaction it becomes
	 * TransactionRolledbackLocalException and returns true; in a container-begun one it becomes
	 * EJBException and returns true; with the nullTransaction marker it becomes EJBException and
	 * returns false.
	 */
	protected boolean postInvokeTx(final TxContext request) throws RemoteException {
		if (logger.isLoggable(JeusMessage_EJB6._4251_LEVEL)) {
			logger.log(JeusMessage_EJB6._4251_LEVEL, JeusMessage_EJB6._4251);
		}

		try {
			// Called only when the call stored an exception, so ex is non-null here.
			final Throwable ex = request.exception;
			if (isSystemException(ex)) {
				try {
					if (isBeanManagedTx) { // bean-managed
						processExceptionInNullTx(ex, request);
						return true;
					} else { // container-managed
						if (request.tx == null) {
							if (logger.isLoggable(JeusMessage_EJB6._4253_LEVEL)) {
								logger.log(JeusMessage_EJB6._4253_LEVEL, JeusMessage_EJB6._4253);
							}
							return false;
						} else if (request.tx == TMService.nullTransaction) {
							if (logger.isLoggable(JeusMessage_EJB6._4254_LEVEL)) {
								logger.log(JeusMessage_EJB6._4254_LEVEL, JeusMessage_EJB6._4254);
							}
							processExceptionInNullTx(ex, request);
							return false;
						} else {
							// Equality with callerTx identifies a transaction the caller sent;
							// anything else was begun by the container for this call.
							if (request.tx.equals(request.callerTx)) {
								// the client created the transaction and sent it
								if (logger.isLoggable(JeusMessage_EJB6._4255_LEVEL)) {
									logger.log(JeusMessage_EJB6._4255_LEVEL, JeusMessage_EJB6._4255);
								}
								processExceptionInClientTx(ex, request);
								return true;
							} else {
								if (logger.isLoggable(JeusMessage_EJB6._4256_LEVEL)) {
									logger.log(JeusMessage_EJB6._4256_LEVEL, JeusMessage_EJB6._4256);
								}
								processExceptionInNullTx(ex, request);
								return true;
							}
						}
					}
				} finally {
					// The instance is discarded after every system exception, even if wrapping the
					// exception throws.
					discardObject(request);
				}
			} else { // App exception
				// Application exceptions follow the module's rollback setting; a bean-managed
				// stateless bean rolls back regardless, a stateful one only when the exception
				// class requires it.
				if (isBeanManagedTx) {
					return (!isStateful || beanInfo.getModuleInfo().getAppExceptionRollbackRequired(ex.getClass(), true));
				} else {
					return beanInfo.getModuleInfo().getAppExceptionRollbackRequired(ex.getClass(), true);
				}
			}
		} catch (final Throwable th) {
			// Any failure during classification surfaces as a ContainerException naming module and
			// bean.
			throw new ContainerException(th, JeusMessage_EJB6._4257, new String[] { beanInfo.getModuleId(),
					beanInfo.getBeanName() });
		}
	}

	/**
	 * Only unchecked exceptions, RemoteException and Error count, and only if the module does not
	 * declare that class an application exception; for example, an IllegalArgumentException
	 * declared as an application exception returns false, and a checked exception always does.
	 */
	private boolean isSystemException(final Throwable throwable) {
		if ((throwable instanceof RuntimeException) || (throwable instanceof RemoteException)
				|| (throwable instanceof Error)) {
			if (beanInfo.getModuleInfo().isAppException(throwable.getClass(), true)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	protected abstract void discardObject(TxContext txContext);

	private void processExceptionInClientTx(final Throwable ex, final TxContext request) {
		// The original exception is kept as the cause so the caller can still inspect it.
		request.exception = new TransactionRolledbackLocalException("An exception was thrown from the bean: " + ex.toString());
		request.exception.initCause(ex);
	}

	private void processExceptionInNullTx(final Throwable ex, final TxContext request) {
		// An EJBException is passed through as is; anything else is wrapped with the original as
		// cause.
		if (ex instanceof EJBException) {
			request.exception = ex;
		} else {
			request.exception = new EJBException("An exception was thrown from the bean: " + ex.toString());
			request.exception.initCause(ex);
		}
	}

	protected void postTxFilter(final TxContext txContext, final boolean rollbackForException) throws RemoteException {
		final Throwable ex = txContext.exception;
		try
		{
			if (ex != null) {
				// Bean-managed with an exception: roll back the transaction the bean left on the
				// thread if required, then detach it, then resume the caller's, each step in its
				// own finally.
				if (isBeanManagedTx) {// Bean-Managed-Transaction
					try  {
						if (logger.isLoggable(JeusMessage_EJB6._4262_LEVEL)) {
							logger.log(JeusMessage_EJB6._4262_LEVEL, JeusMessage_EJB6._4262);
						}
						
						// Taken from the thread, because the bean began this transaction itself
						// and txContext.tx does not refer to it.
						Transaction tx = txManager.getTransaction();
						if (tx != null && rollbackForException) {
							logger.log(JeusMessage_EJB6._4264_LEVEL, JeusMessage_EJB6._4264, tx);
							tx.rollback();
						}
					} finally {
						try {
							Transaction tx = txManager.getTransaction();
							if (tx != null) {
								logger.log(JeusMessage_EJB6._4265_LEVEL, JeusMessage_EJB6._4265, txManager.getTransaction());
								txManager.suspend();
							}
						} finally {
							if (txContext.callerTx != null) {
								logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
								txManager.resume(txContext.callerTx);
							}
						}
					}
				} else {// Container-Managed Transaction
					logger.log(JeusMessage_EJB6._4267_LEVEL, JeusMessage_EJB6._4267);
					// Container-managed with an exception, handled by who owns the transaction.
					if (txContext.tx == null) {
						// tx is not started
						logger.log(JeusMessage_EJB6._4268_LEVEL, JeusMessage_EJB6._4268);
					} else if (txContext.tx == TMService.nullTransaction) {
						// tx is not started
						logger.log(JeusMessage_EJB6._4269_LEVEL, JeusMessage_EJB6._4269);

						// With the marker, only a transaction suspended for NOT_SUPPORTED needs
						// resuming; otherwise callerTx is null.
						if (txContext.callerTx != null) 
						{
							logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
							txManager.resume(txContext.callerTx);
						}
					} else {
						// The caller owns this transaction, so it is only marked rollback-only,
						// and nothing is resumed because it was never suspended.
						if (txContext.tx.equals(txContext.callerTx)) {
							logger.log(JeusMessage_EJB6._4272_LEVEL, JeusMessage_EJB6._4272, txContext.callerTx);
							// tx was started by client and sent to container.
							if (rollbackForException) {
								logger.log(JeusMessage_EJB6._4274_LEVEL, JeusMessage_EJB6._4274);
								txContext.tx.setRollbackOnly();
							}
						} else {
							// tx was started by container.
							try  {
								// caught Exception
								logger.log(JeusMessage_EJB6._4275_LEVEL, JeusMessage_EJB6._4275, txContext.tx);
								// A container-begun transaction is ended here; after an
								// application exception that needs no rollback it is still
								// committed unless already marked rollback-only.
								if (rollbackForException) {
									logger.log(JeusMessage_EJB6._4277_LEVEL, JeusMessage_EJB6._4277, txContext.tx);
									txContext.tx.rollback();
								} else {
									if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
										logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
										txContext.tx.rollback();
									} else {
										logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
										txContext.tx.commit();
									}
								}
							} finally {
								// Resumes the caller transaction suspended for REQUIRES_NEW, even
								// if commit or rollback throws.
								if (txContext.callerTx != null) {
									logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
									txManager.resume(txContext.callerTx);
								}
							}
						}
					}
				}
			} else { // No exception occurred
				// Bean-managed success: any transaction the bean left open is detached, not
				// committed, and the caller's is resumed.
				if (isBeanManagedTx) { // Bean-Managed-Transaction
					logger.log(JeusMessage_EJB6._4284_LEVEL, JeusMessage_EJB6._4284);
					try {
						Transaction tx = txManager.getTransaction();
						if (tx != null) {
							logger.log(JeusMessage_EJB6._4265_LEVEL, JeusMessage_EJB6._4265, txManager.getTransaction());
							txManager.suspend();
						}
					} finally {
						if (txContext.callerTx != null) {
							logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
							txManager.resume(txContext.callerTx);
						}
					}
				} else {// Container-Managed Transaction
					logger.log(JeusMessage_EJB6._4288_LEVEL, JeusMessage_EJB6._4288, txContext.txAttr.name());
					// SUPPORTS, MANDATORY and NEVER need no work here: they either joined the
					// caller's transaction or ran without one.
					switch (txContext.txAttr) {
					case NOT_SUPPORTED:
						if (txContext.callerTx != null) {
							logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
							txManager.resume(txContext.callerTx);
						}
						break;

					case REQUIRED:
						// Only a transaction begun by the container for this call is ended; a
						// joined caller transaction is left for the caller.
						if (txContext.callerTx == null) {
							// caller tx is null and transaction was started.
							if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
								logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
								txContext.tx.rollback();
							} else {
								logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
								txContext.tx.commit();
							}
						}
						break;

					case REQUIRES_NEW:
						try {
							// REQUIRES_NEW always has its own transaction, which is ended before
							// the caller's is resumed.
							if (txContext.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
								logger.log(JeusMessage_EJB6._4279_LEVEL, JeusMessage_EJB6._4279, txContext.tx);
								txContext.tx.rollback();
							} else {
								logger.log(JeusMessage_EJB6._4281_LEVEL, JeusMessage_EJB6._4281, txContext.tx);
								txContext.tx.commit();
							}
						} finally {
							if (txContext.callerTx != null) {
								logger.log(JeusMessage_EJB6._4266_LEVEL, JeusMessage_EJB6._4266, txContext.callerTx);
								txManager.resume(txContext.callerTx);
							}
						}
						break;
					}
				}
			}
		} catch (final RollbackException re) {
			// After a failed call, a RollbackException that is not a SystemRollbackException is
			// swallowed, so the bean's own exception reaches the caller.
			if (re instanceof SystemRollbackException || ex == null) {
				// After a successful call, a rollback at commit means the bean's work was lost, so
				// the caller gets an EJBException.
				throw new EJBException("The transaction has been rolled back.", re);
			}
		} catch (final IllegalStateException ie) {
			// Raised by transaction operations when no transaction is associated, reported as an
			// EJBException.
			throw new EJBException("The target object is not associated with any transaction.", ie);
		} catch (final Exception e) {
			// Any other failure while ending or resuming transactions becomes an EJBException with
			// a localized message.
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4302), e);
		}

		logger.log(JeusMessage_EJB6._4303_LEVEL, JeusMessage_EJB6._4303);
	}
}
