/*
 * Exposes a local NamingEnumeration through RemoteNamingEnumeration. Each element from next is
 * passed through JEUSNamingManager.getTransportableInstance with the stored environment before
 * being returned. close closes the underlying enumeration and then unexports this wrapper.
 */
package jeus.jndi.jns.delegate;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NamingEnumerationWrapper implements RemoteNamingEnumeration {
	/**
	 * Being transient, a deserialized copy has a null delegate, which hasMore reports as having no
	 * more elements.
	 */
	private transient NamingEnumeration delegate;
	private Hashtable env;

	public NamingEnumerationWrapper(NamingEnumeration ne, Hashtable env) {
		delegate = ne;
		this.env = env;
	}

	public void close() throws NamingException {
		if (delegate != null) {
			delegate.close();
		}
		try {
			// exported by DirContextWrapper and JNSTransportableObjectFactory
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException notExported) {
		}
	}

	public boolean hasMore() throws NamingException {
		try {
			return delegate.hasMore();
		} catch (NullPointerException ex) {
			return false;
		}
	}

	public boolean hasMoreElements() {
		try {
			return hasMore();
		} catch (NamingException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public Object next() throws NamingException {
		return JEUSNamingManager.getTransportableInstance(delegate.next(), null, null, env);
	}

	public Object nextElement() {
		try {
			return next();
		} catch (NamingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
