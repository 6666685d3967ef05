package jeus.transport;

/**
 * The listening side of a transport.
 */
public interface TransportServer {
	/**
	 * Set it before start. The message transport server stops a connection accepted while no
	 * listener is set.
	 */
	void setAcceptListener(TransportAcceptListener listener);

	/**
	 * Takes connections for the services registered on it only, before the server is fully up.
	 */
	void preStart() throws TransportException;

	/**
	 * Takes all connections.
	 */
	void start() throws TransportException;

	/**
	 * Takes no new connections; those open stay.
	 */
	void preStop();

	/**
	 * Takes no connections and closes those it accepted.
	 */
	void stop();
}
