package jeus.connector.pool;

/**
 * Decides by how many idle connections a pool may shrink. A pool may name its own class in its
 * configuration; it needs a public no-argument constructor.
 */
public interface ConnectionPoolResizer
{
	/**
	 * Receives the name of the pool this instance serves; failure is reported as
	 * ConnectionPoolException.
	 */
	void initialize(String poolName) throws ConnectionPoolException;

	/**
	 * Number of connections the pool may close now, given its minimum, maximum and current size.
	 */
	int getSizeToBeShrinked(int min, int max, int current);

	/**
	 * Forgets the size history, after the pool was resized by other means.
	 */
	void refresh();

	void destroy();
}
