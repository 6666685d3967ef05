/*
 * Client-side Context that forwards each JNDI operation to a RemoteContext and converts any
 * Exception it raises, checked or not, into a NamingException through
 * JNDIUtil.makeNamingException. Results that are themselves remote objects are wrapped again
 * before they are returned. Remote contexts from createSubcontext, lookup and lookupLink become
 * JEUSRemoteContext or JEUSRemoteDirContext, and enumerations from list and listBindings become
 * JEUSRemoteNamingEnumeration, so callers keep working through plain javax.naming types. Other
 * return values, such as names, parsers, environment tables and bound objects, are returned
 * exactly as the delegate gives them.
 */
package jeus.jndi.jns.delegate;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.jns.common.JNDIUtil;

public class JEUSRemoteContext implements Context {

	/**
	 * Only the constructor sets this field, and nothing replaces it. The subclass passes the same
	 * object here and keeps its own RemoteDirContext-typed reference to it.
	 */
	private RemoteContext delegate = null;

	/**
	 * A null ctx is accepted; each later call then throws NullPointerException inside its try
	 * block, and the catch converts it like any other failure.
	 */
	public JEUSRemoteContext(RemoteContext ctx) {
		delegate = ctx;
	}

	public Object addToEnvironment(String propName, Object propVal)
			throws NamingException {
		try {
			return delegate.addToEnvironment(propName, propVal);
		} catch (Exception e) {
			// Catching Exception covers remote-call failures and NamingException alike, so each
			// failure leaves this class through makeNamingException; an Error is not caught.
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void bind(Name name, Object obj) throws NamingException {
		try {
			delegate.bind(name, obj);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void bind(String name, Object obj) throws NamingException {
		try {
			delegate.bind(name, obj);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	/**
	 * Closing goes to the remote delegate; this wrapper keeps no state of its own to release.
	 */
	public void close() throws NamingException {
		try {
			delegate.close();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		try {
			return delegate.composeName(name, prefix);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public String composeName(String name, String prefix)
			throws NamingException {
		try {
			return delegate.composeName(name, prefix);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Context createSubcontext(Name name) throws NamingException {
		try {
			// Each new subcontext gets a fresh wrapper around the returned RemoteContext, so its
			// operations get the same exception conversion.
			RemoteContext c = delegate.createSubcontext(name);
			return new JEUSRemoteContext(c);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Context createSubcontext(String name) throws NamingException {
		try {
			RemoteContext c = delegate.createSubcontext(name);
			return new JEUSRemoteContext(c);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void destroySubcontext(Name name) throws NamingException {
		try {
			delegate.destroySubcontext(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void destroySubcontext(String name) throws NamingException {
		try {
			delegate.destroySubcontext(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	/**
	 * The suppression covers the raw Hashtable return type; the table is returned as the delegate
	 * gives it.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable getEnvironment() throws NamingException {
		try {
			return delegate.getEnvironment();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public String getNameInNamespace() throws NamingException {
		try {
			return delegate.getNameInNamespace();
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NameParser getNameParser(Name name) throws NamingException {
		try {
			// The NameParser is returned as the delegate supplies it, without a wrapper.
			return delegate.getNameParser(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NameParser getNameParser(String name) throws NamingException {
		try {
			return delegate.getNameParser(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration list(Name name) throws NamingException {
		try {
			// Wrapping the remote enumeration lets callers iterate a standard NamingEnumeration.
			RemoteNamingEnumeration e = delegate.list(name);
			return new JEUSRemoteNamingEnumeration(e);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration list(String name) throws NamingException {
		try {
			RemoteNamingEnumeration e = delegate.list(name);
			return new JEUSRemoteNamingEnumeration(e);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration listBindings(Name name) throws NamingException {
		try {
			RemoteNamingEnumeration e = delegate.listBindings(name);
			return new JEUSRemoteNamingEnumeration(e);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration listBindings(String name) throws NamingException {
		try {
			RemoteNamingEnumeration e = delegate.listBindings(name);
			return new JEUSRemoteNamingEnumeration(e);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object lookup(Name name) throws NamingException {
		try {
			Object resolved = delegate.lookup(name);
			// RemoteDirContext is tested first because it is assignable to RemoteContext, as
			// JEUSRemoteDirContext shows by passing one to this class's constructor. Testing
			// RemoteContext first would wrap a directory context as a plain Context and hide its
			// attribute and search methods.
			if (resolved instanceof RemoteDirContext) {
				return new JEUSRemoteDirContext((RemoteDirContext) resolved);
			} else if (resolved instanceof RemoteContext) {
				return new JEUSRemoteContext((RemoteContext) resolved);
			}
			// Anything else is returned as is, including null, since instanceof is false for null.
			return resolved;
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object lookup(String name) throws NamingException {
		try {
			Object resolved = delegate.lookup(name);
			if (resolved instanceof RemoteDirContext) {
				return new JEUSRemoteDirContext((RemoteDirContext) resolved);
			} else if (resolved instanceof RemoteContext) {
				return new JEUSRemoteContext((RemoteContext) resolved);
			}
			return resolved;
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object lookupLink(Name name) throws NamingException {
		try {
			// This uses the same type test as lookup, applied to the object lookupLink returns
			// without following a terminal link.
			Object resolved = delegate.lookupLink(name);
			if (resolved instanceof RemoteDirContext) {
				return new JEUSRemoteDirContext((RemoteDirContext) resolved);
			} else if (resolved instanceof RemoteContext) {
				return new JEUSRemoteContext((RemoteContext) resolved);
			}
			return resolved;
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object lookupLink(String name) throws NamingException {
		try {
			Object resolved = delegate.lookupLink(name);
			if (resolved instanceof RemoteDirContext) {
				return new JEUSRemoteDirContext((RemoteDirContext) resolved);
			} else if (resolved instanceof RemoteContext) {
				return new JEUSRemoteContext((RemoteContext) resolved);
			}
			return resolved;
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rebind(Name name, Object obj) throws NamingException {
		try {
			delegate.rebind(name, obj);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rebind(String name, Object obj) throws NamingException {
		try {
			delegate.rebind(name, obj);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		try {
			return delegate.removeFromEnvironment(propName);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		try {
			delegate.rename(oldName, newName);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rename(String oldName, String newName) throws NamingException {
		try {
			// The String overloads here pass the raw string to the delegate without parsing it,
			// whereas DirContextWrapper builds a CompositeName for some of its String calls.
			delegate.rename(oldName, newName);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void unbind(Name name) throws NamingException {
		try {
			delegate.unbind(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void unbind(String name) throws NamingException {
		try {
			delegate.unbind(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

}
