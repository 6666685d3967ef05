package jeus.cdi.weld;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.jboss.weld.bootstrap.api.Singleton;
import org.jboss.weld.bootstrap.api.SingletonProvider;

/**
 * Keeps Weld's singletons per application: the key is the application class loader, the topmost
 * loader above the thread's context class loader that the server's own classes don't share, so that
 * every module of an application sees the same container and other applications see theirs.
 */
public class ACLSingletonProvider extends SingletonProvider {

	@Override
	public <T> Singleton<T> create(Class<? extends T> type) {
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
		for (ClassLoader l = loader; l != null; l = l.getParent()) {
			if (isServerLoader(l, serverLoader)) {
				break;
			}
			applicationLoader = l;
		}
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
		private final Map<ClassLoader, Map<String, T>> store = new WeakHashMap<ClassLoader, Map<String, T>>();

		private synchronized Map<String, T> instances(boolean create) {
			ClassLoader key = getApplicationClassLoader();
			Map<String, T> map = store.get(key);
			if (map == null && create) {
				map = new HashMap<String, T>();
				store.put(key, map);
			}
			return map;
		}

		public T get(String id) {
			Map<String, T> map = instances(false);
			T value;
			synchronized (this) {
				value = map == null ? null : map.get(id);
			}
			if (value == null) {
				throw new IllegalStateException("Singleton " + id + " is not set for " + getApplicationClassLoader());
			}
			return value;
		}

		public boolean isSet(String id) {
			Map<String, T> map = instances(false);
			synchronized (this) {
				return map != null && map.get(id) != null;
			}
		}

		public void set(String id, T object) {
			Map<String, T> map = instances(true);
			synchronized (this) {
				map.put(id, object);
			}
		}

		public void clear(String id) {
			Map<String, T> map = instances(false);
			synchronized (this) {
				if (map != null) {
					map.remove(id);
				}
			}
		}
	}
}
