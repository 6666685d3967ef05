/*
 * Parses ClassFTP requests from a connection's read buffer as a small state machine: a four-byte
 * opcode that must equal OP_REQ, a four-byte positive length, then that many bytes taken as the
 * request string. readState and requestLength persist between calls, so on underflow the parser
 * resumes at the same step once more bytes arrive. The handler's read buffer is compacted after
 * every call.
 */
package jeus.ejb.webserver;

import jeus.io.buffer.Buffer;
import jeus.io.handler.ParseResult;
import jeus.io.handler.StreamContentReader;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

public class ClassFTPMessageCreator implements StreamContentReader, ClassFTPProtocol {

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.webserver");

	private static final int INT_LEN = Integer.SIZE / Byte.SIZE;

	private NIOStreamHandler streamHandler;
	private int readState = FillBufferOpcode;
	private int requestLength = 0;

	public ClassFTPMessageCreator(NIOStreamHandler streamHandler) {
		this.streamHandler = streamHandler;
	}

	/*--------------------------------------------------------------
	 * Methods overrided from StreamContentReader
	 --------------------------------------------------------------*/
	@Override
	public boolean hasOwnBuffer() {
		return false;
	}

	@Override
	@SuppressWarnings("fallthrough")
	public ParseResult parseMessage(Buffer readBuffer) throws Exception {

		String request;
		// Switches the buffer from filling to reading; the compaction in finally keeps unread
		// bytes for the next call.
		readBuffer.flip();
		try {
			while (readBuffer.hasRemaining() && !streamHandler.isClosed()) {
				switch (readState) {
				// request opcode
				case FillBufferOpcode:
					if (readBuffer.remaining() < INT_LEN) {
						return ParseResult.underflow(INT_LEN);
					}
					int opcode = readBuffer.getInt();
					if (opcode != OP_REQ) {
						readState = FillBufferOpcode;
						// The state is reset so the next message starts again at the opcode.
						throw new WebServerException("Invalid opcode : 0x" + Integer.toHexString(opcode));
					}
					readState = FillBufferRequestLength;
					// fall through
				// request length
				case FillBufferRequestLength:
					if (readBuffer.remaining() < INT_LEN) {
						// readState is already FillBufferRequestLength here, so the next call
						// resumes with the length and does not read the opcode again.
						return ParseResult.underflow(INT_LEN);
					}
					requestLength = readBuffer.getInt();
					if (requestLength <= 0) {
						readState = FillBufferOpcode;
						throw new WebServerException("Invalid payload length : " + requestLength);
					}
					readState = FillBufferRequest;
					// fall through
				// request body
				case FillBufferRequest:
					if (readBuffer.remaining() < requestLength) {
						return ParseResult.underflow(requestLength);
					}
					byte[] temp = new byte[requestLength];
					readBuffer.get(temp);
					// Decoded with the platform default charset.
					request = new String(temp);

					if (logger.isLoggable(JeusMessage_EJB10._6352_LEVEL)) {
						logger.logp(JeusMessage_EJB10._6352_LEVEL, "HttpRequestHandler", "processRequest",
								JeusMessage_EJB10._6352, request);
					}
					readState = FillBufferOpcode;
					return ParseResult.done((Object) request);
				default:
					break;
				}
			}
		} finally {
			streamHandler.getChannel().compactReadBuffer();
		}
		// Reached when the loop ends without a whole message, such as on an empty buffer or a
		// closed handler.
		return null;
	}

	@Override
	public void close() {
	}
}
