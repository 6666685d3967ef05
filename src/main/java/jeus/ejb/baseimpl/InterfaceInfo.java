package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * A client view interface of a session bean with the proxy class made for it in the bean's class
 * loader.
 */
public class InterfaceInfo {

	protected final Class interfaze;

	/**
	 * Public and final, so it is read directly as well as through isRemote.
	 */
	public final boolean remote;

	protected final Class proxyClass;

	/**
	 * Whether the interface was generated for a bean with a no-interface view.
	 */
	protected boolean generatedIntf;

	public InterfaceInfo(Class interfaze, boolean remote, Class proxyClass) {
		this.interfaze = interfaze;
		this.remote = remote;
		this.proxyClass = proxyClass;
	}

	public Class getInterfaze() {
		return interfaze;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setGeneratedIntf(boolean generatedIntf) {
		this.generatedIntf = generatedIntf;
	}

	public boolean isGenIntf() {
		return generatedIntf;
	}

	/**
	 * Creates a proxy of the interface, of the proxy class kept here, that calls the handler.
	 */
	public Object newProxyInstance(InvocationHandler handler) {
		// The proxy is defined in the proxy class's loader; Proxy throws IllegalArgumentException
		// when that loader can't see interfaze.
		return Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[] { interfaze }, handler);
	}
}
