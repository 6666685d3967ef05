/*
 * Rebuilds an EJB business-interface proxy's invocation handler from the bean's container id, its
 * internal session id and the interface class name. createObject finds the container through
 * EJBEngine and asks it for the session's handler. It then builds a client proxy for the
 * interface, loaded by the thread context class loader, and returns that proxy's invocation
 * handler.
 */
package jeus.ejb.io;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.ejb.EJBException;

import jeus.ejb.BeanContainer;
import jeus.ejb.EJBEngine;
import jeus.ejb.baseimpl.BusinessObjectHandler;

public class SerializableBusinessObjectHandler implements SerializableObjectFactory {

	private String ejbId;

	private String internalSessionId;

	private String interfaceName;

	public SerializableBusinessObjectHandler(String ejbId, String internalSessionId, String interfaceClassName) {
		this.ejbId = ejbId;
		this.internalSessionId = internalSessionId;
		this.interfaceName = interfaceClassName;
	}
	
	/**
	 * A null ejbId or an unknown container gives IOException, but a class-loading or proxy failure
	 * is wrapped in EJBException instead.
	 */
	public Object createObject() throws IOException {
		if (ejbId == null)
			throw new IOException("ejbId is null");

		BeanContainer container = EJBEngine.getContainer(ejbId);
		
		if (container == null)
			throw new IOException("EJB " + ejbId + " does not exist");

		BusinessObjectHandler handler = container.getBusinessObjectHandler(internalSessionId);
		Proxy proxy;
		try {
			Class interfaze = Thread.currentThread().getContextClassLoader().loadClass(interfaceName);
			proxy = (Proxy) handler.getClientProxy(interfaze);
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return Proxy.getInvocationHandler(proxy);
	}
}
