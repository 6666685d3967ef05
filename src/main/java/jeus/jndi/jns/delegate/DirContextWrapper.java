/*
 * Server-side adapter that exposes a local javax.naming DirContext through the RemoteDirContext
 * interface, building on ContextWrapper for the plain Context operations. Attribute, bind, rebind
 * and modify calls go straight to the held DirContext, and any NamingException it throws passes
 * through unchanged. Calls that yield another DirContext (subcontext creation and the two schema
 * lookups) send the result through makeTransportable, so the caller gets a RemoteDirContext. Each
 * String-named variant of those calls is first parsed into a CompositeName and then handled by the
 * Name overload. Each search wraps the delegate's result in a NamingEnumerationWrapper built with
 * env() and exports it through UnicastRemoteObject before returning it.
 */
package jeus.jndi.jns.delegate;

import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.util.properties.JeusManagerPropertyValues;

public class DirContextWrapper extends ContextWrapper implements RemoteDirContext {
	
	/**
	 * The ContextWrapper class keeps a Context as its delegate.  Therefore,
	 * when extending ContextWrapper to provide support for DirContext-specific
	 * operations, we must declare our own delegate here.
	 */
	private transient DirContext dirdelegate;
	
	/**
	 * Both constructors hand the same object to the superclass and to dirdelegate, so Context and
	 * DirContext calls reach one underlying context.
	 */
	public DirContextWrapper(DirContext delegate){
		super(delegate);
		this.dirdelegate = delegate;
	}

	/**
	 * Only the superclass constructor receives env; within this class, environment data is read
	 * back only through env() in the search methods.
	 */
	public DirContextWrapper(DirContext delegate, Hashtable env){
		super(delegate, env);
		this.dirdelegate = delegate;
	}

	/**
	 * Remote Methods.  We simply forward these to the delegate.
	 */
	@Override
	public void bind(String name, Object obj, Attributes attributes) throws NamingException {
		dirdelegate.bind(name, obj, attributes);
	}

	@Override
	public void bind(Name name, Object obj, Attributes attributes) throws NamingException {
		dirdelegate.bind(name, obj, attributes);
	}

	@Override
	public RemoteDirContext createSubcontext(String name, Attributes attributes) throws NamingException {
		// new CompositeName parses the string and throws InvalidNameException, a NamingException,
		// on malformed syntax such as an unmatched quote, before the delegate is touched.
		return createSubcontext(new CompositeName(name), attributes);
	}

	@Override
	public RemoteDirContext createSubcontext(Name name, Attributes attributes) throws NamingException {
		// The delegate creates the subcontext before makeTransportable runs, so if the conversion
		// fails the subcontext already exists and the caller sees only a NamingException.
		return (makeTransportable(dirdelegate.createSubcontext(name, attributes)));
	}

	public Attributes getAttributes(String name) throws NamingException {
		return dirdelegate.getAttributes(name);
	}

	@Override
	public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
		return dirdelegate.getAttributes(name, attrIds);
	}

	@Override
	public Attributes getAttributes(Name name) throws NamingException {
		return dirdelegate.getAttributes(name);
	}

	@Override
	public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
		return dirdelegate.getAttributes(name, attrIds);
	}

	@Override
	public RemoteDirContext getSchema(String name) throws NamingException {
		// This takes the same string-to-CompositeName route as createSubcontext, so
		// getSchema("a/b") reaches the Name overload as a two-component name.
		return getSchema(new CompositeName(name));
	}

	@Override
	public RemoteDirContext getSchema(Name name) throws NamingException {
		return (makeTransportable(dirdelegate.getSchema(name)));
	}

	@Override
	public RemoteDirContext getSchemaClassDefinition(String name) throws NamingException {
		return getSchemaClassDefinition(new CompositeName(name));
	}

	@Override
	public RemoteDirContext getSchemaClassDefinition(Name name) throws NamingException {
		return (makeTransportable(dirdelegate.getSchemaClassDefinition(name)));
	}

	/**
	 * Try to convert obj to a transportable form, using
	 * makeTransportable().  The result is cast to RemoteDirContext
	 * and returned; if it is not one, a NamingException is thrown.
	 */
	final protected RemoteDirContext makeTransportable(DirContext obj) throws NamingException {
		try {
			// The (Object) cast makes the compiler pick the Object-typed makeTransportable.
			// Without the cast, overload resolution would choose this DirContext method again and
			// recurse until the stack overflows. A null result passes the cast and is returned as
			// null.
			return ((RemoteDirContext) makeTransportable((Object) obj));
		} 
		catch (ClassCastException e) {
			// Only a ClassCastException from the cast is converted here; other exceptions from the
			// Object overload are not caught in this method.
			throw new NamingException("A TransportableObjectFactory converted " + obj.toString() + " into an object that does not implement DirContext.");
		}
	}

	@Override
	public void modifyAttributes(String name, int mod_op, Attributes attributes) throws NamingException {
		dirdelegate.modifyAttributes(name, mod_op, attributes);
	}

	@Override
	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
		dirdelegate.modifyAttributes(name, mods);
	}

	@Override
	public void modifyAttributes(Name name, int mod_op, Attributes attributes) throws NamingException {
		dirdelegate.modifyAttributes(name, mod_op, attributes);
	}

	@Override
	public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
		dirdelegate.modifyAttributes(name, mods);
	}

	@Override
	public void rebind(String name, Object obj, Attributes attributes) throws NamingException {
		dirdelegate.rebind(name, obj, attributes);
	}

	@Override
	public void rebind(Name name, Object obj, Attributes attributes) throws NamingException {
		dirdelegate.rebind(name, obj, attributes);
	}

	@Override
	public RemoteNamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
		// The delegate search runs before the try block, so its NamingException reaches the caller
		// as thrown; only the export step is translated.
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, filter, cons), env());

		try {
			// Exporting makes the wrapper reachable by remote calls on the port returned by
			// JeusManagerPropertyValues.getDefaultRMIPort().
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(String name, String filter, Object[] filterArgs, SearchControls cons) throws NamingException {
		// The export sequence is the same as in the other searches; filterArgs go unchanged to the
		// delegate, which substitutes them into the filter's placeholders.
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, filter, filterArgs, cons), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(String name, Attributes attributes) throws NamingException {
		// This overload matches on Attributes instead of a filter string, but its result goes
		// through the same wrap-and-export steps.
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, attributes), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(String name, Attributes attributes, String[] attrIds) throws NamingException {
		// attrIds limits which attributes each result carries; the array is passed to the delegate
		// as given.
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, attributes, attrIds), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, filter, cons), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(Name name, String filter, Object[] filterArgs, SearchControls cons) throws NamingException {
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, filter, filterArgs, cons), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(Name name, Attributes attributes) throws NamingException {
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, attributes), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}

	@Override
	public RemoteNamingEnumeration search(Name name, Attributes attributes, String[] attrIds) throws NamingException {
		// Each call exports a new wrapper, so every search result is a separately exported object.
		NamingEnumerationWrapper e =
			new NamingEnumerationWrapper(dirdelegate.search(name, attributes, attrIds), env());

		try {
			UnicastRemoteObject.exportObject(e, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable e1) {
			e1.printStackTrace();
			throw new NamingException(e1.toString());
		}
		return e;
	}
	
}
