/*
 * Turns values written on a ClassFTP connection into buffers for the NIO writer, each returned in
 * a one-element array of the matching buffer type; header is not used.
 */
package jeus.ejb.webserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.impl.nio.util.ByteBufferOutputStream;
import jeus.util.properties.JeusNetProperties;

public class ClassFTPMessageNioConverter extends ClassFTPMessageConverter {

	/*--------------------------------------------------------------
	 * Methods overrided from StreamContentWriter
	 --------------------------------------------------------------*/
	@Override
	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		ByteBuffer contents;
		// Values are encoded as by DataOutputStream into a stream sized by the TCP buffer
		// property; an unlisted type writes nothing.
		ByteBufferOutputStream bbos = new ByteBufferOutputStream(JeusNetProperties.TCP_BUFFER_SIZE);
		DataOutputStream dos = new DataOutputStream(bbos);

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
		contents = bbos.getByteBuffer();
		// Flipping lets the written bytes be read from the start.
		contents.flip();
		return new ByteBuffer[] { contents };
	}

	@Override
	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
		// Buffers are passed on without copying, so the caller must not change them until they are
		// written.
		return new ByteBuffer[] { toBeWritten };
	}

	@Override
	public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
		return new Buffer[] { toBeWritten };
	}
}
