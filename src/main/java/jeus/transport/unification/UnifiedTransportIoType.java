package jeus.transport.unification;

/**
 * How the connections of a shared listen port are read and written.
 */
public enum UnifiedTransportIoType {
	/**
	 * The default type; IOComponentCreator is given 1 for it and 2 for BLOCKING.
	 */
	NON_BLOCKING,
	BLOCKING
}
