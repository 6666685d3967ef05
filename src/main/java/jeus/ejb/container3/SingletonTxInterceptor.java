/*
 * Transaction interceptor for singleton beans that reuses the stateless attribute lookup and adds
 * one check. For methods the bean info marks as transactional lifecycle callbacks, it rejects any
 * attribute other than REQUIRED, REQUIRES_NEW or NOT_SUPPORTED.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.TransactionAttributeType;

import jeus.ejb.MethodInterfaceType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB;

public class SingletonTxInterceptor extends StatelessTxInterceptor {
	public SingletonTxInterceptor(SessionContainer container) {
		super(container);
	}

        @Override
	protected TransactionAttributeType getTxAttrbute(Method method, MethodInterfaceType methodInterfaceType) {
		TransactionAttributeType txAttr = super.getTxAttrbute(method, methodInterfaceType);
	
		// Lifecycle callback methods only allow REQUIRED, REQUIRES_NEW or NOT_SUPPORTED.
		if (beanInfo.isTxCallbackMethod(method)) {
			if ((txAttr != TransactionAttributeType.REQUIRED) &&
			    (txAttr != TransactionAttributeType.REQUIRES_NEW) &&
			    (txAttr != TransactionAttributeType.NOT_SUPPORTED)) {

			    // For example, a lifecycle callback resolved as MANDATORY or NEVER fails here with
			    // an EJBException naming the module, bean and method.
			    throw new EJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8037, 
					    new Object[] { beanInfo.getModuleId(), beanInfo.getBeanName(), method }));
			}
		}
	
		return txAttr;
	}
}
