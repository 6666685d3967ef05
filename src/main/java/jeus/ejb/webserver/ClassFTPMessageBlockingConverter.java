/*
 * Turns values written on a ClassFTP connection into byte arrays for the blocking writer, each
 * returned as a one-element array; header is not used.
 */
package jeus.ejb.webserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

public class ClassFTPMessageBlockingConverter extends ClassFTPMessageConverter {

	/*--------------------------------------------------------------
	 * Methods overrided from StreamContentWriter
	 --------------------------------------------------------------*/
	@Override
	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		byte[] contents;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Uses DataOutputStream encoding: an Integer becomes four big-endian bytes and a String a
		// two-byte length followed by modified UTF-8; any unlisted type yields an empty array.
		if (toBeWritten instanceof Byte) {
			dos.write(((Byte) toBeWritten).byteValue());
		} else if (toBeWritten instanceof Integer) {
			dos.writeInt(((Integer) toBeWritten).intValue());
		} else if (toBeWritten instanceof Boolean) {
			dos.writeBoolean(((Boolean) toBeWritten).booleanValue());
		} else if (toBeWritten instanceof Long) {
			dos.writeLong(((Long) toBeWritten).longValue());
		} else if (toBeWritten instanceof String) {
			dos.writeUTF((String) toBeWritten);
		}
		dos.flush();
		contents = baos.toByteArray();
		return new byte[][] { contents };
	}

	@Override
	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
		// Copies from position to limit, which moves the source buffer's position to its limit.
		byte[] content = new byte[toBeWritten.remaining()];
		toBeWritten.get(content);
		return new byte[][] { content };
	}

	@Override
	public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
		byte[] content = new byte[toBeWritten.remaining()];
		toBeWritten.get(content);
		return new byte[][] { content };
	}
}
