/*
 * Adapts a RemoteNamingEnumeration to the NamingEnumeration interface by forwarding each call to
 * the delegate. hasMore, next and close turn any failure into a NamingException through
 * JNDIUtil.makeNamingException. hasMoreElements and nextElement cannot throw checked exceptions,
 * so they print the trace and throw a RuntimeException instead.
 */
package jeus.jndi.jns.delegate;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.jns.common.JNDIUtil;

public class JEUSRemoteNamingEnumeration implements NamingEnumeration {
	private RemoteNamingEnumeration delegate;

	public JEUSRemoteNamingEnumeration(RemoteNamingEnumeration rne) {
		delegate = rne;
	}

	public void close() throws NamingException {
		try {
			delegate.close();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public boolean hasMore() throws NamingException {
		try {
			return delegate.hasMore();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public boolean hasMoreElements() {
		try {
			return delegate.hasMoreElements();
		} catch (Exception e) {
			// The trace is printed here because the RuntimeException thrown next carries only a
			// fixed message, not the original cause.
			e.printStackTrace();
			throw new RuntimeException("Calling hasMoreElements() failed.");
		}
	}

	public Object next() throws NamingException {
		try {
			return delegate.next();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object nextElement() {
		try {
			return delegate.nextElement();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Calling nextElement() failed.");
		}
	}
}
