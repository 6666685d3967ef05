package jeus.io.handler;

/**
 * The buffers of one message written piece by piece.
 */
public interface PacketIterator {
	/**
	 * Call before each next; the buffers come in the order they must be written.
	 */
	boolean hasNext();

	/**
	 * @return the next buffer: a byte[], ByteBuffer or Buffer
	 */
	Object next();
}
