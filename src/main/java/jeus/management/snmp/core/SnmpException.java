package jeus.management.snmp.core;

/**
 * Thrown when a variable cannot be read or written. It carries the SNMP error status that the
 * response reports, for example 2 (noSuchName), 6 (noAccess), 7 (wrongType) or 18
 * (inconsistentName).
 */
public class SnmpException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the message text, so callers can put the number straight into the response's
	 * error-status field.
	 */
	private final int errorStatus;

	public SnmpException(int errorStatus) {
		super("SNMP error status " + errorStatus);
		this.errorStatus = errorStatus;
	}

	public int getErrorStatus() {
		return errorStatus;
	}
}
