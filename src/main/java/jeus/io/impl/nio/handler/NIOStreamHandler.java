package jeus.io.impl.nio.handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.io.Selector;
import jeus.io.buffer.Buffer;
import jeus.io.handler.ParseResult;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.util.properties.JeusNetProperties;

/**
 * Stream handler of a connection. Once registered to a selector, a reading thread fills the read
 * buffer from the socket, lets the content reader parse it and hands every whole message to the
 * receiver; writes go out through the content writer.
 */
public class NIOStreamHandler implements StreamHandler {
	private final Socket socket;
	private final StreamContentReceiver receiver;
	private final StreamContentReader reader;
	private final StreamContentWriter writer;
	private final TimeoutAction timeoutAction;
	/**
	 * Serializes writers, so the buffers of messages from different threads do not interleave on
	 * the socket.
	 */
	private final Object writeLock = new Object();
	/**
	 * Atomic so close does its work once, though the reading thread and writers may both call it.
	 */
	private final AtomicBoolean closed = new AtomicBoolean();
	/**
	 * Used only by the reading thread.
	 */
	private Buffer readBuffer;
	private Selector selector;

	public NIOStreamHandler(Socket socket, StreamContentReceiver receiver, StreamContentHandlerCreator creator,
			int selectorType) throws IOException {
		this.socket = socket;
		this.receiver = receiver;
		this.reader = creator.createContentReader(this, selectorType);
		this.writer = creator.createContentWriter(this, selectorType);
		this.timeoutAction = creator.createTimeoutAction();
		Buffer buffer = creator.createBuffer(JeusNetProperties.TCP_BUFFER_SIZE);
		// A null from the creator means a heap buffer of the same size.
		this.readBuffer = buffer != null ? buffer : Buffer.allocate(JeusNetProperties.TCP_BUFFER_SIZE);
	}

	public void registerTo(Selector selector) throws IOException {
		// A closed selector refuses the handler: it is closed, and no reading thread starts.
		if (!selector.register(this)) {
			close();
			throw new IOException("the selector is closed: " + selector);
		}
		// Set before the thread starts, so a close from the loop can unregister.
		this.selector = selector;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, selector.getName() + "-" + socket.getRemoteSocketAddress());
		// A daemon thread, so open connections do not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The end of the connection this handler reads from; its read buffer is compacted after parsing.
	 */
	public NIOStreamHandler getChannel() {
		return this;
	}

	/**
	 * Drops the parsed bytes of the read buffer and makes it ready to be filled again.
	 */
	public void compactReadBuffer() {
		readBuffer.compact();
	}

	private void readLoop() {
		byte[] chunk = new byte[8192];
		try {
			InputStream in = socket.getInputStream();
			// The total bytes the reader last asked for; 0 means parse whatever arrives.
			int required = 0;
			while (!isClosed()) {
				int n;
				try {
					n = in.read(chunk);
				} catch (SocketTimeoutException e) {
					if (timeoutAction != null) {
						timeoutAction.onTimeout(this);
					}
					continue;
				}
				if (n < 0) {
					// -1 means the peer closed; the exception ends the loop without reporting to
					// the receiver.
					throw new EOFException();
				}
				// Grows to fit the new bytes and at least the required total. For example,
				// position 4000, n 8192 and required 20000 give 20000.
				readBuffer.ensureCapacity(Math.max(readBuffer.position() + n, required));
				readBuffer.put(chunk, 0, n);
				// Parsing waits until the requested total is in, so a partial message is not
				// parsed over and over.
				if (readBuffer.position() < required) {
					continue;
				}
				required = parse();
			}
		} catch (EOFException e) {
			// the peer closed the connection
		} catch (Exception e) {
			// After close, the socket close makes the read throw; that is not reported.
			if (!isClosed()) {
				receiver.receiveException(e, this);
			}
		}
		// Every way out of the loop closes the connection.
		close();
	}

	/**
	 * Parses whole messages out of the read buffer.
	 *
	 * @return the number of bytes the buffer must hold before the next parse
	 */
	private int parse() throws Exception {
		// Position above 0 means unparsed bytes remain, in filling mode.
		while (readBuffer.position() > 0 && !isClosed()) {
			ParseResult result = reader.parseMessage(readBuffer);
			// Null: the buffer is used up, and the next read starts from empty.
			if (result == null) {
				return 0;
			}
			if (!result.isDone()) {
				// Grows now so the reads that follow fit the whole message.
				readBuffer.ensureCapacity(result.getRequired());
				return result.getRequired();
			}
			// The receiver runs on this thread; the next message is parsed only after it returns.
			receiver.receiveContent(result.getContent(), this, result.getHeader());
		}
		return 0;
	}

	public void write(Object message) throws IOException {
		writeBuffers(writer.getBufferToBeWrite(message, null));
	}

	public void write(ByteBuffer buffer) throws IOException {
		writeBuffers(writer.getBufferToBeWrite(buffer, null));
	}

	private void writeBuffers(Object[] buffers) throws IOException {
		if (isClosed()) {
			throw new IOException("the connection is closed: " + this);
		}
		try {
			synchronized (writeLock) {
				OutputStream out = socket.getOutputStream();
				for (Object buffer : buffers) {
					if (buffer instanceof byte[]) {
						out.write((byte[]) buffer);
					} else {
						// A Buffer or ByteBuffer is written from its position to its limit, and
						// the position ends at the limit on both paths.
						ByteBuffer bb = buffer instanceof Buffer ? ((Buffer) buffer).getByteBuffer() : (ByteBuffer) buffer;
						if (bb.hasArray()) {
							// Heap buffer: written straight from the backing array; arrayOffset
							// covers slices.
							out.write(bb.array(), bb.arrayOffset() + bb.position(), bb.remaining());
							bb.position(bb.limit());
						} else {
							// Direct buffer: copied out first, since it has no array.
							byte[] bytes = new byte[bb.remaining()];
							bb.get(bytes);
							out.write(bytes);
						}
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// A failed write closes the whole connection, since part of a message may already be
			// sent.
			close();
			throw e;
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isClosed() {
		return closed.get();
	}

	public void close() {
		if (!closed.compareAndSet(false, true)) {
			return;
		}
		try {
			// Closing the socket makes a blocked read in readLoop throw, ending the thread.
			socket.close();
		} catch (IOException ignore) {
		}
		reader.close();
		// Null when the handler never registered.
		if (selector != null) {
			selector.unregister(this);
		}
	}

	@Override
	public String toString() {
		return "NIOStreamHandler(" + socket.getRemoteSocketAddress() + ")";
	}
}
