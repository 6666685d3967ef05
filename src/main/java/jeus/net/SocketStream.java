package jeus.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import jeus.io.handler.StreamContentWriter;
import jeus.net.impl.NodeInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusNetProperties;

/**
 * A message connection over one socket. Messages are framed; a request carries an id that its reply
 * names, so that many requests can wait on one connection at a time.
 * <p>
 * Every frame begins with an 8-byte header: the length of the frame after this length field (int),
 * the kind of frame (byte), the kind of content (byte: bytes or a serialized object) and two unused
 * bytes. A request adds its id (long) and 4 unused bytes (20 bytes in all), a reply the id it answers
 * (long) and 4 unused bytes (20), a reply that is itself a request both ids (24). Callers that build
 * a message in a ByteBuffer get it from {@link #getByteBuffer}, {@link #getRequestByteBuffer} or
 * {@link #getReplyByteBuffer}, with room for the header before the position.
 */
public class SocketStream {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.network");

	/**
	 * Milliseconds a closing socket lingers to send what is left; 0 resets the connection at once.
	 */
	public static int GRACE_CLOSING_TIMEOUT = 3000;

	static final byte NORMAL = 1;
	static final byte REQUEST = 2;
	static final byte REPLY = 3;
	static final byte REPLY_REQUEST = 4;
	static final byte CONTROL = 5;

	/**
	 * 8 = length int + kind + content type + 2 unused bytes; 20 = 8 + one long id + 4 unused; 24 =
	 * 8 + two long ids.
	 */
	static final int NORMAL_HEADER = 8;
	static final int REQUEST_HEADER = 20;
	static final int REPLY_HEADER = 20;
	static final int REPLY_REQUEST_HEADER = 24;

	private static final byte CONTENT_BYTES = 0;
	private static final byte CONTENT_OBJECT = 1;

	private static final AtomicLong streamCounter = new AtomicLong();

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final Object writeLock = new Object();
	private final Endpoint endpoint;
	private final StreamContentWriter contentWriter;
	private final String name;

	private volatile SocketID socketID;
	private volatile ConnectionListener listener;

	private final AtomicLong messageIds = new AtomicLong();
	private final Map<Long, ReplyListener> pendingReplies = new ConcurrentHashMap<Long, ReplyListener>();
	/**
	 * Id of the request the current thread is handling, so writeReply on that thread names the
	 * right request.
	 */
	private final ThreadLocal<Long> currentRequest = new ThreadLocal<Long>();
	/**
	 * Fallback for writeReply on a thread that is not handling a request: the latest request read
	 * on this connection, or -1 before any.
	 */
	private volatile long lastRequestId = -1;

	private final AtomicBoolean closed = new AtomicBoolean();
	private volatile Exception closeCause;

	/** Answer of the peer to the connect request, for an outgoing connection. */
	private NetworkControlPacket acceptPacket;

	SocketStream(Socket socket, Endpoint endpoint, StreamContentWriter contentWriter) throws IOException {
		this.socket = socket;
		this.endpoint = endpoint;
		this.contentWriter = contentWriter;
		this.in = new DataInputStream(socket.getInputStream());
		// Buffered so that the header and content of a frame leave in one flush.
		this.out = new BufferedOutputStream(socket.getOutputStream(), 8192);
		this.name = (endpoint != null ? endpoint.getName() : "SocketStream") + "-" + streamCounter.incrementAndGet();
	}

	void setSocketID(SocketID socketID) {
		this.socketID = socketID;
	}

	void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the thread that reads the frames of this connection.
	 */
	void startReading() {
		Thread reader = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, name + "-reader");
		// Daemon, so open connections do not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Identity of the other side.
	 */
	public SocketID getSocketID() {
		return socketID;
	}

	public ConnectionListener getListener() {
		return listener;
	}

	public String getHostName() {
		return socket.getInetAddress() != null ? socket.getInetAddress().getHostName() : null;
	}

	public int getPort() {
		return socket.getPort();
	}

	public boolean isClosed() {
		return closed.get() || socket.isClosed();
	}

	// ---------------------------------------------------------------- buffers

	/**
	 * A buffer for a message of the given size, positioned after the header of a plain message.
	 */
	public ByteBuffer getByteBuffer(int size) {
		return allocate(NORMAL_HEADER, size);
	}

