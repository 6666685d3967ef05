package jeus.transport.jeus;

/**
 * How a connection of the message transport is read and written.
 */
public enum IoType {
	/**
	 * A new JEUSTransportConfig starts with NON_BLOCKING.
	 */
	NON_BLOCKING,
	BLOCKING
}
