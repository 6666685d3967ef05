package jeus.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the EJB containers keep for the current thread, by key.
 */
public class EJBRunningContext {
	/**
	 * Each thread gets its own map on first use. Entries stay until they are removed, so a reused
	 * thread still sees values set by earlier work.
	 */
	private static final ThreadLocal<Map<String, Object>> contexts = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			// Only its own thread ever reaches this map, so a plain HashMap is enough.
			return new HashMap<String, Object>();
		}
	};

	public static Object getCurrentContext(String key) {
		return contexts.get().get(key);
	}

	public static void setContext(String key, Object value) {
		contexts.get().put(key, value);
	}

	public static void removeContext(String key) {
		contexts.get().remove(key);
	}
}
