package jeus.io.handler;

import jeus.io.buffer.Buffer;

/**
 * Parses the messages of a connection out of its read buffer.
 */
public interface StreamContentReader {
	/**
	 * Whether the reader keeps a buffer of its own instead of the handler's read buffer.
	 */
	boolean hasOwnBuffer();

	/**
	 * Parses the read buffer, given in filling mode, and leaves it in filling mode with what was not
	 * parsed.
	 *
	 * @return {@link ParseResult#done} with one message, {@link ParseResult#underflow} when more bytes are
	 *         needed, or null when the buffer is used up
	 */
	ParseResult parseMessage(Buffer readBuffer) throws Exception;

	/**
	 * Run by the handler's close; NIOStreamHandler runs it once.
	 */
	void close();
}
