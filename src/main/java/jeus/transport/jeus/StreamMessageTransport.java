package jeus.transport.jeus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import jeus.transport.MessageTransport;
import jeus.transport.MessageTransportListener;
import jeus.transport.Request;
import jeus.transport.TransportConfig;
import jeus.transport.TransportException;
import jeus.transport.TransportWaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.Work;
import jeus.util.properties.JeusNetProperties;

/**
 * A connection of the message transport. Each frame is its length (int, of what follows), its kind
 * (byte), an id (long) and, for messages, a serialized object. A request's reply carries the
 * request's id; a ping is answered by a pong.
 */
public class StreamMessageTransport implements MessageTransport {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.transport");

	/**
	 * Frame kinds; both sides must use the same values.
	 */
	private static final byte ONEWAY = 1;
	private static final byte REQUEST = 2;
	private static final byte REPLY = 3;
	private static final byte FAULT = 4;
	private static final byte PING = 5;
	private static final byte PONG = 6;

	/**
	 * Daemon threads, so idle workers and the pinger do not keep the JVM alive.
	 */
	private static final ThreadFactory daemonThreads = new ThreadFactory() {
		private final AtomicLong count = new AtomicLong();

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "StreamMessageTransport-worker-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	};

	/** Runs requests when the configuration gives no thread pool. */
	private static final ExecutorService defaultWorkers = Executors.newCachedThreadPool(daemonThreads);

	/**
	 * One thread runs the pings of all connections.
	 */
	private static final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(daemonThreads);

	protected final JEUSTransportConfig config;
	private final JEUSTransportServer server;
	/**
	 * Volatile because start sets it and other threads read it for addresses and state.
	 */
	protected volatile Socket socket;
	private DataOutputStream out;
	private final Object writeLock = new Object();
	private volatile MessageTransportListener listener;
	private ManagedThreadPool threadPool;

	private final AtomicBoolean running = new AtomicBoolean();
	private final AtomicBoolean closed = new AtomicBoolean();
	/**
	 * Request ids start at 1. Frames that need no reply carry id 0.
	 */
	private final AtomicLong ids = new AtomicLong();
	/**
	 * Requests waiting for a reply, by id. Close fails and removes them all.
	 */
	private final Map<Long, Reply> pending = new ConcurrentHashMap<Long, Reply>();
	private volatile long lastReceived;
	private ScheduledFuture<?> pingTask;

	/**
	 * @param socket the connected socket, or null for a side that connects when started
	 * @param server the server that accepted the socket, or null
	 */
	public StreamMessageTransport(JEUSTransportConfig config, Socket socket, JEUSTransportServer server) {
		this.config = config;
		this.socket = socket;
		this.server = server;
	}

	/**
	 * Makes the connected socket of a side that connects; the accepting side has it already.
	 */
	protected Socket connect() throws TransportException {
		throw new TransportException("this transport has no socket: " + this);
	}

	public void start() throws TransportException {
		// Only the first start runs. A start after stop does nothing.
		if (!running.compareAndSet(false, true)) {
			return;
		}
		try {
			// Only the connecting side has no socket yet.
			if (socket == null) {
				socket = connect();
			}
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 8192));
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			if (config.getManagedThreadPoolFactory() != null) {
				threadPool = config.getManagedThreadPoolFactory().createThreadPool(config);
			}
			// Set before pings begin. Left at 0, the first check would see decades of silence and
			// close the connection.
			lastReceived = System.currentTimeMillis();
			String group = config.getSelectorGroupName() != null ? config.getSelectorGroupName() : config.getName();
			Thread reader = new Thread(new Runnable() {
				public void run() {
					readLoop(in);
				}
			}, group + "-" + getRemoteAddress());
			reader.setDaemon(true);
			reader.start();
			// Pings need both the flag and a positive period. The first ping goes one period after
			// start.
			if (config.isEnablePing() && config.getPingPeriod() > 0) {
				pingTask = pinger.scheduleWithFixedDelay(new Runnable() {
					public void run() {
						ping();
					}
				}, config.getPingPeriod(), config.getPingPeriod(), TimeUnit.MILLISECONDS);
			}
		} catch (IOException e) {
			// Closed without notifying, so the listener hears nothing of a failed start.
			running.set(false);
			close(null, false);
			throw e instanceof TransportException ? (TransportException) e : new TransportException(e);
		}
	}

	public void stop() {
		close(null, false);
	}

	public boolean isRunning() {
		// Closing is final: a closed transport never runs again.
		return running.get() && !closed.get();
	}

	public boolean isConnected() {
		Socket s = socket;
		return isRunning() && s != null && s.isConnected() && !s.isClosed();
	}

	public void setTransportListener(MessageTransportListener listener) {
		this.listener = listener;
	}

	public TransportConfig getTransportConfig() {
		return config;
	}

	public String getRemoteAddress() {
		Socket s = socket;
		// Before connecting, or on a socket without an IP address, the configured address is
		// shown.
		if (s == null || !(s.getRemoteSocketAddress() instanceof InetSocketAddress)) {
			return config.getHost() + ":" + config.getPort();
		}
		InetSocketAddress address = (InetSocketAddress) s.getRemoteSocketAddress();
		return address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	public void oneway(Object message) throws TransportException {
		write(ONEWAY, 0, serialize(message));
	}

	public Object request(Object message, int timeout) throws TransportException {
		long id = ids.incrementAndGet();
		Reply reply = new Reply();
		// Registered before the write, so a reply that comes back at once finds its waiter.
		pending.put(id, reply);
		try {
			write(REQUEST, id, serialize(message));
			return reply.await(id, timeout);
		} finally {
			// Removed on every outcome: reply, timeout, interruption or failed write.
			pending.remove(id);
		}
	}

	private void ping() {
		// Any frame read counts, not only pongs.
		long silent = System.currentTimeMillis() - lastReceived;
		if (config.getPingTimeout() > 0 && silent > config.getPingPeriod() + config.getPingTimeout()) {
			close(new TransportException("no answer to ping for " + silent + " ms from " + getRemoteAddress()), true);
			return;
		}
		try {
			write(PING, 0, new byte[0]);
		} catch (TransportException ignore) {
			// the write closed the transport
		}
	}

	private void write(byte kind, long id, byte[] payload) throws TransportException {
		if (!isRunning()) {
			throw new TransportException("the transport is not running: " + this);
		}
		try {
			// Each frame is written whole under one lock, so frames from concurrent senders never
			// interleave.
			synchronized (writeLock) {
				// The length counts the kind byte and the id, 1 + 8 = 9, plus the payload, so a
				// ping's length is 9.
				out.writeInt(9 + payload.length);
				out.writeByte(kind);
				out.writeLong(id);
				out.write(payload);
				out.flush();
			}
		} catch (IOException e) {
			// A failed write closes the connection and fails every waiting request.
			close(e, true);
			throw new TransportException(e);
		}
	}

	private byte[] serialize(Object message) throws TransportException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// A fresh stream per message, so each payload stands alone with its own header.
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(message);
			oos.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new TransportException("cannot serialize " + message, e);
		}
	}

	private Object deserialize(byte[] payload) throws IOException, ClassNotFoundException {
		final ClassLoader configured = config.getContentHandlerClassLoader();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(payload)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The configured loader comes first, else the context loader, which the reader
				// inherits from the thread that called start. A class neither finds falls back to
				// the default lookup.
				ClassLoader loader = configured != null ? configured : Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException ignore) {
					}
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	private void readLoop(DataInputStream in) {
		Exception cause = null;
		try {
			while (isRunning()) {
				int length;
				try {
					// A timeout before a frame starts is idle time, and the loop waits again. A
					// timeout inside a frame is not caught here and closes the connection.
					length = in.readInt();
				} catch (SocketTimeoutException idle) {
					continue;
				}
				// The length must cover kind and id, and the payload may not exceed
				// MESSAGE_MAX_SIZE. A bad length closes the connection, since the frame boundary
				// is lost.
				if (length < 9 || length > JeusNetProperties.MESSAGE_MAX_SIZE + 9) {
					throw new IOException("invalid frame length " + length + " from " + getRemoteAddress());
				}
				byte kind = in.readByte();
				long id = in.readLong();
				byte[] payload = new byte[length - 9];
				in.readFully(payload);
				lastReceived = System.currentTimeMillis();
				// Runs on the reader thread. A one-way handler holds up further reads until it
				// returns, while requests go to workers.
				dispatch(kind, id, payload);
			}
		} catch (EOFException e) {
			// closed by the peer
		} catch (Exception e) {
			cause = e;
		}
		// At end of stream the cause stays null, so the listener gets null, meaning the peer
		// closed, and waiters get "connection closed".
		close(cause, true);
	}

	private void dispatch(byte kind, final long id, byte[] payload) throws IOException, ClassNotFoundException {
		switch (kind) {
			case PING:
				// A failed write here closes the transport, and the thrown exception ends the read
				// loop.
				write(PONG, 0, new byte[0]);
				return;
			case PONG:
				return;
			case REPLY:
			case FAULT: {
				// A reply whose request timed out has no entry and is dropped unread.
				Reply reply = pending.get(id);
				if (reply != null) {
					// A reply whose class cannot be loaded throws from here and closes the whole
					// connection.
					reply.set(deserialize(payload), kind == FAULT);
				}
				return;
			}
			case ONEWAY: {
				MessageTransportListener target = listener;
				if (target != null) {
					try {
						// Handler errors, deserialization included, are only logged at FINE. The
						// connection stays open.
						target.onMessage(this, deserialize(payload));
					} catch (Exception e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, this + ": failed to handle a message", e);
						}
					}
				}
				return;
			}
			case REQUEST: {
				// Deserialized on the reader thread, so a class that cannot be loaded closes the
				// connection rather than sending a fault.
				final Object message = deserialize(payload);
				if (threadPool != null) {
					threadPool.schedule(new Work() {
						public void run() {
							handleRequest(id, message);
						}

						public String getName() {
							return "StreamMessageTransport-request";
						}

						public void release() {
						}
					});
				} else {
					defaultWorkers.execute(new Runnable() {
						public void run() {
							handleRequest(id, message);
						}
					});
				}
				return;
			}
			default:
				throw new IOException("unknown frame kind " + kind + " from " + getRemoteAddress());
		}
	}

	private void handleRequest(long id, Object message) {
		MessageTransportListener target = listener;
		Object result;
		boolean fault = false;
		try {
			// With no listener the reply is null, not a fault.
			result = target != null ? target.onRequest(this, new Request(message)) : null;
		} catch (Exception e) {
			// The exception itself is sent back and must serialize. If it does not, the fallback
			// below is sent.
			result = e;
			fault = true;
		}
		try {
			byte[] payload;
			try {
				payload = serialize(result);
			} catch (TransportException e) {
				// The fallback holds only the text, with no cause.
				payload = serialize(new TransportException("cannot serialize the reply: " + e.getMessage()));
				fault = true;
			}
			// If this write fails, the transport is already closed, so the failure is only logged.
			write(fault ? FAULT : REPLY, id, payload);
		} catch (TransportException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, this + ": failed to send a reply", e);
			}
		}
	}

	/**
	 * @param notify whether the listener is told; a stop of this side tells it nothing
	 */
	private void close(Exception cause, boolean notify) {
		// Only the first call runs. Later ones, from the reader, the pinger, a writer or stop,
		// return at once.
		if (!closed.compareAndSet(false, true)) {
			return;
		}
		if (pingTask != null) {
			pingTask.cancel(false);
		}
		Socket s = socket;
		if (s != null) {
			try {
				// Closing the socket ends the reader's blocked read, and its own close call then
				// returns at once.
				s.close();
			} catch (IOException ignore) {
			}
		}
		for (Iterator<Reply> it = pending.values().iterator(); it.hasNext(); ) {
			// Each waiter gets the cause, or "connection closed" when the cause is null.
			it.next().fail(cause);
			it.remove();
		}
		if (server != null) {
			server.removeTransport(this);
		}
		MessageTransportListener target = listener;
		if (notify && target != null) {
			// Runs on whichever thread closed the transport: the reader, the pinger or a writer.
			target.onException(this, cause);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + config.getName() + ", " + getRemoteAddress() + ")";
	}

	/**
	 * The reply a requesting thread waits for.
	 */
	private static class Reply {
		/**
		 * All fields are guarded by this Reply's monitor.
		 */
		private boolean done;
		private boolean fault;
		private Object value;
		private Exception failure;

		synchronized void set(Object value, boolean fault) {
			this.value = value;
			this.fault = fault;
			done = true;
			notifyAll();
		}

		synchronized void fail(Exception cause) {
			failure = cause != null ? cause : new IOException("connection closed");
			done = true;
			notifyAll();
		}

		synchronized Object await(long id, int timeout) throws TransportException {
			// A deadline of 0 waits without limit, as a timeout of 0 or less asks.
			long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
			while (!done) {
				try {
					if (deadline == 0) {
						wait();
					} else {
						// Recomputed after each wakeup, so early wakeups do not extend the wait.
						long left = deadline - System.currentTimeMillis();
						if (left <= 0) {
							throw new TransportWaitTimeoutException("no reply to request " + id + " within " + timeout + " ms");
						}
						wait(left);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller.
					Thread.currentThread().interrupt();
					throw new TransportException("interrupted while waiting for a reply", e);
				}
			}
			if (failure != null) {
				throw new TransportException("the connection was lost before the reply", failure);
			}
			if (fault) {
				// The value is the exception the other side's handler threw, kept as the cause.
				throw new TransportException("the request failed on the other side", (Throwable) value);
			}
			return value;
		}
	}
}
