package jeus.io.impl.blocking.protocol.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentWriter;

/**
 * Content writer of blocking connections. A message goes out as its length (int) and its bytes, after
 * the header when one is given; an object is serialized with the object stream of
 * {@link #makeObjectOutput}. The buffers are byte arrays.
 */
public class BlockingContentWriter implements StreamContentWriter {
	/**
	 * Always false: every message is laid out by getBufferToBeWrite.
	 */
	public boolean useCustomSerialization(Object toBeWritten) {
		return false;
	}

	public PacketIterator getBufferAsByte(Object toBeWritten, byte[] header) throws IOException {
		// All buffers are made up front; the iterator only walks the array.
		final Object[] buffers = getBufferToBeWrite(toBeWritten, header);
		return new PacketIterator() {
			private int index;

			public boolean hasNext() {
				return index < buffers.length;
			}

			public Object next() {
				return buffers[index++];
			}
		};
	}

	public Object[] getBufferToBeWrite(byte[] bytes, int off, int len, byte[] header) throws IOException {
		return toBuffers(frame(bytes, off, len, header));
	}

	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		// A byte[] is framed as raw content, not serialized.
		if (toBeWritten instanceof byte[]) {
			byte[] bytes = (byte[]) toBeWritten;
			return getBufferToBeWrite(bytes, 0, bytes.length, header);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutput out = makeObjectOutput(bytes);
		out.writeObject(toBeWritten);
		// The flush pushes the object stream's buffered block data into the array before
		// toByteArray.
		out.flush();
		byte[] content = bytes.toByteArray();
		return toBuffers(frame(content, 0, content.length, header));
	}

	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
		// Takes the remaining bytes and moves the buffer's position to its limit.
		byte[] content = new byte[toBeWritten.remaining()];
		toBeWritten.get(content);
		return toBuffers(frame(content, 0, content.length, header));
	}

	public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
		return getBufferToBeWrite(toBeWritten.getByteBuffer(), header);
	}

	/**
	 * Turns the framed bytes into the buffers this writer hands out.
	 */
	protected Object[] toBuffers(byte[] framed) {
		// A single array holding header, length and content; NIOContentWriter wraps the same bytes
		// instead.
		return new byte[][]{framed};
	}

	private static byte[] frame(byte[] bytes, int off, int len, byte[] header) {
		int headerLength = header != null ? header.length : 0;
		// Header, a 4-byte length, then content. For example, a 2-byte header and 10 content bytes
		// give 16 bytes; without a header, 14.
		ByteBuffer framed = ByteBuffer.allocate(headerLength + 4 + len);
		if (header != null) {
			framed.put(header);
		}
		// The length counts the content only, not the header, and is big-endian, the ByteBuffer
		// default.
		framed.putInt(len);
		framed.put(bytes, off, len);
		// The backing array is exactly the frame, since it was allocated to that size.
		return framed.array();
	}

	public ObjectInput makeObjectInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The context loader is tried first; when it is unset or lacks the class, default
				// resolution follows.
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException ignore) {
					}
				}
				return super.resolveClass(desc);
			}
		};
	}

	public ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
		return new ObjectOutputStream(out);
	}
}
