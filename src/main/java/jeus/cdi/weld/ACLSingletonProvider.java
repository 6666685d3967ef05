package jeus.cdi.weld;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import jeus.server.classloader.ApplicationRootClassLoader;

import org.jboss.weld.bootstrap.api.Singleton;
import org.jboss.weld.bootstrap.api.SingletonProvider;
import org.jboss.weld.bootstrap.api.helpers.RegistrySingletonProvider;

/**
 * Keeps Weld's singletons per application: each application's container is kept under the id it
 * was started with, the context id that Weld's callers name. A caller that names no context
 * (Weld's static instance) gets the container of the application class loader of
 * its thread: the topmost loader above the thread's context class loader below the applications'
 * root loader and the server's own loaders, so that every module of an application sees the same
 * container and other applications see theirs.
 */
public class ACLSingletonProvider extends SingletonProvider {

	@Override
	public <T> Singleton<T> create(Class<? extends T> type) {
		// Each call gets a separate singleton with its own store.
		return new ACLSingleton<T>();
	}

	/**
	 * Returns the application class loader of the calling thread; the server's loader when the
	 * thread runs no application.
	 */
	static ClassLoader getApplicationClassLoader() {
		ClassLoader serverLoader = ACLSingletonProvider.class.getClassLoader();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			return serverLoader;
		}
		ClassLoader applicationLoader = null;
		// Climbs until the applications' root loader or a server loader; the last loader passed is
		// the topmost of the application. A web loader under an application loader under the root
		// gives the application loader.
		for (ClassLoader l = loader; l != null; l = l.getParent()) {
			if (l instanceof ApplicationRootClassLoader || isServerLoader(l, serverLoader)) {
				break;
			}
			applicationLoader = l;
		}
		// None passed when the context loader is itself the root or a server loader.
		return applicationLoader == null ? serverLoader : applicationLoader;
	}

	private static boolean isServerLoader(ClassLoader loader, ClassLoader serverLoader) {
		for (ClassLoader l = serverLoader; l != null; l = l.getParent()) {
			if (l == loader) {
				return true;
			}
		}
		return false;
	}

	private static class ACLSingleton<T> implements Singleton<T> {
		private final Map<String, T> store = new HashMap<String, T>();
		/**
		 * Weak keys let the loader of an undeployed application be collected.
		 */
		private final Map<ClassLoader, String> applicationIds = new WeakHashMap<ClassLoader, String>();

		private synchronized T find(String id) {
			T value = store.get(id);
			// Only the static instance falls back to the caller's application; any other id must
			// match exactly.
			if (value == null && RegistrySingletonProvider.STATIC_INSTANCE.equals(id)) {
				String applicationId = applicationIds.get(getApplicationClassLoader());
				value = applicationId == null ? null : store.get(applicationId);
			}
			return value;
		}

		public T get(String id) {
			T value = find(id);
			if (value == null) {
				throw new IllegalStateException("Singleton " + id + " is not set for " + getApplicationClassLoader());
			}
			return value;
		}

		public boolean isSet(String id) {
			return find(id) != null;
		}

		public synchronized void set(String id, T object) {
			store.put(id, object);
			// The caller's application loader is tied to this id; a later set from the same loader
			// replaces it.
			applicationIds.put(getApplicationClassLoader(), id);
		}

		public synchronized void clear(String id) {
			store.remove(id);
			// Unties every loader that pointed at this id.
			applicationIds.values().removeAll(Collections.singleton(id));
		}
	}
}
