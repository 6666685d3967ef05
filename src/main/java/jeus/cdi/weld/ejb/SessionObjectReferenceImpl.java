/*
 * Gives Weld a handle on one EJB session object created by EjbServicesImpl.resolveEjb. The stored
 * reference is a client proxy or a serializable object factory, and each public method first turns
 * it back into the container's BusinessObjectHandler through getHandler, which reads private
 * fields by reflection. getBusinessObject returns a client proxy for a requested view and
 * recreates a stateful instance that is no longer active. remove destroys a stateful instance
 * through its container, and isRemoved reports whether the handler is inactive.
 */
package jeus.cdi.weld.ejb;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.ejb.EJBException;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.LocalBusinessObjectClientHandler;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.io.SerializableBusinessObjectHandler;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_CDI_Exception;

import org.jboss.weld.ejb.api.SessionObjectReference;

public class SessionObjectReferenceImpl implements SessionObjectReference {

	// client proxy of the EJB, or its serializable object factory
	private Object ejbRef;

	public SessionObjectReferenceImpl(Object ejbRef) {
		this.ejbRef = ejbRef;
	}

	@Override
	public <S> S getBusinessObject(Class<S> businessInterface) {
		BusinessObjectHandler handler = getHandler();
		String ejbId = handler.getEJBIDForClientHandler();
		BeanContainer container = EJBEngine.getContainer(ejbId);
		if (handler == null) {
			throw new UnsupportedOperationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._10));
		}

		// When the stateful instance is inactive, a fresh one is created and the proxy comes from
		// the new handler. The stored ejbRef is not updated, so later calls still resolve the old
		// handler.
		if (!handler.isActive() && container instanceof StatefulSessionContainer) {
			try {
				handler = (BusinessObjectHandler) ((StatefulSessionContainer) container).createObject(
					EJBIfObjectType.BUSINESSOBJECT, null, null);
			} catch (Exception e) {
				throw new EJBException("failed to create EJB " + ejbId);
			}
		}
		SessionContainer sessionContainer = handler._getContainer();
		BeanInfo beanInfo = sessionContainer.getBeanInfo();
		try {
			// Proxies are obtained by interface, so a request for the bean class itself (the
			// no-interface view) is redirected to the container-generated interface.
			if (businessInterface.getName().equals(beanInfo.getBeanClassFullName())) {
				businessInterface = (Class<S>) ((SessionBeanInfo)beanInfo).getGenInterface();
			}
			return (S) handler.getClientProxy(businessInterface);			
		} catch (Exception ex) {
			throw new EJBException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._6), ex);
		} 
	}

	@Override
	public void remove() {
		BusinessObjectHandler handler = getHandler();
		if (handler == null) {
			throw new UnsupportedOperationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._10));
		}
		SessionContainer sessionContainer = handler._getContainer();
		// Only stateful instances can be removed on request; for any other bean the exception
		// message carries the EJB id.
		if (sessionContainer.isStateful()==false) {
			throw new UnsupportedOperationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._7,
					new Object[]{sessionContainer.getEJBId()}));
		}
		try {
			sessionContainer.removeObject(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isRemoved() {
		BusinessObjectHandler handler = getHandler();
		if (handler == null) {
			throw new UnsupportedOperationException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._10));
		}
		// The reference counts as removed once its handler is no longer active.
		return !handler.isActive();
	}


	/**
	 * Unwraps ejbRef in two stages: first to a JDK invocation handler, then to the
	 * BusinessObjectHandler held in that handler's private field named handler.
	 */
	private BusinessObjectHandler getHandler() {
		Object localBizClientHandler;
		try {
			// A serializable factory is first turned back into a live client object by
			// createObject.
			if (ejbRef instanceof SerializableBusinessObjectHandler) {
				localBizClientHandler = ((SerializableBusinessObjectHandler)ejbRef).createObject();
			} else {
				localBizClientHandler = Proxy.getInvocationHandler(ejbRef);
			}
		} catch (IllegalArgumentException | IOException ex) {
			// Runs when ejbRef is not a JDK proxy (getInvocationHandler throws
			// IllegalArgumentException) or when the factory fails with IOException. The proxy is
			// then read from a private field of ejbRef's class named delegator.
			Proxy proxy = null;
			try {
				Field proxyField = ejbRef.getClass().getDeclaredField("delegator");
				proxyField.setAccessible(true);
				proxy = (Proxy) proxyField.get(ejbRef);
			} catch (Exception e) {
				throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._10), e);
			}
			localBizClientHandler = Proxy.getInvocationHandler(proxy);
		}

		try {
			BusinessObjectHandler handler;
			// The two known client handler types keep the target in fields declared at different
			// levels of their class hierarchies; any other handler type is rejected.
			if (localBizClientHandler instanceof LocalBusinessObjectClientHandler) {
				Field handlerField = localBizClientHandler.getClass().getDeclaredField("handler");
				handlerField.setAccessible(true);
				handler = (BusinessObjectHandler) handlerField.get(localBizClientHandler);

			} else if (localBizClientHandler instanceof EJB3ObjectClientProxyHandler) {
				// the handler field is declared two levels up the class hierarchy
				Field handlerField = localBizClientHandler.getClass().getSuperclass().getSuperclass().getDeclaredField("handler");
				handlerField.setAccessible(true);
				handler = (BusinessObjectHandler) handlerField.get(localBizClientHandler);
			} else {
				throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._21));
			}
			return handler;
		} catch (Exception e) {
			throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._10), e);
		}
	}

}
