package jeus.ejb.client;

/**
 * Holds a value together with the class loader that belongs to it.
 */
public class CalleeEJBInfo<V> {
	/**
	 * Both values are kept as given and may be null.
	 */
	public CalleeEJBInfo(V v, ClassLoader classLoader) {
		this.v = v;
		this.classLoader = classLoader;
	}

	public V getV() {
		return v;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}
	
	private V v;
	private ClassLoader classLoader;
}
