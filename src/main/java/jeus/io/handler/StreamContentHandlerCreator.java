package jeus.io.handler;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

/**
 * Makes the content reader and writer of each connection of a protocol.
 */
public interface StreamContentHandlerCreator {
	/**
	 * @param selectorType 1 non-blocking, 2 blocking, 3 blocking over a channel, 4 non-blocking with a
	 *                     second selector
	 */
	StreamContentReader createContentReader(StreamHandler streamHandler, int selectorType) throws IOException;

	/**
	 * The selector type has the values of createContentReader.
	 */
	StreamContentWriter createContentWriter(StreamHandler streamHandler, int selectorType);

	/**
	 * What to do when a connection stays silent too long, or null for nothing.
	 */
	TimeoutAction createTimeoutAction();

	ByteBuffer createByteBuffer(int capacity);

	/**
	 * NIOStreamHandler falls back to a heap Buffer of the same capacity when this returns null.
	 */
	Buffer createBuffer(int capacity);
}
