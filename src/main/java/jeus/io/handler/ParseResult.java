package jeus.io.handler;

/**
 * Outcome of parsing a read buffer: one whole message, or the number of bytes still needed.
 */
public class ParseResult {
	/**
	 * When done, content is set, header may be null and required is 0; otherwise only required is
	 * set.
	 */
	private final boolean done;
	private final Object content;
	private final byte[] header;
	private final int required;

	private ParseResult(boolean done, Object content, byte[] header, int required) {
		this.done = done;
		this.content = content;
		this.header = header;
		this.required = required;
	}

	public static ParseResult done(Object content) {
		return new ParseResult(true, content, null, 0);
	}

	public static ParseResult done(Object content, byte[] header) {
		return new ParseResult(true, content, header, 0);
	}

	/**
	 * @param required bytes the next part of the message needs in the buffer
	 */
	public static ParseResult underflow(int required) {
		// This is the total the buffer must hold, not the bytes still missing. For example,
		// NIOContentBuffer asks for 4 + length.
		return new ParseResult(false, null, null, required);
	}

	public boolean isDone() {
		return done;
	}

	public Object getContent() {
		return content;
	}

	public byte[] getHeader() {
		return header;
	}

	public int getRequired() {
		return required;
	}
}
