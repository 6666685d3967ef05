/*
 * Models an ASN.1 OCTET STRING as a raw byte array. The array can be built from a stream, a
 * string, chars or bytes, and is encoded back as a tag/length header followed by the bytes.
 */
package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

public class AsnOctets extends AsnObject {

	byte[] value = null;

	public AsnOctets(InputStream in, int len) throws IOException {
		this.setType(AsnObject.ASN_OCTET_STR);
		// A length larger than what the stream reports as available fails before any bytes are
		// read.
		if (len < 0 || len > in.available()) {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_56,
										this.getClass().getSimpleName()));
		}
		this.value = new byte[len];

		// A single read must deliver all len bytes; a partial read is treated as malformed input.
		int readLen = in.read(this.value, 0, len);
		if (readLen == len) {
			String str = new String(this.value);
		} else {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_56,
										this.getClass().getSimpleName()));
		}
	}

	public AsnOctets(String s) {
		this(s.toCharArray());
		this.setType(AsnObject.ASN_OCTET_STR);
	}

	public AsnOctets(byte[] b) {
		// The array is stored by reference, so later changes by the caller show through in
		// getValue and write.
		this.value = b;
		this.setType(AsnObject.ASN_OCTET_STR);
	}

	public AsnOctets(char[] cbuf) {
		this.setValue(cbuf);
		this.setType(AsnObject.ASN_OCTET_STR);
	}

	public byte[] getValue() {
		return this.value;
	}

	public void setValue(String s) {
		this.setValue(s.toCharArray());
	}

	public void setValue(byte[] bufb) {
		this.value = bufb;
	}

	public void setValue(char[] cbuf) {
		this.value = new byte[cbuf.length];
		for (int i=0; i<cbuf.length; i++) {
			// Each char keeps only its low 8 bits, so ASCII maps one to one ('A' becomes 65) but
			// wider characters lose their high byte.
			this.value[i] = (byte)cbuf[i];
		}
	}

	public int size() {
		return this.value.length;
	}

	public String toString(String tab) {
		return String.valueOf(new String(this.value));
	}

	public void write(OutputStream out) throws IOException {
		AsnObject.buildAsnHeader(out, this.getType(), this.size());
		for (int i=0; i<this.value.length; i++)
			out.write(this.value[i]);
	}
}
