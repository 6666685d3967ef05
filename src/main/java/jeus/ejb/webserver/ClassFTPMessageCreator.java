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
	private int readState = 1;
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
		readBuffer.flip();
		try {
			while (readBuffer.hasRemaining() && !streamHandler.isClosed()) {
				switch (readState) {
				// request opcode
				case 1:
					if (readBuffer.remaining() < INT_LEN) {
						return ParseResult.underflow(INT_LEN);
					}
					int opcode = readBuffer.getInt();
					if (opcode != 0x04230001) {
						readState = 1;
						throw new WebServerException("Invalid opcode : 0x" + Integer.toHexString(opcode));
					}
					readState = 3;
					// fall through
				// request length
				case 3:
					if (readBuffer.remaining() < INT_LEN) {
						return ParseResult.underflow(INT_LEN);
					}
					requestLength = readBuffer.getInt();
					if (requestLength <= 0) {
						readState = 1;
						throw new WebServerException("Invalid payload length : " + requestLength);
					}
					readState = 5;
					// fall through
				// request body
				case 5:
					if (readBuffer.remaining() < requestLength) {
						return ParseResult.underflow(requestLength);
					}
					byte[] temp = new byte[requestLength];
					readBuffer.get(temp);
					request = new String(temp);

					if (logger.isLoggable(JeusMessage_EJB10._6352_LEVEL)) {
						logger.logp(JeusMessage_EJB10._6352_LEVEL, "HttpRequestHandler", "processRequest",
								JeusMessage_EJB10._6352, request);
					}
					readState = 1;
					return ParseResult.done((Object) request);
				default:
					break;
				}
			}
		} finally {
			streamHandler.getChannel().compactReadBuffer();
		}
		return null;
	}

	@Override
	public void close() {
	}
}
