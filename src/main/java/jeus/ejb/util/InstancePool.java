package jeus.ejb.util;

/**
 * A pool of reusable instances, such as the bean instances of a session bean, that grows up to a
 * maximum size and shrinks back to its spare count.
 */
public interface InstancePool<E> {

	/**
	 * Sets the pool up and creates its initial instances.
	 *
	 * @param resizingPeriod how often, in milliseconds, the pool shrinks to maxSpare idle instances
	 */
	public void initialize(Class<E> type, int initSize, int spare, int maxSpare, int maxSize, long resizingPeriod,
			InstancePoolHandler<E> handler) throws IllegalStateException, InstanceCreateException,
			IllegalArgumentException;

	/**
	 * Takes an idle instance, creating one when the pool isn't full.
	 */
	public E fetch() throws InstanceCreateException, IllegalStateException;

	/**
	 * Gives an instance taken by fetch back to the pool, where it becomes idle again.
	 */
	public void putback(E obj) throws IllegalStateException;

	/**
	 * Gives an instance back; one to be removed is dropped from the pool.
	 */
	public void putback(E obj, boolean isToBeRemoved) throws IllegalStateException;

	/**
	 * Drops idle instances above maxSpare and creates instances up to spare.
	 */
	public void shrink() throws InstanceCreateException, IllegalStateException;

	/**
	 * Drops the idle instances; with force, the instances in use as well.
	 */
	public void clear(boolean force);

	/**
	 * The type given to initialize, used when the handler creates no instance itself.
	 */
	public Class<E> getType();

	public int getInitSize();

	public int getSpare();

	public int getMaxSpare();

	/**
	 * The upper bound on size(), which counts available() plus actives().
	 */
	public int getMaxSize();

	/**
	 * Number of instances the pool holds, idle or in use.
	 */
	public int size();

	/**
	 * Number of idle instances.
	 */
	public int available();

	/**
	 * Number of instances in use.
	 */
	public int actives();

	/**
	 * The handler given to initialize, which creates and cleans up the instances.
	 */
	public InstancePoolHandler<E> getHandler();
}
