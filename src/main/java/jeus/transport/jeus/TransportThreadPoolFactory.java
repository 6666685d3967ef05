package jeus.transport.jeus;

import jeus.util.pool.ManagedThreadPool;

/**
 * Gives the thread pool that runs the requests of the connections of a message transport.
 */
public interface TransportThreadPoolFactory {
	/**
	 * Builds the pool from the settings of the message transport it will serve.
	 */
	ManagedThreadPool createThreadPool(JEUSTransportConfig config);
}
