package jeus.transport.unification.protocol;

/**
 * A protocol that a shared listen port recognises by the first bytes a client sends.
 */
public interface NetworkProtocol {
	/**
	 * A short name such as "RMI"; RMI's toString gives it too.
	 */
	String getName();

	/**
	 * Bytes the port reads before it can tell this protocol.
	 */
	int getHeaderLength();

	/**
	 * Whether the first bytes of a connection are this protocol's.
	 */
	boolean matches(byte[] header);
}
