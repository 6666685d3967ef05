package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

/**
 * Encoded with the INTEGER tag (2) unless a subclass changes the type.
 */
public class AsnUnsignedInteger extends AsnObject {

	protected long value;

	public AsnUnsignedInteger(long v) {
		this.value = v;
		this.setType(AsnObject.ASN_INTEGER);
	}

	public AsnUnsignedInteger(InputStream in, int len) throws IOException {
		this.setType(AsnObject.ASN_INTEGER);		// by default
		if (len < 0 || len > in.available()) {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_55));
		}
		byte[] temp = new byte[len];

		int readLen = in.read(temp, 0, len);
		if (readLen == len) {
			// Decodes the content bytes as big-endian.
			long l = AsnObject.bytesToInteger(temp);
			this.value = l;
		} else {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_55));
		}
	}

	public long getValue() {
		return this.value;
	}

	public void setValue(long v) {
		this.value = v;
	}

	/**
	 * Minimal byte count, with leading zero bytes skipped and at least 1 byte; e.g. 0x1234 gives
	 * shift 8, so 2 bytes. A leading zero byte is added when the top bit is set, so 0x80 encodes as 0x00 0x80.
	 */
	public int size() {
		int shift = 56;

		while (shift > 0) {
			long v = 0xffL & (this.value >> shift);
			if (v != 0)
				break;
			shift -= 8;
		}
		return (shift >> 3) + 1 + (((this.value >> shift) & 0x80L) != 0 ? 1 : 0);
	}

	public String toString(String tab) {
		return String.valueOf(this.value);
	}

	public void write(OutputStream out) throws IOException {
		// Must match size() so the header length agrees with the bytes written.
		int shift = 56;

		while (shift > 0) {
			long v = 0xffL & (this.value >> shift);
			if (v != 0)
				break;
			shift -= 8;
		}

		boolean pad = ((this.value >> shift) & 0x80L) != 0;
		AsnObject.buildAsnHeader(out, this.getType(), (shift >> 3) + 1 + (pad ? 1 : 0));
		if (pad)
			out.write(0);
		while (shift >= 0) {
			out.write((byte) (0xffL & (this.value >> shift)));
			shift -= 8;
		}
	}
}
