package jeus.io.handler;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import jeus.io.Selector;

/**
 * One connection of the stream I/O framework: what is read is parsed by its content reader and
 * handed to its receiver; what is written is made into buffers by its content writer.
 */
public interface StreamHandler {
	/**
	 * Joins a selector, which starts the reading of this connection.
	 */
	void registerTo(Selector selector) throws IOException;

	/**
	 * Writes a message as the content writer lays it out.
	 */
	void write(Object message) throws IOException;

	/**
	 * Writes the remaining bytes of a buffer as the content writer lays them out.
	 */
	void write(ByteBuffer buffer) throws IOException;

	/**
	 * The socket given at creation.
	 */
	Socket getSocket();

	/**
	 * True from the first close on.
	 */
	boolean isClosed();

	/**
	 * Closes the socket, the content reader and the selector membership.
	 */
	void close();
}
