/*
 * Converts objects returned from naming operations into forms that can be passed over RMI.
 * getObjectInstance returns Remote objects unchanged and exports contexts and enumerations as RMI
 * wrappers on the default RMI port. It rebuilds bindings and search results around a transportable
 * form of their bound object. Any other object that is not Serializable becomes null, while
 * Serializable objects are returned as given.
 */
package jeus.jndi.jns.delegate;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

import jeus.util.properties.JeusManagerPropertyValues;

public class JNSTransportableObjectFactory implements TransportableObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		Object transferable = obj;
		// Only non-Remote objects are examined below, tested in order as Context, Binding,
		// NamingEnumeration, and finally for Serializable.
		if (!isAlreadyTransportable(obj)) {
			if (obj instanceof Context) {
				transferable = makeTransportable((Context) obj, environment);
			} else if (obj instanceof Binding) {
				transferable = makeTransportable((Binding) obj, environment);
			} else if (obj instanceof NamingEnumeration) {
				transferable = makeTransportable((NamingEnumeration) obj, environment);
			} else if (!isSerializable(transferable)) {
				transferable = null;
			}
		}

		return transferable;
	}

	public boolean isAlreadyTransportable(Object obj) {
		return (obj instanceof Remote);
	}

	private Object makeTransportable(Binding binding, Hashtable environment) throws NamingException {
		// SearchResult extends Binding, so it is tested first to keep its attributes; a new result
		// is built only when the bound object changed identity, otherwise the original binding is
		// returned.
		if (binding instanceof SearchResult) {
			SearchResult result = (SearchResult) binding;
			Object object = result.getObject();
			Object transferable = JEUSNamingManager.getTransportableInstance(object, null, null, environment);
			Attributes attrs = result.getAttributes();
			if (object != transferable) {
				return new SearchResult(result.getName(), transferable, attrs);
			} else
				return binding;
		} else {
			Object object = binding.getObject();
			Object transferable = JEUSNamingManager.getTransportableInstance(object, null, null, environment);
			if (object != transferable) {
				return new Binding(binding.getName(), transferable);
			} else {
				return binding;
			}
		}
	}

	private Object makeTransportable(Context obj, Hashtable environment) throws NamingException {
		Remote remoteObj;
		// DirContext is tested first so directory operations stay available through
		// DirContextWrapper; any other Context gets a ContextWrapper.
		if (obj instanceof DirContext) {
			remoteObj = new DirContextWrapper((DirContext) obj, environment);
		} else {
			remoteObj = new ContextWrapper(obj, environment);
		}
		try {
			// Any export failure, including an Error, is printed and rethrown as a NamingException
			// that keeps only its text.
			UnicastRemoteObject.exportObject(remoteObj, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable te) {
			te.printStackTrace();
			throw new NamingException(te.toString());
		}
		return remoteObj;
	}

	private Object makeTransportable(NamingEnumeration ne, Hashtable environment) throws NamingException {
		Remote remoteObj = new NamingEnumerationWrapper(ne, environment);
		try {
			UnicastRemoteObject.exportObject(remoteObj, JeusManagerPropertyValues.getDefaultRMIPort());
		} catch (Throwable te) {
			te.printStackTrace();
			throw new NamingException(te.toString());
		}
		return remoteObj;
	}

	public boolean isSerializable(Object obj) {
		return (obj instanceof Serializable);
	}
}
