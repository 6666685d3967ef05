package jeus.ejb.container3;

import javax.transaction.TransactionManager;

import jeus.ejb.container.AbstractContainer;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.logging.JeusLogger;

/**
 * Base of the interceptors that run a bean call in the transaction its attribute, or the bean
 * itself, asks for.
 */
public abstract class TransactionInterceptor extends Interceptor {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.transaction");

	/**
	 * Shared by every transaction interceptor; it is read once from AbstractContainer when this
	 * class is initialized.
	 */
	protected static final TransactionManager txManager = AbstractContainer.txManager;

	protected BaseBeanContainer container;

	protected BeanInfo beanInfo;

	protected boolean isBeanManagedTx;

	public String getName() {
		return "Transaction interceptor";
	}

	/**
	 * Runs after the security interceptor and before the user interceptors.
	 */
	public int getPriority() {
		return INTERCEPTOR_2 + 50;
	}
}
