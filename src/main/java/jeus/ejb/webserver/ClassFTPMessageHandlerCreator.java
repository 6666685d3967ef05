/*
 * Supplies the ClassFTP connection parts: a request parser bound to the NIO stream handler, a
 * writer chosen by selector type, no timeout action, heap byte buffers and direct library buffers.
 */
package jeus.ejb.webserver;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.impl.nio.handler.NIOStreamHandler;

public class ClassFTPMessageHandlerCreator implements StreamContentHandlerCreator {

	@Override
	public StreamContentReader createContentReader(StreamHandler streamHandler, int selectorType) throws IOException {
		// The cast requires an NIOStreamHandler; any other handler type fails with
		// ClassCastException.
		return new ClassFTPMessageCreator((NIOStreamHandler) streamHandler);
	}

	@Override
	public StreamContentWriter createContentWriter(StreamHandler streamHandler, int selectorType) {
		// Type 1 gives the NIO writer that passes buffers through, 2 the blocking writer that
		// copies into byte arrays; any other value throws.
		switch (selectorType) {
		// NIO selector
		case 1:
			return new ClassFTPMessageNioConverter();

		// blocking selector
		case 2:
			return new ClassFTPMessageBlockingConverter();

		default:
			throw new RuntimeException("Invalid selectorType");
		}
	}

	@Override
	public TimeoutAction createTimeoutAction() {
		return null;
	}

	@Override
	public ByteBuffer createByteBuffer(int capacity) {
		return ByteBuffer.allocate(capacity);
	}

	@Override
	public jeus.io.buffer.Buffer createBuffer(int capacity) {
		return Buffer.allocateDirect(capacity);
	}
}
