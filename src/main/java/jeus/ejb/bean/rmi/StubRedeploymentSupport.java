/*
 * On a RemoteException or EJBException, changeStub looks the export name up again through a JNS
 * context and swaps in a new Stubs holder. lookupFromServer evicts cached entries whose version
 * equals the version of the stub that just failed. The volatile stubs field is replaced as a
 * whole, so readers see either the old holder or the new one. Subclasses supply
 * getActualStubFromHome, which turns the looked-up object into the stub that changeStub returns.
 */
package jeus.ejb.bean.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.naming.Context;

import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.jndi.CacheableContext;
import jeus.jndi.JNSContextFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;

/**
 * Replaces the current stub with a freshly looked up one when a failover exception occurs.
 */
public abstract class StubRedeploymentSupport implements Serializable {
	/*
	 * replaced as a whole when a new stub is found
	 */
	private volatile Stubs stubs;

	/**
	 * JNDI name that lookupFromServer resolves on every failover; setExportName can change it
	 * later.
	 */
	private String exportName;

	/**
	 * Used as PROVIDER_URL only when changeStub is called with a null host name.
	 */
	private String providerUrl;

	private static final JeusLogger logger = 
			JeusLogger.getLogger("jeus.ejb.client");

	public StubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version) {
		this.exportName = exportName;
		this.providerUrl = providerUrl;
		stubs = new Stubs(stub, version, null);
	}

	/**
	 * Mutates the current holder instead of replacing it; Stubs.setHomeStub casts the argument to
	 * RemoteInvokerClient, so anything else fails with ClassCastException.
	 */
	public void setHomeStub(Object homeStub) {
		stubs.setHomeStub(homeStub);
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public StubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version, Object homeStub) {
		this.exportName = exportName;
		this.providerUrl = providerUrl;

		stubs = new Stubs(stub, version, homeStub);
	}

	/**
	 * changeStub passes the raw looked-up object, possibly a proxy, and keeps whatever this
	 * returns as the new stub.
	 */
	protected abstract Object getActualStubFromHome(Object homeStub) throws Exception;

	/**
	 * For home-based stubs homeStub holds the RemoteInvokerClient handler; for
	 * EJBClientProxyHandler stubs changeStub leaves it null.
	 */
	private static class Stubs implements Serializable {
		private Object stub;
		private String version;
		private Object homeStub;

		public Stubs(Object stub, String version, Object homeStub) {
			this.stub = stub;
			this.version = version;
			this.homeStub = homeStub;
		}

		public Stubs(Stubs stubs) {
			this.stub = stubs.stub;
			this.version = stubs.version;
			this.homeStub = stubs.homeStub;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public Object getHomeStub() {
			return homeStub;
		}

		public void setHomeStub(Object homeStub) {
			this.homeStub = homeStub;
			((RemoteInvokerClient) homeStub).getVersion();
		}

		public Object getStub() {
			return stub;
		}

		public void setStub(Object stub) {
			this.stub = stub;
		}

		public String toString() {
			return JeusMessageBundles.getMessage(JeusMessage_EJB13._10014,
					stub, version, homeStub,
					Integer.toHexString(System.identityHashCode(this)));
		}
	}

	/**
	 * Any other throwable is not retried, and the log message gets " NOT " inserted.
	 */
	public static boolean isFailoverException(Throwable t) {
		boolean isfailoverException =
				t instanceof RemoteException || t instanceof EJBException;

		if(logger.isLoggable(JeusMessage_EJB12._9005_LEVEL))
			logger.log(JeusMessage_EJB12._9005_LEVEL, JeusMessage_EJB12._9005,
					new Object[]{isfailoverException ? "" : " NOT ", t, t.getCause()});

		return isfailoverException;
	}

	/**
	 * Returns the stub to retry with, or null when t is not a failover exception or the lookup
	 * fails; a non-null currentHostName overrides providerUrl.
	 */
	public Object changeStub(Throwable t, String currentHostName) {
		if (!isFailoverException(t)) {
			return null;
		}

		// lookupFromServer tries to move past any cached object that still reports this version.
		String triedVersion = stubs.getVersion();
		try {
			Object object = lookupFromServer(triedVersion, currentHostName);
			Object objectInvocationHandler = getInvocationHandlerFromProxy(object);

			// The holder is rebuilt only when the handler differs from the held one, so a repeated
			// failover onto the same home keeps the existing stub.
			if (objectInvocationHandler instanceof RemoteInvokerClient) {
				if (objectInvocationHandler != stubs.getHomeStub()) {
					Object stub = getActualStubFromHome(object);
					Object homeStub = getInvocationHandlerFromProxy(object);
					String version = ((RemoteInvokerClient) homeStub).getVersion();
					stubs = new Stubs(stub, version, homeStub);
				}
			} else {
				// In this branch the held stub is itself the EJBClientProxyHandler, so the
				// comparison is against the stub rather than the home.
				if (objectInvocationHandler != stubs.getStub()) {
					Object stub = getActualStubFromHome(object);
					String version = ((EJBClientProxyHandler) stub).getVersion();
					stubs = new Stubs(stub, version, null);
				}
			}

			// When no new holder was built, this is the same stub that just failed.
			return stubs.getStub();
		} catch (Throwable e) {
			// Any Throwable, including Errors, is only logged, and changeStub falls through to
			// return null.
			if(logger.isLoggable(JeusMessage_EJB12._9007_LEVEL))
				logger.log(JeusMessage_EJB12._9007_LEVEL, JeusMessage_EJB12._9007, e);
		}

		return null;
	}


	/**
	 * Loops until it finds a stub whose version differs from triedVersion, evicting the stale
	 * cached entry on the way, or until the lookup gives back the same stub.
	 */
	private Object lookupFromServer(String triedVersion, String currentHostName) throws Exception {
		Hashtable _env = new Hashtable();
		_env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");

		if (currentHostName != null) {
			_env.put(Context.PROVIDER_URL, currentHostName);
		} else {
			_env.put(Context.PROVIDER_URL, providerUrl);
		}

		// The cast is required for removeCache, which lookupFromServer uses to evict stale
		// entries.
		CacheableContext ctx = (CacheableContext) new JNSContextFactory().getInitialContext(_env);

		assert (exportName != null);

		// This may return the locally cached, stale object.
		Object currentCachedHomeStub = ctx.lookup(exportName);   //use local cached ctx
		Object invocationHandler = getInvocationHandlerFromProxy(currentCachedHomeStub);

		if(logger.isLoggable(JeusMessage_EJB13._10121_LEVEL))
			logger.log(JeusMessage_EJB13._10121_LEVEL, JeusMessage_EJB13._10121,
					_env.get(Context.PROVIDER_URL), currentCachedHomeStub, triedVersion);

		//Validates if we have some valid invocation handler. If not, do not loop, and return the first
		if (invocationHandler instanceof RemoteInvokerClient || invocationHandler instanceof EJBClientProxyHandler) {

			// Example: with triedVersion "v1" and a cached handler also at "v1", the entry is
			// evicted and looked up again; a handler at "v2" skips the loop and is returned
			// directly.
			while (getVersion(invocationHandler).equals(triedVersion)) {
				Object newFound = null;
				// Only the entry matching this exact object is evicted; a non-null result returns
				// the next lookup without checking its version.
				Object removed = ctx.removeCache(exportName, currentCachedHomeStub);
				if(logger.isLoggable(JeusMessage_EJB13._10122_LEVEL))
					logger.log(JeusMessage_EJB13._10122_LEVEL, JeusMessage_EJB13._10122, removed);
				if (removed != null) {
					newFound = ctx.lookup(exportName);
					if(logger.isLoggable(JeusMessage_EJB13._10124_LEVEL))
						logger.log(JeusMessage_EJB13._10124_LEVEL, JeusMessage_EJB13._10124, newFound);
					return newFound;
				}

				// Nothing was evicted, so this lookup may hand back the same cached object.
				newFound = ctx.lookup(exportName);
				if(logger.isLoggable(JeusMessage_EJB13._10123_LEVEL))
					logger.log(JeusMessage_EJB13._10123_LEVEL, JeusMessage_EJB13._10123, newFound);

				// The cache gave back the same object, so the search stops with it.
				if (newFound.equals(currentCachedHomeStub)) {
					break;
				}

				invocationHandler = getInvocationHandlerFromProxy(newFound);

				boolean changed;
				// RemoteInvokerClient handlers are compared with the held home stub, and others
				// with the held stub.
				if (invocationHandler instanceof RemoteInvokerClient) {
					changed = invocationHandler.equals(stubs.getHomeStub());
				} else {
					changed = invocationHandler.equals(stubs.getStub());
				}

				// A handler that differs from the held one is returned even if its version still
				// equals triedVersion.
				if (!changed) {
					return newFound;
				}

				// Otherwise the loop continues with this object and re-checks its version.
				currentCachedHomeStub = newFound;
			}
		}

		if(logger.isLoggable(JeusMessage_EJB13._10125_LEVEL))
			logger.log(JeusMessage_EJB13._10125_LEVEL, JeusMessage_EJB13._10125, currentCachedHomeStub);
		// Reached when the first version already differed, the handler type was unrecognised, or
		// the cache returned the same object.
		return currentCachedHomeStub;
	}


	/**
	 * Returns null for any other type.
	 */
	private String getVersion(Object obj) {
		String version = null;
		if (obj instanceof RemoteInvokerClient) {
			version = ((RemoteInvokerClient) obj).getVersion();
		} else if (obj instanceof EJBClientProxyHandler) {
			version = ((EJBClientProxyHandler) obj).getVersion();
		}

		return version;
	}

	/**
	 * A non-proxy is returned unchanged; a proxy whose handler is neither accepted type raises an
	 * Exception, which changeStub logs and turns into null.
	 */
	private Object getInvocationHandlerFromProxy(Object proxy) throws Exception {

		if (proxy instanceof Proxy) {
			InvocationHandler ih = Proxy.getInvocationHandler(proxy);
			if (ih instanceof RemoteEJBHomeClientHandler || ih instanceof EJBClientProxyHandler) {
				return ih;
			} else {
				throw new Exception(JeusMessageBundles.getMessage(JeusMessage_EJB13._10011));
			}
		}
		return proxy;
	}
}
