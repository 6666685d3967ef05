package jeus.io.buffer;

import java.io.InputStream;

/**
 * Reads the remaining bytes of a buffer in reading mode.
 */
public class BufferInputStream extends InputStream {
	private final Buffer buffer;

	public BufferInputStream(Buffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		// The mask keeps byte 0xFF as 255, since -1 means end of stream.
		return buffer.hasRemaining() ? (buffer.get() & 0xff) : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		// A zero-length read returns 0 even at the end, as InputStream requires.
		if (len == 0) {
			return 0;
		}
		int n = Math.min(len, buffer.remaining());
		if (n == 0) {
			// No bytes left means end of stream.
			return -1;
		}
		buffer.getByteBuffer().get(b, off, n);
		return n;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}
}
