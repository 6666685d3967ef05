package jeus.management.snmp.core;

/**
 * The user-based security of the SNMPv3 agent: the keys and algorithm of each user, the agent's
 * engine identity and the counters of failed security checks.
 */
public interface SecurityInterface {
	/**
	 * Returns the authentication key of the user, or null when the user is unknown.
	 */
	byte[] getAuthenticationPassword(byte[] userName);

	/**
	 * Returns the authentication algorithm of the user: 0 for HMAC-MD5, any other value for
	 * HMAC-SHA-1.
	 */
	int getAuthenticationAlgorithm(byte[] userName);

	/**
	 * Engine boots and engine time are the values USM checks to decide whether a message falls
	 * within its time window.
	 */
	long getEngineBoots();

	/**
	 * Returns the seconds since the engine started.
	 */
	long getEngineTime();

	byte[] getEngineID();

	/**
	 * Counts one more failure of the given usmStats OID and returns the new count.
	 */
	int getStats(String oid);
}
