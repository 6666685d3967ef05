/*
 * Serves initial contexts of another naming provider to remote callers. export makes this object
 * remotely callable on the default RMI port and rebinds it in the local InitialContext under
 * "_jeus_RemoteContextFactory"; unexport reverses both steps. getContext reads a nested Hashtable
 * from the caller's "jeus.jndi.delegate.environment" entry. It instantiates the
 * InitialContextFactory named by that table's java.naming.factory.initial entry, then returns the
 * resulting context after passing it through JEUSNamingManager.getTransportableInstance.
 */
package jeus.jndi.jns.delegate;

import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.spi.InitialContextFactory;

import jeus.util.properties.JeusManagerPropertyValues;

public class RemoteContextFactoryImpl implements RemoteContextFactory {
	
	public void export() throws NamingException {
		try {
			UnicastRemoteObject.exportObject(this, JeusManagerPropertyValues.getDefaultRMIPort());
			
			InitialContext ctx = new InitialContext();
			
			ctx.rebind("_jeus_RemoteContextFactory", this);
		} catch (Throwable te) {
			te.printStackTrace();
			throw new NamingException(te.toString());
		}
	}

	public void unexport() throws NamingException {
		try {
			UnicastRemoteObject.unexportObject(this, true);
			InitialContext ctx = new InitialContext();
			ctx.unbind("_jeus_RemoteContextFactory");
		} catch (Throwable te) {
			te.printStackTrace();
			throw new NamingException(te.toString());
		}
	}

	public RemoteContext getContext(Hashtable env) throws NamingException {
		Hashtable delegate = null;
		try {
			// A null env or a missing entry leaves delegate null, which skips factory loading and
			// passes a null context on for conversion.
			if (env != null) {
				delegate = (Hashtable) env.get("jeus.jndi.delegate.environment");
			}
		} catch (ClassCastException ex) {
			throw new NoInitialContextException("The property "
					+ "jeus.jndi.delegate.environment"
					+ " ("
					+ env.get("jeus.jndi.delegate.environment")
					+ ") "
					+ "is not an instance of Hashtable.");
		}

		Context context;
		if (delegate == null) {
			context = null;
		} else {
			String factoryName = (String) delegate
					.get("java.naming.factory.initial");

			if (factoryName == null) {
				throw new NoInitialContextException("The property "
						+ "jeus.jndi.delegate.environment"
						+ "."
						+ "java.naming.factory.initial is null.");
			}

			InitialContextFactory icf;

			try {
				// The class is loaded without running its static initializers, and the
				// isAssignableFrom check rejects it before any instance is made; that
				// ClassCastException is caught below and reported as NoInitialContextException.
				Class factoryClass = Class.forName(factoryName, false,
						RemoteContextFactoryImpl.class.getClassLoader());
				if (!InitialContextFactory.class.isAssignableFrom(factoryClass)) {
					throw new ClassCastException(factoryName);
				}
				icf = (InitialContextFactory) factoryClass.newInstance();
			} catch (ClassNotFoundException ex) {
				throw new NoInitialContextException("Finding " + "jeus.jndi.delegate.environment"
						+ "."
						+ "java.naming.factory.initial" + " failed (" + factoryName
						+ ") " + "on the server");

			} catch (ClassCastException ex) {
				throw new NoInitialContextException("The class specified in "
						+ "jeus.jndi.delegate.environment"
						+ "."
						+ "java.naming.factory.initial" + " (" + factoryName
						+ ") " + "does not implement InitialContextFactory.");
			} catch (Exception ex) {
				NoInitialContextException newEx = new NoInitialContextException(
						"Instantiating " + "jeus.jndi.delegate.environment"
								+ "."
								+ "java.naming.factory.initial" + " failed ("
								+ factoryName + ") " + "on the server");
				newEx.setRootCause(ex);
				throw newEx;
			}

			// The nested delegate table, not the caller's env, is given to the factory and is also
			// the environment used for the conversion below.
			context = icf.getInitialContext(delegate);
		}

		return (RemoteContext) JEUSNamingManager.getTransportableInstance(
				context, null, null, delegate);
	}
}
