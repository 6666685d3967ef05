package jeus.transport.unification.protocol;

/**
 * Java RMI's stream protocol, which a client begins with the magic bytes "JRMI".
 */
public class RMI implements NetworkProtocol {
	/**
	 * Holds no state, so one instance serves all ports.
	 */
	private static final RMI instance = new RMI();

	private static final byte[] MAGIC = {'J', 'R', 'M', 'I'};

	private RMI() {
	}

	public static RMI getInstance() {
		return instance;
	}

	public String getName() {
		return "RMI";
	}

	public int getHeaderLength() {
		return MAGIC.length;
	}

	public boolean matches(byte[] header) {
		// A header shorter than the magic never matches.
		if (header.length < MAGIC.length) {
			return false;
		}
		// Only the first four bytes are compared; any later bytes are ignored.
		for (int i = 0; i < MAGIC.length; i++) {
			if (header[i] != MAGIC[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}
}
