/*
 * Client-side handler for an EJB object proxy that adds a session id to the base handler's
 * identity. equals and isIdentical both match on ejbId, sessionId (null equals only null) and
 * interfaceName. hashCode mixes only ejbId and sessionId, and invokeJavaObjectMethod routes calls
 * to java.lang.Object methods.
 */
package jeus.ejb.client.jeus8;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.util.InvocationHandlerUtil;

public class EJBObjectClientProxyHandler extends EJBClientProxyHandler {
	private static final long serialVersionUID = 60L;

	protected boolean isStateful = false;

	public EJBObjectClientProxyHandler(String ejbIdVal, String internalSessionId, Class interfaceClass,
			RemoteInvoker stub, boolean callByReferenceVal, boolean isLocalProxy) {
		super(ejbIdVal, interfaceClass, stub, callByReferenceVal, isLocalProxy);
		// sessionId is inherited, and a null internalSessionId stays null.
		sessionId = internalSessionId;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof EJBObjectClientProxyHandler) {
			EJBObjectClientProxyHandler that = (EJBObjectClientProxyHandler) obj;
			// Throws NullPointerException if ejbId or interfaceName is null on this
			// handler.
			if (ejbId.equals(that.ejbId)
					&& (sessionId == null ? that.sessionId == null : sessionId.equals(that.sessionId))
					&& interfaceName.equals(that.interfaceName)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Unwraps arg to its invocation handler, so two different proxy instances with matching ids
	 * count as identical; a non-proxy arg never does.
	 */
	protected boolean isIdentical(Object proxy, Object arg) {
		if (proxy == arg) {
			return true;
		} else if (arg == null || !Proxy.isProxyClass(arg.getClass())) {
			return false;
		}

		Object other = Proxy.getInvocationHandler(arg);
		if (!(other instanceof EJBClientProxyHandler)) {
			return false;
		}

		EJBClientProxyHandler that = (EJBClientProxyHandler) other;
		if (ejbId.equals(that.ejbId) && (sessionId == null ? that.sessionId == null : sessionId.equals(that.sessionId))
				&& interfaceName.equals(that.interfaceName)) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// Zero marks "not yet computed", so a key that really hashes to 0 is recomputed on every
		// call.
		if (hashCode == 0) {
			int result = (ejbId == null ? 0 : ejbId.hashCode());
			result = 29 * result + (sessionId == null ? 0 : sessionId.hashCode());
			hashCode = result;
		}
		return hashCode;
	}

	public Object invokeJavaObjectMethod(Object proxy, Method method, Object[] args) {
		// Dispatches on the first letter only: 'e' is taken as equals and reads args[0], 'h' as
		// hashCode.
		switch (method.getName().charAt(0)) {
		case 'e':
			return isIdentical(proxy, args[0]);
		case 'h':
			return hashCode();
		default:
			return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
		}
	}

	public void setHomeHandle(String homeId, BusinessHome businessHome, ClassLoader loader) {
	}

}
