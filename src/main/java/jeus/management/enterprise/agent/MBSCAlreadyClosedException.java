package jeus.management.enterprise.agent;

/**
 * Thrown when the MBean server connections of a checker are used after they have been closed.
 */
public class MBSCAlreadyClosedException extends IllegalStateException {
	/**
	 * Fixed so serialized instances stay readable when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
