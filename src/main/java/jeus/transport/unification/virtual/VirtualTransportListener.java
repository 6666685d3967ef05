package jeus.transport.unification.virtual;

import jeus.transport.TransportException;

/**
 * A service on a shared listen port, reached by its virtual id or one of its aliases.
 */
public interface VirtualTransportListener {
	/**
	 * Whether the service takes connections now.
	 */
	boolean isActive();

	String getId();

	String[] getAliases();

	/**
	 * Name shown for the service in the port's listings.
	 */
	String getExposeName();

	/**
	 * A connection named this service; it takes the connection over.
	 */
	void onTransport(VirtualServerTransport transport) throws TransportException;

	/**
	 * Taking a connection over failed; the connection is closed.
	 */
	void processException();
}
