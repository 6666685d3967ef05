package jeus.management.snmp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

public class AsnOID extends AsnObject {
	/**
	 * Default kept by the no-argument constructor, so an "empty" OID still has components.
	 */
	private int[] value = { 1, 3, 6, 1, 4, 1, 674, 10889, 2, 1, 0 };

	/**
	 * This creates an 'empty' OID.
	 */
	public AsnOID() {
		this.setType(AsnObject.OBJID);
	}

	/**
	 * This creates an OID from an InputStream.
	 * 
	 * @param in
	 *            the InputStream containing the bytes representing the OID.
	 * @param len
	 *            the length of the underlying byte array.
	 */
	public AsnOID(InputStream in, int len) throws IOException {
		this.setType(AsnObject.OBJID);
		int val = 0;
		int err = 0;
		if (len <= 0)
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_56, getClass().getSimpleName()));
		byte bytes[] = new byte[len];

		err = in.read(bytes, 0, len);
		if (len != err)
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_56, getClass().getSimpleName()));
		// the last byte must terminate a sub-identifier
		if (bytes[len - 1] < 0)
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_56, getClass().getSimpleName()));

		// Calculate the length of OID
		int oidLength = 1;
		// Each byte with the high bit clear ends one sub-identifier. Starting at 1 accounts for
		// the first byte yielding two components. For example, 2B 06 01 gives 3 + 1 = 4
		// components.
		for(int i = 0; i < len; i++) {
			if (bytes[i] >= 0) oidLength++;
		}

		this.value = new int[oidLength];
		// The first byte packs 40*X+Y. For example, 0x2B = 43 gives 1 and 3.
		this.value[0] = (int) bytes[0] / 40;
		this.value[1] = (int) bytes[0] % 40;
		// sub-identifiers follow the first byte, 7 bits per byte, high bit set on all but the last byte
		int index = 1;
		// Decoding starts after the first byte. For example, 86 48 gives (6 << 7) | 0x48 = 840.
		for (int i = 2; i < this.value.length; i++) {
			val = 0;
			do {
				val = val << 7;
				val |= bytes[index] & 0x7f;
			} while (bytes[index++] < 0);

			this.value[i] = val;
		}
	}

	/**
	 * This creates an OID from a String represantation.
	 * 
	 * @param oid
	 *            the OID formatted as dotted digits.
	 */
	public AsnOID(String oid) {
		this.setType(AsnObject.OBJID);
		this.setOID(oid);
	}

	/**
	 * This changes the value of the last subid.
	 * 
	 * @param index
	 *            the value to set as the last subid.
	 */
	public void changeIndex(String index) {
		// Replaces only the last component. Non-numeric text throws NumberFormatException.
		this.value[this.value.length - 1] = Integer.valueOf(index).intValue();
	}

	/**
	 * Writes base-128, most significant group first, with 0x80 set on every byte except the last.
	 * Shift 28 covers bits 28-31, hence the first mask of 0x0F. For example, 840 gives 86 48, and
	 * 0 gives 00.
	 */
	private void encodeSubID(OutputStream out, int subId) throws IOException {
		int mask = 0x0F;
		int shifts = 28;
		// skip leading 7-bit groups that are zero
		while (shifts > 0 && ((subId >> shifts) & mask) == 0) {
			shifts -= 7;
			mask = 0x7F;
		}

		while (shifts >= 0) {
			byte subidByte = (byte) ((subId >> shifts) & mask);
			byte msb = (byte) (shifts > 0 ? 0x80 : 0x00);
			out.write((byte) (subidByte | msb));
			mask = 0x7F;
			shifts -= 7;
		}
	}

	public boolean equals(Object ob) {
		if (ob instanceof AsnOID)
			return same((AsnOID) ob);
		else
			return super.equals(ob);
	}

	/**
	 * Returns 0 for a single-component OID, which cannot be told apart from a trailing 0.
	 */
	public int extractIndex() {
		if (this.value.length > 1)
			return this.value[this.value.length - 1];
		else
			return 0;
	}

	/**
	 * Counts 7-bit groups: 127 gives 1, 128 gives 2. The count must match what encodeSubID writes,
	 * because size() feeds the header length.
	 */
	private int getSubIDLength(int subid) {
		int i = 1;
		for (int val = subid; (val = val >> 7) != 0; i++);
		return i;
	}

	/**
	 * This returns the underlying int array
	 * 
	 * @return the underlying int array
	 */
	public int[] getValue() {
		// Returns the internal array itself, so changes to it alter this OID.
		return this.value;
	}

	/**
	 * This compares a given OID to this OID.
	 * 
	 * @param ob
	 *            the OID that we want to compare to this
	 * @return true if the given OID is the same as this OID, false otherwise.
	 */
	public boolean same(AsnOID ob) {
		boolean res = false;
		// Same only when the lengths and every component match. A prefix does not count as same.
		if (this.value.length == ob.value.length) {
			int i = 0;
			while (i < this.value.length && this.value[i] == ob.value[i])
				i++;
			res = (i == this.value.length);
		}
		return res;
	}

	/**
	 * This sets the value of the AsnOID from a given String.
	 * 
	 * @param oid
	 *            the String that we want to set as the AsnOID's
	 */
	public void setOID(String oid) {
		// n dots give n + 1 components. On a non-numeric token, parsing stops after logging and
		// the remaining entries stay 0. For example, "1.3.x.1" gives [1, 3, 0, 0].
		int numberOfElements = 0;
		int dotIndex = oid.indexOf('.');
		while (dotIndex >= 0) {
			numberOfElements++;
			dotIndex = oid.indexOf('.', dotIndex + 1);
		}
		numberOfElements++;
		this.value = new int[numberOfElements];
		int i = 0;
		int index = 0;

		try {
			while (i < numberOfElements) {
				int j = oid.indexOf('.', index);
				String token;
				if (j > 0) {
					token = oid.substring(index, j);
				} else {
					token = oid.substring(index);
				}
				int number = Integer.valueOf(token).intValue();
				this.value[i] = number;
				index = j + 1;
				i++;
			}
		} catch (NumberFormatException ex) {
			if (logger.isLoggable(JeusMessage_SNMP.SNMP_8_LEVEL)) {
				logger.log(JeusMessage_SNMP.SNMP_8_LEVEL, JeusMessage_SNMP.SNMP_8, new Object[] { oid, ex.getMessage() });
			}
		}
	}

	/**
	 * This sets the value directly using an array of int.
	 * 
	 * @param newVal
	 *            the int array to set as value.
	 */
	public void setValue(int[] newVal) {
		this.value = newVal;
	}

	public int size() {
		int len = getSubIDLength(this.value[0] * 40 + this.value[1]);
		for (int i = 2; i < this.value.length; i++)
			len += getSubIDLength(this.value[i]);
		return len;
	}

	/**
	 * Needs at least one component.
	 */
	public String toString(String prefix) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < this.value.length - 1; i++)
			ret.append(this.value[i] + ".");
		ret.append(this.value[this.value.length - 1]);
		return ret.toString();
	}

	public void write(OutputStream out) throws IOException {
		buildAsnHeader(out, this.getType(), size());
		encodeSubID(out, this.value[0] * 40 + this.value[1]);
		for (int i = 2; i < this.value.length; i++)
			encodeSubID(out, this.value[i]);
	}
}
