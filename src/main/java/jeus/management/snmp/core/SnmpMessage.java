package jeus.management.snmp.core;

/**
 * An SNMP message: the version, the community (versions 1 and 2c) or the SNMPv3 header with the
 * user-based security parameters and the scoped PDU context, and the PDU.
 * <p>
 * The version is kept as its number (1, 2 or 3); on the wire version 1 is 0 and 2c is 1. A message
 * built from a received sequence records in {@link #errorStatus} and {@link #secFailureReason}
 * why it cannot be served, and in {@link #discoveryPhase} whether it asks for the engine identity.
 * The answer to a received message reuses its header, so it carries the same message id, user and
 * security level.
 */
public class SnmpMessage {
	/** usmStatsUnsupportedSecLevels */
	static final String UNSUPPORTED_SEC_LEVEL = "1.3.6.1.6.3.15.1.1.1";
	/** usmStatsUnknownEngineIDs */
	static final String UNKNOWN_ENGINE_ID = "1.3.6.1.6.3.15.1.1.4";

	/**
	 * Bits of the single msgFlags byte. The privacy bit is not read, since an encrypted scoped PDU
	 * is found by its type instead.
	 */
	private static final int FLAG_AUTH = 0x01;
	private static final int FLAG_REPORTABLE = 0x04;

	/**
	 * True when a version 3 request names no authoritative engine: the agent answers with a
	 * report that gives its engine identity.
	 */
	public boolean discoveryPhase;

	/**
	 * Non-zero when the message cannot be served; the server then answers with a report of this
	 * status, if the sender asked for reports.
	 */
	public int errorStatus;

	/**
	 * The usmStats OID of the security check that failed, or null.
	 */
	public String secFailureReason;

	private long snmpVersion = 3;
	/**
	 * Only messages built here use this default; a received version 1 or 2c message replaces it.
	 */
	private byte[] community = "public".getBytes();

	private int msgID;
	private int msgMaxSize = AsnObject.MAX_PACKET_SIZE;
	private boolean reportable;
	private boolean authMode;
	private byte[] authoritativeEngineID;
	private int engineBoots;
	private int engineTime;
	private byte[] userName = new byte[0];
	private byte[] contextEngineID;
	private byte[] contextName = new byte[0];

	private byte[] authPassword;
	private int authAlgorithm = -1;

	private SnmpPdu pdu;

	public SnmpMessage() {
	}

