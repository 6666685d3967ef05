package jeus.io.impl.nio.protocol.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.impl.blocking.protocol.message.BlockingContentWriter;

/**
 * Content writer of non-blocking connections: the layout of {@link BlockingContentWriter} in
 * ByteBuffers. Subclasses choose the object streams through {@link #makeOutputStream} and
 * {@link #makeInputStream}.
 */
public class NIOContentWriter extends BlockingContentWriter {
	@Override
	protected Object[] toBuffers(byte[] framed) {
		// Wraps without copying: position 0, limit the frame length.
		return new ByteBuffer[]{ByteBuffer.wrap(framed)};
	}

	/**
	 * makeObjectOutput and makeObjectInput go through these two methods, so a subclass that
	 * overrides them changes the serialization streams.
	 */
	public ObjectOutputStream makeOutputStream(OutputStream out) throws IOException {
		return new ObjectOutputStream(out);
	}

	public ObjectInputStream makeInputStream(InputStream in) throws IOException {
		// The cast holds because the base returns an ObjectInputStream.
		return (ObjectInputStream) super.makeObjectInput(in);
	}

	@Override
	public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
		return makeOutputStream(out);
	}

	@Override
	public ObjectInput makeObjectInput(InputStream in) throws IOException {
		return makeInputStream(in);
	}
}
