/*
 * Extends ByteArrayOutputStream so callers can read its internal buffer and byte count directly,
 * write an int at a given offset, and compare contents with another array.
 */
package jeus.util.cnet.classftp;

import java.io.ByteArrayOutputStream;

import jeus.util.cnet.NetUtil;

public class JSVByteArrayOutputStream extends ByteArrayOutputStream {
	private int maxcount = 0;
	
	public JSVByteArrayOutputStream() {
		super();
	}

	public JSVByteArrayOutputStream(int size) {
		super(size);
	}

	public int getCount() {
		return count;
	}

	public int getMaxCount() {
		return maxcount;
	}

	/**
	 * Returns the live backing array, not a copy; it may be longer than getCount, so readers must
	 * bound themselves by the count.
	 */
	public byte[] getByteArray() {
		return buf;
	}

	public void writeInt(int pos, int value) {
		NetUtil.writeInt(buf, pos, value);
		if (count > maxcount)
			maxcount = count;
	}

	public boolean isEqualTo(byte[] robj) {
		if (robj == null || robj.length != count) {
			return false;
		} else {
			boolean is_equals = true;
			// the first 16 bytes are not compared
			for (int i = 16; i < count; i++) {
				if (robj[i] != buf[i]) {
					is_equals = false;
					break;
				}
			}
			return is_equals;
		}
	}
}
