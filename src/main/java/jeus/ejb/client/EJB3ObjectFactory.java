/*
 * Turns a JNDI Reference carrying an IsolatedStubWrapper into a business-interface object. A
 * wrapper with no live stub is rebuilt from its content, and a stateful bean gets a new session
 * id. A held proxy is reloaded through its handler. Any other object is treated as a local object
 * whose "delegator" proxy leads to the container, which creates a fresh object for stateful beans.
 */
package jeus.ejb.client;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.util.IsolatedStubWrapper;
import jeus.util.SecureSessionIdGenerator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB13;

/** The <code>EJB3ObjectFactory</code> creates the stub representing the beans loaded and deployed onto the
 * container.
 */
public class EJB3ObjectFactory implements ObjectFactory {

	// this defines the constant parameters used for the factory.
	public static final String ADDR_BIZ_OBJ_BYTE_ARRAY = "biz.obj.byte.arr";
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");

	/** This method creates the stub appropriate for the EJB. */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {

		// Per the JNDI ObjectFactory contract, null tells the caller this factory cannot build the
		// object.
		if (!(obj instanceof Reference)) return null;

		Reference ref = (Reference) obj;

		// A Reference without this address fails at getContent below and surfaces as an
		// EJBException.
		RefAddr bizObhAddr = ref.get(ADDR_BIZ_OBJ_BYTE_ARRAY);

		try {
			IsolatedStubWrapper stubWrapper = (IsolatedStubWrapper) bizObhAddr.getContent();

			Object businessObj = stubWrapper.getStub();

			// contains the proxy.
			EJB3ObjectClientProxyHandler clientStub = null;

			// A null stub means the wrapper holds only serialized content, so the proxy and its
			// handler are rebuilt from it.
			if(businessObj == null)
			{
				businessObj = stubWrapper.getReloadedObjectFromContent();
				clientStub = (EJB3ObjectClientProxyHandler)Proxy.getInvocationHandler(businessObj);
				boolean isStateful = clientStub.isStateful();
				String version = clientStub.getVersion();
				if(isStateful)
				{
					// Each pass through this path sets a newly generated id, so separate lookups
					// of a stateful bean get distinct session ids.
					String sessionId = SecureSessionIdGenerator.generateId();
					clientStub.setSessionId(sessionId);
				}
				if(logger.isLoggable(JeusMessage_EJB13._10104_LEVEL)) {
					logger.log(JeusMessage_EJB13._10104_LEVEL, JeusMessage_EJB13._10104, version,
						Boolean.valueOf(isStateful));
				}
				return businessObj;
			}

			if(businessObj instanceof Proxy) {
				clientStub = (EJB3ObjectClientProxyHandler)Proxy.getInvocationHandler(businessObj);
				// The caller receives the object that reloadProxy returns, not the held proxy.
				businessObj = clientStub.reloadProxy(businessObj);
			} else {
				// check if it is the LocalhomeImpl generated proxy.
				// get the delegator field value.
				Field proxyField = businessObj.getClass().getDeclaredField("delegator");
				// The field is private, so access must be forced; a class without it throws
				// NoSuchFieldException, which becomes an EJBException.
				proxyField.setAccessible(true);
				Proxy proxy = (Proxy) proxyField.get(businessObj);
				// get the call handler from the proxy.
				clientStub = (EJB3ObjectClientProxyHandler) Proxy.getInvocationHandler(proxy);
				BusinessObjectHandler localCallHandler = clientStub.getLocalCallHandler();
				SessionContainer container = localCallHandler._getContainer();
				// Stateful beans get a newly created business object and its client proxy; for
				// other containers the held object is returned as is.
				if(container instanceof StatefulSessionContainer) {
					localCallHandler = (BusinessObjectHandler) ((StatefulSessionContainer)container)
					.createObject(EJBIfObjectType.BUSINESSOBJECT, null, null);
					businessObj = localCallHandler.getClientProxy(clientStub.getInterfaceClass());
				}
			}
			
			return businessObj;

		} catch(Exception ex) {
			// Every failure, including a ClassCastException from an unexpected wrapper or handler,
			// is rethrown wrapped in EJBException.
			throw new EJBException(ex);
		}
	}

}