	/**
	 * Reads a received message.
	 *
	 * @param sequence the decoded message
	 * @param security the agent's security, or null when it is off
	 */
	public SnmpMessage(AsnSequence sequence, SecurityInterface security) {
		AsnObject version = sequence.getObj(0);
		long wireVersion = version instanceof AsnInteger ? ((AsnInteger) version).getValue() : 0L;
		// Wire version 0 becomes 1 and wire 1 becomes 2; only SNMP_VERSION_3 maps to 3.
		snmpVersion = wireVersion == AsnObject.SNMP_VERSION_3 ? 3 : wireVersion + 1;

		if (snmpVersion < 3) {
			AsnObject communityObj = sequence.getObj(1);
			// A community that is not an octet string is read as empty rather than failing the
			// parse.
			community = communityObj instanceof AsnOctets ? ((AsnOctets) communityObj).getValue() : new byte[0];
			pdu = createPdu(sequence.getObj(2));
			return;
		}

		SnmpV3Header header = new SnmpV3Header();
		header.init(sequence);
		msgID = header.getMsgID();
		msgMaxSize = header.getMsgMaxSize();
		// An empty flags field means neither authenticated nor reportable.
		int flags = header.getMsgFlags().length > 0 ? header.getMsgFlags()[0] : 0;
		authMode = (flags & FLAG_AUTH) != 0;
		reportable = (flags & FLAG_REPORTABLE) != 0;

		SnmpSecurityParameters parameters = new SnmpSecurityParameters();
		parameters.init(header.getMsgSecurityParameters());
		authoritativeEngineID = parameters.getMsgAuthoritativeEngineID();
		engineBoots = parameters.getMsgAuthoritativeEngineBoots();
		engineTime = parameters.getMsgAuthoritativeEngineTime();
		// A missing user name keeps the empty default, so encoding and toString never see null.
		if (parameters.getMsgUserName() != null)
			userName = parameters.getMsgUserName();

		AsnObject scoped = sequence.getObj(3);
		// A plaintext scoped PDU is a constructed sequence; anything else is taken as encrypted.
		if (scoped instanceof AsnSequence && scoped.getType() == AsnObject.CONS_SEQ) {
			AsnSequence scopedPdu = (AsnSequence) scoped;
			contextEngineID = octets(scopedPdu.getObj(0));
			contextName = octets(scopedPdu.getObj(1));
			pdu = createPdu(scopedPdu.getObj(2));
		} else {
			// An encrypted scoped PDU: privacy is not supported by this agent.
			errorStatus = 16;
			// With security off, secFailureReason stays null and only errorStatus marks the
			// refusal.
			if (security != null)
				secFailureReason = UNSUPPORTED_SEC_LEVEL;
			pdu = new SnmpGetSetPdu();
			// Returning here skips the discovery check, so an encrypted discovery request is
			// refused, not answered with the engine identity.
			return;
		}

		if (authoritativeEngineID == null || authoritativeEngineID.length == 0) {
			discoveryPhase = true;
			// The sender does not know this engine yet and so holds no key for it, so the report
			// goes out unauthenticated.
			authMode = false;
			SnmpGetSetPdu report = new SnmpGetSetPdu();
			if (pdu instanceof SnmpGetSetPdu)
				report.setReqId(((SnmpGetSetPdu) pdu).getReqId());
			AsnUnsignedInteger count = new AsnUnsignedInteger(security != null ? security.getStats(UNKNOWN_ENGINE_ID) : 1);
			count.setType(AsnObject.COUNTER);
			// The ".0" suffix is the scalar instance of the counter.
			report.addNameValuePair(new AsnNameValuePair(UNKNOWN_ENGINE_ID + ".0", count));
			pdu = report;
		}
	}

	private static byte[] octets(AsnObject o) {
		return o instanceof AsnOctets ? ((AsnOctets) o).getValue() : new byte[0];
	}

	private static SnmpPdu createPdu(AsnObject o) {
		if (!(o instanceof AsnSequence))
			return new SnmpGetSetPdu();
		AsnSequence sequence = (AsnSequence) o;
		if (sequence.getType() == AsnObject.TRP_REQ_MSG)
			return new SnmpTrapPdu(sequence);
		return new SnmpGetSetPdu(sequence);
	}

