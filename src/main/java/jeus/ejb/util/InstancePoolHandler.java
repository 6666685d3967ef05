package jeus.ejb.util;

/**
 * Lets the owner of an InstancePool create the pooled instances and clean them up when the pool
 * removes them.
 */
public interface InstancePoolHandler<E> {

	/**
	 * Creates a new instance; null lets the pool create one with the type's default constructor.
	 */
	public E createInstance() throws Exception;

	/**
	 * Called on each new instance before it enters the pool.
	 */
	public void afterCreateInstance(E obj) throws Exception;

	/**
	 * Called before the pool drops an instance.
	 */
	public void beforeRemoveInstance(E obj);

	/**
	 * Called before the pool drops a batch of instances; what it returns is handed to
	 * afterRemoveInstances.
	 */
	public Object beforeRemoveInstances();

	/**
	 * Called once the batch is dropped, with the object beforeRemoveInstances returned for that
	 * batch.
	 */
	public void afterRemoveInstances(Object userData);
}
