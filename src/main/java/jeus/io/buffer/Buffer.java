package jeus.io.buffer;

import java.nio.ByteBuffer;

/**
 * Read buffer of a stream handler, over a ByteBuffer. Between reads it is in filling mode; a content
 * reader flips it to parse and the handler compacts it afterwards, keeping what was not parsed.
 */
public class Buffer {
	/**
	 * Not final: ensureCapacity replaces it, and a ByteBuffer taken earlier from getByteBuffer is
	 * then no longer this buffer's.
	 */
	private ByteBuffer buffer;

	private Buffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * ensureCapacity keeps the kind, heap or direct, chosen here.
	 */
	public static Buffer allocate(int capacity) {
		return new Buffer(ByteBuffer.allocate(capacity));
	}

	public static Buffer allocateDirect(int capacity) {
		return new Buffer(ByteBuffer.allocateDirect(capacity));
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	public int position() {
		return buffer.position();
	}

	public int remaining() {
		return buffer.remaining();
	}

	public boolean hasRemaining() {
		return buffer.hasRemaining();
	}

	public Buffer flip() {
		buffer.flip();
		return this;
	}

	public Buffer compact() {
		buffer.compact();
		return this;
	}

	public byte get() {
		return buffer.get();
	}

	public Buffer get(byte[] dst) {
		buffer.get(dst);
		return this;
	}

	public int getInt() {
		return buffer.getInt();
	}

	public Buffer put(byte[] src, int offset, int length) {
		buffer.put(src, offset, length);
		return this;
	}

	/**
	 * Makes room for at least the given number of bytes in all, keeping the content and the mode.
	 */
	public void ensureCapacity(int capacity) {
		// Only grows, never shrinks.
		if (buffer.capacity() < capacity) {
			ByteBuffer larger = buffer.isDirect() ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
			// Taken as filling mode: flip makes bytes 0..position readable, and the copy leaves
			// the new buffer at the same position. For example, capacity 8, position 6,
			// ensureCapacity(20) gives capacity 20, position 6.
			buffer.flip();
			larger.put(buffer);
			buffer = larger;
		}
	}

	@Override
	public String toString() {
		return "Buffer(" + buffer + ")";
	}
}