	/**
	 * A buffer for a request of the given size, positioned after the header of a request.
	 */
	public ByteBuffer getRequestByteBuffer(int size) {
		return allocate(REQUEST_HEADER, size);
	}

	/**
	 * A buffer for a reply of the given size, positioned after the header of a reply.
	 */
	public ByteBuffer getReplyByteBuffer(int size) {
		return allocate(REPLY_HEADER, size);
	}

	private static ByteBuffer allocate(int header, int size) {
		// Example: getRequestByteBuffer(100) allocates 120 bytes positioned at 20. The caller puts
		// content after that, and the final position marks its end.
		ByteBuffer buffer = ByteBuffer.allocate(header + size);
		buffer.position(header);
		return buffer;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Writes a control packet of the handshake.
	 */
	public void write(NetworkControlPacket packet) throws IOException {
		// Control packets always use plain serialization, not the content writer; dispatch reads
		// them the same way.
		byte[] content = serialize(packet, false);
		writeFrame(CONTROL, CONTENT_OBJECT, -1, -1, content, 0, content.length);
	}

	public void write(byte[] message) throws IOException {
		writeFrame(NORMAL, CONTENT_BYTES, -1, -1, message, 0, message.length);
	}

	public void write(byte[] message, ReplyListener replyListener) throws IOException {
		// Registered before the write, so a reply that the reader thread gets back quickly finds
		// its listener.
		long id = register(replyListener);
		try {
			writeFrame(REQUEST, CONTENT_BYTES, id, -1, message, 0, message.length);
		} catch (IOException e) {
			// Removed so the listener does not stay registered for a request that never went out.
			pendingReplies.remove(id);
			throw e;
		}
	}

	public void write(Object message) throws IOException {
		if (message instanceof byte[]) {
			write((byte[]) message);
		} else if (message instanceof ByteBuffer) {
			write((ByteBuffer) message);
		} else if (message instanceof NetworkControlPacket) {
			write((NetworkControlPacket) message);
		} else {
			byte[] content = serialize(message, true);
			writeFrame(NORMAL, CONTENT_OBJECT, -1, -1, content, 0, content.length);
		}
	}

	public void write(Object message, ReplyListener replyListener) throws IOException {
		if (message instanceof byte[]) {
			write((byte[]) message, replyListener);
			return;
		}
		if (message instanceof ByteBuffer) {
			write((ByteBuffer) message, replyListener);
			return;
		}
		// Serialized before registering, so a serialization failure leaves no listener behind.
		byte[] content = serialize(message, true);
		long id = register(replyListener);
		try {
			writeFrame(REQUEST, CONTENT_OBJECT, id, -1, content, 0, content.length);
		} catch (IOException e) {
			pendingReplies.remove(id);
			throw e;
		}
	}

	/**
	 * Writes a message built in a buffer from {@link #getByteBuffer}: the content runs from the end of
	 * the header to the buffer's position.
	 */
	public void write(ByteBuffer buffer) throws IOException {
		writeBuffer(buffer, NORMAL, NORMAL_HEADER, -1, -1);
	}

	/**
	 * Writes a request built in a buffer from {@link #getRequestByteBuffer}.
	 */
	public void write(ByteBuffer buffer, ReplyListener replyListener) throws IOException {
		long id = register(replyListener);
		try {
			writeBuffer(buffer, REQUEST, REQUEST_HEADER, id, -1);
		} catch (IOException e) {
			pendingReplies.remove(id);
			throw e;
		}
	}

	/**
	 * Writes the reply to the request that the current thread is handling.
	 */
	public void writeReply(byte[] message) throws IOException {
		writeFrame(REPLY, CONTENT_BYTES, -1, currentRequestId(), message, 0, message.length);
	}

	public void writeReply(Object message) throws IOException {
		if (message instanceof byte[]) {
			writeReply((byte[]) message);
		} else if (message instanceof ByteBuffer) {
			writeReply((ByteBuffer) message, null);
		} else {
			byte[] content = serialize(message, true);
			writeFrame(REPLY, CONTENT_OBJECT, -1, currentRequestId(), content, 0, content.length);
		}
	}

	public void writeReply(ByteBuffer buffer) throws IOException {
		writeReply(buffer, null);
	}

	/**
	 * Writes the reply, built in a buffer from {@link #getReplyByteBuffer}, to the request that the
	 * current thread is handling. With a reply listener the reply is itself a request, and the buffer
	 * needs 4 more bytes of header room.
	 */
	public void writeReply(ByteBuffer buffer, ReplyListener replyListener) throws IOException {
		long replyTo = currentRequestId();
		if (replyListener == null) {
			writeBuffer(buffer, REPLY, REPLY_HEADER, -1, replyTo);
			return;
		}
		long id = register(replyListener);
		try {
			writeBuffer(buffer, REPLY_REQUEST, REPLY_REQUEST_HEADER, id, replyTo);
		} catch (IOException e) {
			pendingReplies.remove(id);
			throw e;
		}
	}

	private long register(ReplyListener replyListener) throws IOException {
		if (isClosed()) {
			throw closedException();
		}
		long id = messageIds.incrementAndGet();
		// A null listener still takes an id. Any reply to it is dropped by dispatch with a FINE
		// log.
		if (replyListener != null) {
			pendingReplies.put(id, replyListener);
		}
		return id;
	}

	private long currentRequestId() {
		Long id = currentRequest.get();
		return id != null ? id.longValue() : lastRequestId;
	}

	private void writeBuffer(ByteBuffer buffer, byte kind, int header, long id, long replyTo) throws IOException {
		int end = buffer.position();
		// A position below the header size means the buffer did not come from the matching
		// get...ByteBuffer method.
		if (end < header) {
			throw new IOException("the buffer has no room for the message header");
		}
		// Array-backed buffers are written in place without copying; arrayOffset accounts for a
		// buffer that is a slice of a larger array.
		if (buffer.hasArray()) {
			byte[] array = buffer.array();
			int offset = buffer.arrayOffset();
			writeFrame(kind, CONTENT_BYTES, id, replyTo, array, offset + header, end - header);
		} else {
			// The duplicate leaves the caller's position and limit untouched. flip makes the old
			// position the limit, so the content runs from the header to there.
			ByteBuffer content = buffer.duplicate();
			content.flip();
			content.position(header);
			byte[] bytes = new byte[content.remaining()];
			content.get(bytes);
			writeFrame(kind, CONTENT_BYTES, id, replyTo, bytes, 0, bytes.length);
		}
	}

	private void writeFrame(byte kind, byte contentType, long id, long replyTo, byte[] content, int off, int len)
			throws IOException {
		if (isClosed()) {
			throw closedException();
		}
		int header = headerSize(kind);
		byte[] head = new byte[header];
		ByteBuffer h = ByteBuffer.wrap(head);
		// The length counts everything after itself. Example: a request with 100 content bytes
		// gets 20 - 4 + 100 = 116.
		h.putInt(header - 4 + len);
		h.put(kind);
		h.put(contentType);
		// The 4 trailing unused bytes of a request or reply header stay zero from the new array.
		h.putShort((short) 0);
		switch (kind) {
			case REQUEST:
				h.putLong(id);
				break;
			case REPLY:
				h.putLong(replyTo);
				break;
			case REPLY_REQUEST:
				h.putLong(replyTo);
				h.putLong(id);
				break;
			default:
				break;
		}
		try {
			// One lock for all writers, so frames of concurrent threads never interleave.
			synchronized (writeLock) {
				out.write(head);
				out.write(content, off, len);
				out.flush();
			}
		} catch (IOException e) {
			// A failed write may leave a partial frame, after which the peer's framing is out of
			// step, so the whole stream is closed.
			close(e);
			throw e;
		}
	}

	private static int headerSize(byte kind) {
		switch (kind) {
			case REQUEST:
				return REQUEST_HEADER;
			case REPLY:
				return REPLY_HEADER;
			case REPLY_REQUEST:
				return REPLY_REQUEST_HEADER;
			default:
				return NORMAL_HEADER;
		}
	}

	private byte[] serialize(Object message, boolean useContentWriter) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutput oo = (useContentWriter && contentWriter != null) ? contentWriter.makeObjectOutput(bytes)
				: new ObjectOutputStream(bytes);
		oo.writeObject(message);
		oo.flush();
		oo.close();
		return bytes.toByteArray();
	}

