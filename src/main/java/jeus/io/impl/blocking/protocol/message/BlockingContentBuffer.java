package jeus.io.impl.blocking.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;

/**
 * Content reader of blocking connections: the messages of {@link BlockingContentWriter}, whose bytes
 * are in {@link #arrayStream} when {@link #readObjectFromBuffer} is called.
 */
public class BlockingContentBuffer extends NIOContentBuffer {
	/** The content of the message being read. */
	protected InputStream arrayStream;

	public BlockingContentBuffer(StreamHandler streamHandler, ClassLoader classLoader) {
		super(streamHandler, classLoader);
	}

	@Override
	protected void contentRead(byte[] content) {
		// The bytes are kept as a stream, not in the base's Buffer, which stays unset for this
		// reader.
		arrayStream = new ByteArrayInputStream(content);
	}

	@Override
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		// Reads one object from the current message with the base's class resolution.
		return readObject(arrayStream);
	}
}
