package jeus.io.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

/**
 * Lays the messages written to a connection out in buffers, and makes the object streams that
 * serialize them.
 */
public interface StreamContentWriter {
	/**
	 * Whether the message is written by {@link #getBufferAsByte} instead of as a serialized object.
	 */
	boolean useCustomSerialization(Object toBeWritten);

	/**
	 * The same buffers as getBufferToBeWrite, handed out one by one.
	 */
	PacketIterator getBufferAsByte(Object toBeWritten, byte[] header) throws IOException;

	/**
	 * @return the buffers to write in order: byte[], ByteBuffer or Buffer elements
	 */
	Object[] getBufferToBeWrite(byte[] bytes, int off, int len, byte[] header) throws IOException;

	/**
	 * A header, when given, goes before the length; null means no header.
	 */
	Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException;

	/**
	 * In BlockingContentWriter, the buffer's remaining bytes are taken and its position moves to
	 * the limit.
	 */
	Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException;

	Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException;

	/**
	 * Pairs with makeObjectOutput: whatever that stream writes, this one must read.
	 */
	ObjectInput makeObjectInput(InputStream in) throws IOException;

	ObjectOutput makeObjectOutput(OutputStream out) throws IOException;
}
