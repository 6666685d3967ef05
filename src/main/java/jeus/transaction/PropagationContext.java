/*
 * Carries a transaction's global ID and timeout between servers as one byte array, either parsed
 * from received bytes or built from a GTID. The layout is a two-byte unsigned length covering the
 * GTID plus the timeout, the GTID bytes, a four-byte timeout, and an optional trailing flag byte.
 * Bit needToRegisterBitMask of that flag byte says whether the receiver must register with the
 * root transaction manager. Both constructors fill the same final fields, and getBytes returns the
 * encoded array, whether it was received or built.
 */
package jeus.transaction;

import java.io.Serializable;
import java.util.HashMap;

import jeus.util.ByteUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM2;

public final class PropagationContext implements Serializable {
	private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	private final GTID gtid;
	private final long timeout;
	private final byte[] bytes;

	public static final int SIZE_GTID_LENGTH_FIELD = 2;

	public static final int TYPE_NULL_CTX = -1;
	public static final int TYPE_UNSPECIFIED_CTX = -2;

	public static final int TYPE_UNSPECIFIED_CTX_WITH_XID = -3;

	/**
	 * Defaults to true when no flag byte is present; being transient, it comes back false after
	 * Java deserialization, because field initializers do not run then.
	 */
	private transient boolean needToRootRegister = true;

	public PropagationContext(byte[] bytes) {
		if (logger.isLoggable(JeusMessage_TM2._4701_LEVEL))
			logger.logp(JeusMessage_TM2._4701_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4701, Utility.getDump(bytes));
		this.bytes = bytes;
		if (bytes == null || bytes.length < SIZE_GTID_LENGTH_FIELD)
			throw new IllegalArgumentException("invalid propagation context length");
		int retLength = ByteUtil.convertToUnsignedShort(bytes, 0);
		// The length field counts the GTID plus the four-byte timeout; e.g. a 20-byte GTID gives
		// 24, for a 26-byte array, or 27 with the flag byte.
		int gtidLength = retLength - 4;
		if (gtidLength < 0 || bytes.length < SIZE_GTID_LENGTH_FIELD + retLength)
			throw new IllegalArgumentException("invalid propagation context length : " + retLength);
		byte[] result = new byte[gtidLength];
		System.arraycopy(bytes, SIZE_GTID_LENGTH_FIELD, result, 0, gtidLength);
		timeout = ByteUtil.convertToInt(bytes, SIZE_GTID_LENGTH_FIELD + gtidLength);
		this.gtid = new GTID(result);
		// Any byte beyond the declared length is read as the flag byte.
		if (bytes.length != retLength + SIZE_GTID_LENGTH_FIELD)
			needToRootRegister = ((bytes[retLength + SIZE_GTID_LENGTH_FIELD] & TMConstants.needToRegisterBitMask) != 0);
	}
	
	public PropagationContext(GTID gtid, long timeout, HashMap<String, Object> contextMap) {
		if (logger.isLoggable(JeusMessage_TM2._4702_LEVEL))
			logger.logp(JeusMessage_TM2._4702_LEVEL, "PropagationContext", "<init>", JeusMessage_TM2._4702, new Object[] { gtid, String.valueOf(timeout)});
		this.gtid = gtid;
		this.timeout = timeout;

        // An empty map selects the older layout with no flag byte; the map must not be null.
        boolean originalProtocol = contextMap.isEmpty();
        TMInfo subTMInfo = contextMap.get(TMINFO) == null? null : (TMInfo) contextMap.get(TMINFO);

		byte[] gtidBytes = gtid.toBytes();
		int lengthGTIDSize = gtidBytes.length;

		int originalResultLength = SIZE_GTID_LENGTH_FIELD + lengthGTIDSize + TMInfo.SIZE_START_TIME ;

		int resultLength = originalProtocol? originalResultLength : originalResultLength + 1;
		byte[] result = new byte[resultLength];

		ByteUtil.putUnsingedShort(result, 0, lengthGTIDSize + TMInfo.SIZE_START_TIME );
		System.arraycopy(gtidBytes, 0, result, SIZE_GTID_LENGTH_FIELD, lengthGTIDSize);
		// The timeout slot is a signed int, so larger values are clamped to Integer.MAX_VALUE.
		ByteUtil.putInt(result, SIZE_GTID_LENGTH_FIELD + lengthGTIDSize, timeout > Integer.MAX_VALUE 
				? Integer.MAX_VALUE : (int) timeout);


		if (!originalProtocol) {
			byte info = 0x00;
			info |= needToRootRegister(subTMInfo, gtid.getTMInfo()) ? TMConstants.needToRegisterBitMask : 0x0;
			result[SIZE_GTID_LENGTH_FIELD + lengthGTIDSize + TMInfo.SIZE_START_TIME ] = info;
		}
		
		bytes = result;
	}

	/**
	 * Registration is needed when no sub TM info was supplied, or when this server's TM is not at
	 * the root TM's location.
	 */
	private boolean needToRootRegister(TMInfo subTMInfo, TMInfo rootTMInfo) {
		TMInfo currentTMInfo = TMServer.getTMInfo();
		return subTMInfo == null || !currentTMInfo.isSameLocation(rootTMInfo);
	}

	public final GTID getGTID() {
		return gtid;
	}

	public final long getTimeout() {
		return timeout;
	}

	public final byte[] getBytes() {
		return bytes;
	}

	public final boolean needToRootRegister() {
		return needToRootRegister;
	}

	public final String toString() {
		return gtid + " : " + timeout + " msec";
	}

    public static final String TMINFO = "tminfo";
}
