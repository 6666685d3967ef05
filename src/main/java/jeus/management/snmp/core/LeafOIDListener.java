/*
 * Base class for a handler bound to one leaf OID, optionally with an index suffix. A subclass
 * overrides its getValue, setValue, commit and undo hooks; by default reads and writes throw
 * SnmpException, and commit and undo do nothing. Static helpers convert a string to and from an
 * OID index of the form length followed by character codes, and split off the last OID component.
 * setCName records the context engine ID and context name.
 */
package jeus.management.snmp.core;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public abstract class LeafOIDListener {
	
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

	protected String uniqueId;
	public static final String ROWSTATUS_ACTIVE = "active";
	public static final String ROWSTATUS_NOT_IN_SERVICE = "notInService";
	public static final String ROWSTATUS_NOT_READY = "notReady";
	public static final String ROWSTATUS_CREATE_AND_GO = "createAndGo";
	public static final String ROWSTATUS_CREATE_AND_WAIT = "createAndWait";
	public static final String ROWSTATUS_DESTROY = "destroy";

	protected String contextEngineID;
	protected String contextName;

	protected String leafOID;



	public LeafOIDListener () {}

	public LeafOIDListener (String oid) {
		this.leafOID = oid;
	}

	public LeafOIDListener (String oid, String id) {
		this.leafOID = oid + "." + id;
		this.uniqueId = id;
	}



	public void commit() throws SnmpException {	}

	public static String createStringIndex(String s) {
		String ret = "";
		ret = ret + "." + s.length();
		for (int i=0; i<s.length(); i++) {
			ret = ret + ".";
			char c = s.charAt(i);
			// Both branches reduce to the character's own code, so "Ab1" becomes ".3.65.98.49".
			// Other characters are logged and left out, though the leading length still counts
			// them.
			if (c <= 'z' && c >= 'A') {
				ret = ret + Integer.toString((c - 'A') + 65);
			} else if (c >= '0' && c <= '9') {
				ret = ret + Integer.toString((c - '0') + 48);
			} else if (logger.isLoggable(JeusMessage_SNMP.SNMP_9_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_9_LEVEL,JeusMessage_SNMP.SNMP_9, String.valueOf(c));
			}
		}
		return ret;
	}


	public static String extractIndex(String oid) throws SnmpException {
		int i = oid.lastIndexOf('.');

		if (i < 0) {
			throw new SnmpException(18);
		}

		return oid.substring(i + 1);
	}


	public static String extractIndex(String oidprefix, String oid) throws SnmpException {
		int i = oid.indexOf(oidprefix);

		if (i < 0) {
			throw new SnmpException(18);
		}

		// When nothing follows the prefix and its dot, the index is empty.
		if (i >= oid.length() - oidprefix.length() - 1) {
			return "";
		}

		// Skips the prefix and the dot after it; e.g. prefix "1.3" in "1.3.2.65.66" leaves
		// "2.65.66", which decodes to "AB".
		int offset = i + 1 + oidprefix.length();
		String rest = oid.substring(offset);
		int nextIdx = 0;
		boolean first = true;
		int count = 0;
		char[] buf = new char[rest.length()];

		i = 0;
		while (true) {
			String component = null;
			int asciiCode = 0;
			nextIdx = rest.indexOf('.', i);

			if (nextIdx == -1){ // last one
				component = rest.substring(i, rest.length());
				nextIdx = rest.length();
			} else {
				component = rest.substring(i, nextIdx);
			}

			// the first component is the length of the index
			if (!first) {
				// A non-numeric component raises NumberFormatException. Codes at or above '0' map
				// back to the same character; smaller codes become '0'.
				asciiCode = (Integer.valueOf(component)).intValue();
				if (asciiCode >= 'A') {
					buf[count++] = (char)((asciiCode - 'A') + 65);
				} else if (asciiCode >= '0') {
					buf[count++] = (char)((asciiCode - '0') + 48);
				} else {
					if (logger.isLoggable(JeusMessage_SNMP.SNMP_10_LEVEL)) {
						logger.log(JeusMessage_SNMP.SNMP_10_LEVEL,JeusMessage_SNMP.SNMP_10, String.valueOf(asciiCode));
					}
					buf[count++] = '0';
				}
			}

			// The first component, the index length, is skipped without being checked against the
			// decoded count.
			first = false;
			i = nextIdx + 1; // '.'
			if (nextIdx >= rest.length()) {
				break;
			}
		}

		return new String(buf, 0, count);
	}

	protected static String extractOID(String oid) throws SnmpException {
		int i = oid.lastIndexOf('.');

		if (i < 0) {
			throw new SnmpException(18);
		}
		return oid.substring(0, i);
	}


	public String getFirstIndex() {
		return ".0";
	}


	public String getNextInstanceID(String reqOID) throws SnmpException {
		String instOID = null;

		// A scalar has the single instance oid.0, so only the exact OID yields a next instance;
		// anything else returns null.
		if (reqOID.equals(this.getOID())) {
			 instOID = reqOID + ".0"; // format : oid.0 for scalar
		}

		return instOID;
	}


	public String getOID() {
		return this.leafOID;
	}


	public AsnObject getValue(String oid) throws SnmpException {
		throw new SnmpException(6);
	}


	public boolean isJustCommit() {
		return false;
	}


	void setCName(byte[] cEngineID, byte[] cName) {
		if (cEngineID != null) {
			// Bytes become strings in the platform default charset.
			this.contextEngineID = new String(cEngineID);
		} else {
			this.contextEngineID = null;
		}

		if (cName != null) {
			this.contextName = new String(cName);
		} else {
			this.contextName = null;
		}
	}


	public void setValue (String oid, AsnObject value) throws SnmpException {
		throw new SnmpException(7);
	}


	public void undo() throws SnmpException {}


	public String getUniqueID() {
		return this.uniqueId;
	}
}
