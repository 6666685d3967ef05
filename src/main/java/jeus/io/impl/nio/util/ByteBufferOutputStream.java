package jeus.io.impl.nio.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes into a ByteBuffer that grows as needed. The buffer stays in filling mode: its position is the
 * number of bytes written. Closing releases the buffer; the next write allocates a new one.
 */
public class ByteBufferOutputStream extends OutputStream {
	private final int initialSize;
	private ByteBuffer buffer;

	public ByteBufferOutputStream(int initialSize) {
		// At least 16 bytes.
		this.initialSize = Math.max(initialSize, 16);
	}

	/**
	 * The buffer written so far, or null after close.
	 */
	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	/**
	 * Replaces the buffer with a new empty one of the given size and returns it.
	 */
	public ByteBuffer setByteBuffer(int size) {
		// Any bytes written before are dropped.
		buffer = ByteBuffer.allocate(Math.max(size, 16));
		return buffer;
	}

	private void ensure(int more) {
		if (buffer == null) {
			// The first write after construction or close allocates max(initialSize, more).
			buffer = ByteBuffer.allocate(Math.max(initialSize, more));
		} else if (buffer.remaining() < more) {
			// Doubles, or grows to fit exactly if that is more. For example, capacity 16, position
			// 10, writing 40 gives max(32, 50) = 50.
			ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more));
			// flip and put copy the written bytes, keeping the position as the count.
			buffer.flip();
			larger.put(buffer);
			buffer = larger;
		}
	}

	@Override
	public void write(int b) {
		ensure(1);
		buffer.put((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensure(len);
		buffer.put(b, off, len);
	}

	@Override
	public void close() {
		// getByteBuffer returns null until the next write.
		buffer = null;
	}
}