	private Object deserialize(byte[] content, boolean useContentWriter) throws IOException, ClassNotFoundException {
		InputStream bytes = new ByteArrayInputStream(content);
		ObjectInput oi = (useContentWriter && contentWriter != null) ? contentWriter.makeObjectInput(bytes)
				: new ContextObjectInputStream(bytes);
		try {
			return oi.readObject();
		} finally {
			oi.close();
		}
	}

	// ---------------------------------------------------------------- handshake

	/**
	 * Sends the connect request of an outgoing connection and waits for the peer's answer.
	 *
	 * @return the answer, with the data of the peer's listener
	 */
	NetworkControlPacket connect(SocketID localId, Object piggybackedData, long timeout) throws IOException {
		NetworkControlPacket request = new NetworkControlPacket(NetworkControlPacket.CONNECT, localId,
				localId.getConnectionType(), listener.getPiggybackData(1, this, piggybackedData));
		write(request);
		// The deadline starts after the request is written, so the write time does not count.
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (this) {
			// close also notifies this monitor, so a connection lost before the answer wakes the
			// waiter instead of leaving it until the deadline.
			while (acceptPacket == null && !isClosed()) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					throw new SocketTimeoutException("no answer to the connect request from " + socket.getRemoteSocketAddress());
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("interrupted while connecting", e);
				}
			}
			// Woken by close with no answer: the close cause, if any, becomes the cause.
			if (acceptPacket == null) {
				throw new IOException("the connect request was refused by " + socket.getRemoteSocketAddress(), closeCause);
			}
			return acceptPacket;
		}
	}

	private void handleControl(NetworkControlPacket packet) throws IOException {
		if (packet.getType() == NetworkControlPacket.ACCEPT) {
			synchronized (this) {
				acceptPacket = packet;
				notifyAll();
			}
			return;
		}
		// a connect request to an accepting endpoint; a peer that does not listen is known by the
		// address of its socket
		SocketID peer = packet.getSocketID();
		// A peer that does not listen is replaced by an identity built from the socket's remote
		// address.
		socketID = peer.isServer() ? peer
				: new NodeInfo(getHostName(), getPort(), null, peer.getConnectionType());
		if (endpoint == null) {
			throw new IOException("connect request on a connection that accepts none");
		}
		listener = endpoint.createListener(socket, socketID);
		// The stream is registered with the endpoint before the answer goes out.
		endpoint.addStream(this);
		NetworkControlPacket answer = new NetworkControlPacket(NetworkControlPacket.ACCEPT, endpoint.getLocalID(),
				packet.getConnectionType(), null);
		// Such a listener sends the answer itself and may put its data in it; otherwise the answer
		// goes without data.
		if (listener instanceof AcceptorConnectionListenerSupport) {
			((AcceptorConnectionListenerSupport) listener).connectionAllowed(this, answer, packet.getConnectionType(),
					packet.getData());
		} else {
			write(answer);
		}
	}

	// ---------------------------------------------------------------- reading

	private void readLoop() {
		Exception cause = null;
		try {
			while (!isClosed()) {
				int length;
				try {
					// Only a timeout while waiting for the length is tolerated. A timeout inside
					// readFully reaches the outer catch and closes the connection.
					length = in.readInt();
				} catch (SocketTimeoutException idle) {
					// a read timeout between messages only means the connection is idle
					continue;
				}
				// At least 4 bytes (kind, content type, 2 unused), at most the largest message
				// plus the largest header. This rejects corrupt lengths before allocating.
				if (length < NORMAL_HEADER - 4 || length > JeusNetProperties.MESSAGE_MAX_SIZE + REPLY_REQUEST_HEADER) {
					throw new IOException("invalid message length " + length + " from " + socket.getRemoteSocketAddress());
				}
				byte[] frame = new byte[length];
				in.readFully(frame);
				dispatch(ByteBuffer.wrap(frame));
			}
		} catch (EOFException e) {
			// orderly close by the peer
		} catch (Exception e) {
			// After a local close, read errors are its result, not a cause to report.
			if (!isClosed()) {
				cause = e;
			}
		}
		close(cause);
	}

	private void dispatch(ByteBuffer frame) throws IOException, ClassNotFoundException {
		final byte kind = frame.get();
		byte contentType = frame.get();
		frame.getShort();
		long id = -1;
		long replyTo = -1;
		switch (kind) {
			case REQUEST:
				id = frame.getLong();
				frame.getInt();
				break;
			case REPLY:
				replyTo = frame.getLong();
				frame.getInt();
				break;
			case REPLY_REQUEST:
				replyTo = frame.getLong();
				id = frame.getLong();
				break;
			default:
				break;
		}
		byte[] content = new byte[frame.remaining()];
		frame.get(content);

		// Control frames are handled on the reader thread, since no listener exists until the
		// handshake sets one.
		if (kind == CONTROL) {
			handleControl((NetworkControlPacket) deserialize(content, false));
			return;
		}

		final Object message = contentType == CONTENT_OBJECT ? deserialize(content, true) : content;
		// Read once: handleControl can replace the listener on this same thread.
		final ConnectionListener target = listener;
		if (kind == REPLY || kind == REPLY_REQUEST) {
			// Removed before delivery, so a duplicate reply with the same id is dropped.
			final ReplyListener replyListener = pendingReplies.remove(replyTo);
			if (replyListener == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": reply " + replyTo + " has no waiting request");
				}
				return;
			}
			final long replyRequestId = id;
			Runnable processor = new Runnable() {
				public void run() {
					// The previous id is restored, because run may execute on a thread already
					// handling another request.
					Long previous = currentRequest.get();
					if (kind == REPLY_REQUEST) {
						currentRequest.set(replyRequestId);
					}
					try {
						replyListener.replyReceived(message);
					} finally {
						if (kind == REPLY_REQUEST) {
							if (previous != null) {
								currentRequest.set(previous);
							} else {
								currentRequest.remove();
							}
						}
					}
				}
			};
			if (target != null) {
				target.runDelegatedTask(processor, true, message);
			} else {
				// With no listener, the reply is delivered on the reader thread.
				processor.run();
			}
			return;
		}

		if (target == null) {
			throw new IOException("message before the connection was accepted on " + this);
		}
		final long requestId = id;
		if (kind == REQUEST) {
			// Set on the reader thread before the hand-off, so it is the latest request read, not
			// the latest handled.
			lastRequestId = requestId;
		}
		Runnable processor = new Runnable() {
			public void run() {
				if (kind == REQUEST) {
					currentRequest.set(requestId);
				}
				try {
					target.receiveMessage(message, SocketStream.this, kind == REQUEST ? Long.valueOf(requestId) : null);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, name + ": failed to process a message", t);
					}
				} finally {
					currentRequest.remove();
				}
			}
		};
		target.runDelegatedTask(processor, false, message);
	}

	// ---------------------------------------------------------------- closing

	/**
	 * Closes the connection.
	 */
	public void destroy() {
		close(null);
	}

	void close(Exception cause) {
		// Only the first call acts; later and concurrent calls return at once.
		if (!closed.compareAndSet(false, true)) {
			return;
		}
		closeCause = cause;
		try {
			// A linger of 0 resets the connection instead of sending what is left.
			if (GRACE_CLOSING_TIMEOUT <= 0) {
				socket.setSoLinger(true, 0);
			}
		} catch (IOException ignore) {
		}
		try {
			socket.close();
		} catch (IOException ignore) {
		}
		// Wakes a thread waiting in connect.
		synchronized (this) {
			notifyAll();
		}
		IOException failure = cause != null ? new IOException("connection lost: " + this, cause)
				: closedException();
		// Each listener is removed before it is failed, so a reply arriving afterwards finds
		// nothing to deliver to.
		for (Iterator<ReplyListener> it = pendingReplies.values().iterator(); it.hasNext(); ) {
			ReplyListener replyListener = it.next();
			it.remove();
			replyListener.replyFailed(failure);
		}
		if (endpoint != null) {
			endpoint.removeStream(this);
		}
		ConnectionListener target = listener;
		if (target != null) {
			try {
				target.connectionClosed(cause, this);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, name + ": connection listener failed on close", t);
				}
			}
		}
	}

	private IOException closedException() {
		return new IOException("the connection is closed: " + this);
	}

	@Override
	public String toString() {
		return "SocketStream(" + name + ", " + socket.getRemoteSocketAddress() + (socketID != null ? ", " + socketID : "")
				+ ")";
	}

	/**
	 * Resolves the classes of control packets through the thread's context class loader first.
	 */
	private static class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// The context class loader is tried first; if it is absent or lacks the class, default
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
	}
}
