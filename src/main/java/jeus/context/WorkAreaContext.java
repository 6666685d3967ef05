package jeus.context;

/**
 * The work area of the current thread.
 */
public class WorkAreaContext {
	private static final ThreadLocal<Object> current = new ThreadLocal<Object>();

	public static Object getCurrent() {
		return current.get();
	}

	public static void setCurrent(Object workArea) {
		current.set(workArea);
	}

	/**
	 * Removes the thread's entry; after this, getCurrent returns null.
	 */
	public static void clear() {
		current.remove();
	}
}
