/*
 * Client-side DirContext built on JEUSRemoteContext. Plain Context calls are inherited and reach
 * the remote object through the superclass. Attribute, schema, modify, bind, rebind and search
 * calls go through a second reference to that same object, typed as RemoteDirContext. Each
 * directory call converts any Exception into a NamingException with JNDIUtil.makeNamingException.
 * Returned remote directory contexts are wrapped in new JEUSRemoteDirContext instances and search
 * results in JEUSRemoteNamingEnumeration, so callers stay within javax.naming.directory types.
 * DirContextWrapper in this document is one implementation of the RemoteDirContext interface these
 * calls target.
 */
package jeus.jndi.jns.delegate;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.jndi.jns.common.JNDIUtil;

public class JEUSRemoteDirContext extends JEUSRemoteContext implements
		DirContext {
	/**
	 * Holds the same object given to the superclass; keeping it typed as RemoteDirContext avoids a
	 * cast in every directory method.
	 */
	private RemoteDirContext dirCtx = null;

	/**
	 * Passing dirCtx to super makes inherited lookup, list and other Context calls reach this same
	 * remote context.
	 */
	public JEUSRemoteDirContext(RemoteDirContext dirCtx) {
		super(dirCtx);
		this.dirCtx = dirCtx;
	}

	public void bind(Name name, Object obj, Attributes attrs)
			throws NamingException {
		try {
			// The attributes are forwarded with the object; binds without attributes still go
			// through the inherited two-argument bind.
			dirCtx.bind(name, obj, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void bind(String name, Object obj, Attributes attrs)
			throws NamingException {
		try {
			dirCtx.bind(name, obj, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext createSubcontext(Name name, Attributes attrs)
			throws NamingException {
		try {
			// The inherited one-argument createSubcontext yields a plain JEUSRemoteContext; only
			// this attribute-taking overload produces a directory wrapper.
			RemoteDirContext dirDelegate = dirCtx
					.createSubcontext(name, attrs);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext createSubcontext(String name, Attributes attrs)
			throws NamingException {
		try {
			RemoteDirContext dirDelegate = dirCtx
					.createSubcontext(name, attrs);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Attributes getAttributes(Name name) throws NamingException {
		try {
			// The Attributes are returned as the remote side provides them, with no wrapping.
			return dirCtx.getAttributes(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Attributes getAttributes(Name name, String[] ids)
			throws NamingException {
		try {
			return dirCtx.getAttributes(name, ids);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Attributes getAttributes(String name) throws NamingException {
		try {
			return dirCtx.getAttributes(name);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public Attributes getAttributes(String name, String[] ids)
			throws NamingException {
		try {
			return dirCtx.getAttributes(name, ids);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext getSchema(Name name) throws NamingException {
		try {
			// The schema tree is itself a directory context, so it gets its own wrapper and the
			// same exception conversion.
			RemoteDirContext dirDelegate = dirCtx.getSchema(name);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext getSchema(String name) throws NamingException {
		try {
			RemoteDirContext dirDelegate = dirCtx.getSchema(name);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext getSchemaClassDefinition(Name name)
			throws NamingException {
		try {
			// A schema class definition comes back as a directory context and is wrapped the same
			// way as a schema root.
			RemoteDirContext dirDelegate = dirCtx.getSchemaClassDefinition(name);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public DirContext getSchemaClassDefinition(String name)
			throws NamingException {
		try {
			RemoteDirContext dirDelegate = dirCtx.getSchemaClassDefinition(name);
			return new JEUSRemoteDirContext(dirDelegate);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void modifyAttributes(Name name, int mod_op, Attributes attrs)
			throws NamingException {
		try {
			// mod_op is passed through without checks, so the remote side decides how to treat a
			// value other than DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
			dirCtx.modifyAttributes(name, mod_op, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void modifyAttributes(Name name, ModificationItem[] mods)
			throws NamingException {
		try {
			// The ModificationItem array is forwarded whole; this class does not split it or apply
			// its items one by one.
			dirCtx.modifyAttributes(name, mods);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void modifyAttributes(String name, int mod_op, Attributes attrs)
			throws NamingException {
		try {
			dirCtx.modifyAttributes(name, mod_op, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void modifyAttributes(String name, ModificationItem[] mods)
			throws NamingException {
		try {
			dirCtx.modifyAttributes(name, mods);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rebind(Name name, Object obj, Attributes attrs)
			throws NamingException {
		try {
			dirCtx.rebind(name, obj, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public void rebind(String name, Object obj, Attributes attrs)
			throws NamingException {
		try {
			dirCtx.rebind(name, obj, attrs);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(Name name, Attributes matchingAttributes)
			throws NamingException {
		try {
			// The remote result is wrapped so callers iterate a standard NamingEnumeration; a null
			// matchingAttributes is forwarded unchanged.
			RemoteNamingEnumeration naming = dirCtx.search(name, matchingAttributes);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(Name name, Attributes matchingAttributes,
			String[] attributesToReturn) throws NamingException {
		try {
			RemoteNamingEnumeration naming = dirCtx.search(name, matchingAttributes, attributesToReturn);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(Name name, String filterExpr,
			Object[] filterArgs, SearchControls cons) throws NamingException {
		try {
			// filterArgs are forwarded unchanged for the remote side to substitute into
			// filterExpr.
			RemoteNamingEnumeration naming = dirCtx.search(name, filterExpr, filterArgs, cons);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(Name name, String filter, SearchControls cons)
			throws NamingException {
		try {
			RemoteNamingEnumeration naming = dirCtx.search(name, filter, cons);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(String name, Attributes matchingAttributes)
			throws NamingException {
		try {
			RemoteNamingEnumeration naming = dirCtx.search(name, matchingAttributes);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(String name, Attributes matchingAttributes,
			String[] attributesToReturn) throws NamingException {
		try {
			RemoteNamingEnumeration naming = dirCtx.search(name, matchingAttributes, attributesToReturn);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(String name, String filterExpr,
			Object[] filterArgs, SearchControls cons) throws NamingException {
		try {
			RemoteNamingEnumeration naming = dirCtx.search(name, filterExpr, filterArgs, cons);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

	public NamingEnumeration search(String name, String filter, SearchControls cons)
			throws NamingException {
		try {
			// Like every String overload here, this one passes the name string straight through;
			// this class does no parsing of names.
			RemoteNamingEnumeration naming = dirCtx.search(name, filter, cons);
			return new JEUSRemoteNamingEnumeration(naming);
		} catch (Exception e) {
			throw JNDIUtil.makeNamingException(e);
		}
	}

}
