package jeus.transport;

/**
 * Takes the connections that a transport server accepts.
 */
public interface TransportAcceptListener {
	/**
	 * The transport arrives unstarted. It reads nothing until the listener starts it.
	 */
	void onAccept(TransportServer transportServer, Transport transport);
}