	/**
	 * Encodes this message. For version 3 the security parameters carry the engine identity of
	 * the given security (or, without one, the engine the message names), and a zeroed
	 * authentication field of 12 bytes when the message is authenticated, which the Authenticator
	 * fills in after encoding.
	 *
	 * @param security the agent's security, or null
	 */
	public AsnSequence createAsnSequence(SecurityInterface security) {
		AsnSequence sequence = new AsnSequence();
		if (snmpVersion < 3) {
			sequence.add(new AsnInteger(snmpVersion - 1));
			sequence.add(new AsnOctets(community));
			sequence.add(pdu.createAsnSequence());
			return sequence;
		}

		// Engine identity order: the given security, then the engine the message named, then the
		// context engine, then empty.
		byte[] engineID = authoritativeEngineID;
		int boots = engineBoots;
		int time = engineTime;
		if (security != null) {
			engineID = security.getEngineID();
			boots = (int) security.getEngineBoots();
			time = (int) security.getEngineTime();
		} else if (engineID == null || engineID.length == 0) {
			engineID = contextEngineID;
		}
		if (engineID == null)
			engineID = new byte[0];

		SnmpSecurityParameters parameters = new SnmpSecurityParameters();
		parameters.setMsgAuthoritativeEngineID(engineID);
		parameters.setMsgAuthoritativeEngineBoots(boots);
		parameters.setMsgAuthoritativeEngineTime(time);
		parameters.setMsgUserName(userName);
		// 12 bytes is the truncated HMAC-MD5-96 or HMAC-SHA-96 digest. It must be zero while the
		// digest is computed over the whole encoded message.
		parameters.setMsgAuthenticationParameters(authMode ? new byte[12] : new byte[0]);
		parameters.setMsgPrivacyParameters(new byte[0]);

		SnmpV3Header header = new SnmpV3Header();
		header.setMsgID(msgID);
		header.setMsgMaxSize(msgMaxSize);
		// Only request classes ask for a report. Responses, reports and traps never do, so a
		// failure on them cannot start a report loop.
		int flags = (authMode ? FLAG_AUTH : 0) | (isConfirmed(pdu.getMsgType()) ? FLAG_REPORTABLE : 0);
		header.setMsgFlags(new byte[] { (byte) flags });
		// Security model 3 is the user-based security model.
		header.setMsgSecurityModel(3);
		header.setMsgSecurityParameters(parameters.createByteArray());

		AsnSequence headerSequence = header.createAsnSequence();
		// Only the first three elements of the header sequence are copied; the scoped PDU goes in
		// fourth.
		for (int i = 0; i < 3; i++)
			sequence.add(headerSequence.getObj(i));

		AsnSequence scopedPdu = new AsnSequence();
		// Without a context engine the scoped PDU names the authoritative engine chosen above.
		scopedPdu.add(new AsnOctets(contextEngineID != null ? contextEngineID : engineID));
		scopedPdu.add(new AsnOctets(contextName != null ? contextName : new byte[0]));
		scopedPdu.add(pdu.createAsnSequence());
		sequence.add(scopedPdu);
		return sequence;
	}

	/**
	 * The request classes, which ask for an answer.
	 */
	private static boolean isConfirmed(byte msgType) {
		return msgType == AsnObject.GET_REQ_MSG || msgType == AsnObject.GETNEXT_REQ_MSG
				|| msgType == AsnObject.GET_BULK_MSG || msgType == AsnObject.SET_REQ_MSG
				|| msgType == AsnObject.INFO_REQ_MSG;
	}

	/**
	 * True when the sender of a version 3 message asked for a report on failure.
	 */
	public boolean isReportRequired() {
		// The reportable flag exists only in version 3; for 1 and 2c this is always false.
		return snmpVersion == 3 && reportable;
	}

	public long getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(long snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public SnmpPdu getPdu() {
		return pdu;
	}

	public void setPdu(SnmpPdu pdu) {
		this.pdu = pdu;
	}

	public void setUserName(byte[] userName) {
		this.userName = userName;
	}

	public boolean isAuthMode() {
		return authMode;
	}

	public void setAuthMode(boolean authMode) {
		this.authMode = authMode;
	}

	/**
	 * Privacy is not supported: an encrypted request is refused, and an answer is never
	 * encrypted, so there is no mode to keep.
	 */
	public void setEncryptionMode(boolean encryptionMode) {
	}

	/**
	 * Returns the authentication algorithm (0 for MD5, otherwise SHA-1), or -1 to take the
	 * user's algorithm from the security.
	 */
	public int getAuthAlgorithm() {
		return authAlgorithm;
	}

	public void setAuthAlgorithm(int authAlgorithm) {
		this.authAlgorithm = authAlgorithm;
	}

	/**
	 * Returns the authentication key, or null to take the user's key from the security.
	 */
	public byte[] getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(byte[] authPassword) {
		this.authPassword = authPassword;
	}

	public byte[] getContextEngineID() {
		// Never null: an unset context engine reads as empty.
		return contextEngineID != null ? contextEngineID : new byte[0];
	}

	public void setContextEngineID(String contextEngineID) {
		// Uses the platform default charset; the same holds for setContextName.
		this.contextEngineID = contextEngineID.getBytes();
	}

	public byte[] getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName.getBytes();
	}

	public String toString() {
		return getClass().getName() + "{version=" + snmpVersion + ", msgID=" + msgID + ", user="
				+ new String(userName) + ", pdu=" + pdu + "}";
	}
}
