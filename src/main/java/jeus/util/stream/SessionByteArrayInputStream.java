package jeus.util.stream;

import java.io.ByteArrayInputStream;

/**
 * Reads a part of a session's byte array and tells where in the array it stands.
 */
public class SessionByteArrayInputStream extends ByteArrayInputStream {
	public SessionByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	/**
	 * Reading stops at offset + length, or at the array end if that comes first.
	 */
	public SessionByteArrayInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	/**
	 * The index in the array of the next byte to read.
	 */
	public int getPos() {
		// pos counts from the start of buf, not from offset. A stream made with offset 10 starts
		// with pos 10.
		return pos;
	}
}
