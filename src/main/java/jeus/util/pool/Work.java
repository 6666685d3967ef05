package jeus.util.pool;

/**
 * A unit of work given to a ManagedThreadPool.
 */
public interface Work extends Runnable {
	/**
	 * A name for the work; this interface does not require it to be unique.
	 */
	String getName();

	/**
	 * Asks the work to end as soon as it can.
	 */
	void release();
}
