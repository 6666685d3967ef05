package jeus.io.protocol.message;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.io.impl.blocking.protocol.message.BlockingContentWriter;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentWriter;

/**
 * Content handlers of the message protocol: serialized objects preceded by their length. Subclasses
 * choose the writer, and with it the object streams, for each selector type.
 */
public class ContentHandlerCreator implements StreamContentHandlerCreator {
	/**
	 * Selector type 2 gets a blocking stream reader, 3 a blocking channel reader, and every other
	 * value, unknown ones included, the non-blocking reader.
	 */
	public StreamContentReader createContentReader(StreamHandler streamHandler, int selectorType) throws IOException {
		switch (selectorType) {
			case 2:
				return new BlockingContentBuffer(streamHandler, null);
			case 3:
				return new BlockingChannelContentBuffer(streamHandler, null);
			default:
				return new NIOContentBuffer(streamHandler, null);
		}
	}

	/**
	 * Subclasses override createContentWriterInternal rather than this method; note that its
	 * arguments come in the other order.
	 */
	public StreamContentWriter createContentWriter(StreamHandler streamHandler, int selectorType) {
		return createContentWriterInternal(selectorType, streamHandler);
	}

	/**
	 * The writer for the selector type: 1 and 4 non-blocking, 2 and 3 blocking.
	 */
	protected StreamContentWriter createContentWriterInternal(int selectorType, StreamHandler streamHandler) {
		switch (selectorType) {
			case 2:
			case 3:
				return new BlockingContentWriter();
			default:
				return new NIOContentWriter();
		}
	}

	/**
	 * No timeout action is supplied; the result is always null.
	 */
	public TimeoutAction createTimeoutAction() {
		return null;
	}

	public ByteBuffer createByteBuffer(int size) {
		// A heap buffer, not a direct one.
		return ByteBuffer.allocate(size);
	}

	public Buffer createBuffer(int size) {
		return Buffer.allocate(size);
	}
}
