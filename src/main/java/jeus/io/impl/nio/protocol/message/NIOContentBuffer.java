package jeus.io.impl.nio.protocol.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import jeus.io.buffer.Buffer;
import jeus.io.buffer.BufferInputStream;
import jeus.io.handler.ParseResult;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamHandler;

/**
 * Content reader of the messages that {@link NIOContentWriter} writes: a length (int) and that many
 * bytes of a serialized object. The bytes of the message being read are in {@link #buffer} when
 * {@link #readObjectFromBuffer} is called.
 */
public class NIOContentBuffer implements StreamContentReader {
	protected final StreamHandler streamHandler;
	protected final ClassLoader classLoader;

	/** The content of the message being read, in reading mode. */
	protected Buffer buffer;

	/**
	 * @param classLoader loader of the classes of the objects read; null for the thread's context loader
	 */
	public NIOContentBuffer(StreamHandler streamHandler, ClassLoader classLoader) {
		this.streamHandler = streamHandler;
		this.classLoader = classLoader;
	}

	public boolean hasOwnBuffer() {
		return false;
	}

	public ParseResult parseMessage(Buffer readBuffer) throws Exception {
		// Flips to reading mode; the finally compacts back to filling mode on every path, an
		// exception included.
		readBuffer.flip();
		try {
			if (readBuffer.remaining() < 4) {
				// The length needs 4 bytes; an empty buffer gives null, a partial length an
				// underflow.
				return readBuffer.hasRemaining() ? ParseResult.underflow(4) : null;
			}
			// The absolute get peeks without moving the position, so after an underflow the length
			// is read again.
			int length = readBuffer.getByteBuffer().getInt(readBuffer.getByteBuffer().position());
			if (length < 0) {
				// The exception ends the connection through the handler's read loop.
				throw new IOException("invalid message length " + length);
			}
			// For example, length 100 needs 104 bytes in the buffer, and the underflow asks for
			// 104.
			if (readBuffer.remaining() < 4 + length) {
				return ParseResult.underflow(4 + length);
			}
			readBuffer.getInt();
			byte[] content = new byte[length];
			readBuffer.get(content);
			// The bytes are kept before the object is read; subclasses keep them their own way.
			contentRead(content);
			// One message per call; the handler calls again for more.
			return ParseResult.done(readObjectFromBuffer(length));
		} finally {
			// Compaction moves the bytes of following messages to the start.
			readBuffer.compact();
		}
	}

	/**
	 * Keeps the bytes of the message for {@link #readObjectFromBuffer}.
	 */
	protected void contentRead(byte[] content) {
		// A copy of its own, flipped to reading mode.
		buffer = Buffer.allocate(content.length).put(content, 0, content.length).flip();
	}

	/**
	 * Reads the object of the message whose bytes were kept.
	 */
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		return readObject(new BufferInputStream(buffer));
	}

	protected Object readObject(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The loader given at construction first, else the context loader; default
				// resolution comes last.
				ClassLoader loader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException ignore) {
					}
				}
				return super.resolveClass(desc);
			}
		};
		return ois.readObject();
	}

	public void close() {
		// Drops the kept bytes of the last message.
		buffer = null;
	}
}
