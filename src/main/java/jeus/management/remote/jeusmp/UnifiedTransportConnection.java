/*
 * Carries JMX messages over a jeus transport, either opening its own client transport in connect
 * or wrapping a transport the server side has already accepted. Messages from onMessage are queued
 * for readMessage to poll until setMessageReader attaches a reader; after that, each message goes
 * to that reader on a pooled worker thread. Transport exceptions take the same split: in queueing
 * mode they are stored in exceptionRef and a wake-up message is queued, otherwise they go to the
 * reader's connectionException. readMessage and writeMessage first pass checkState, which waits on
 * stateLock up to connectTimeout for the CONNECTED state that connect sets and close ends with
 * TERMINATED.
 */
package jeus.management.remote.jeusmp;

import com.sun.jmx.remote.generic.DefaultConfig;
import com.sun.jmx.remote.socket.SocketConnectionIf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.remote.message.Message;
import javax.security.auth.Subject;

import jeus.management.remote.generic.ConnectionState;
import jeus.management.remote.generic.MessageReader;
import jeus.transport.MessageTransport;
import jeus.transport.MessageTransportListener;
import jeus.transport.Request;
import jeus.transport.Transport;
import jeus.transport.TransportFactory;
import jeus.transport.jeus.IoType;
import jeus.transport.jeus.JEUSTransportConfig;
import jeus.util.IOUtil;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;
import jeus.util.properties.JeusJMXProperties;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * Message connection implementation that sends and receives JMX messages over UnifiedTransport.
 * Incoming messages arrive through {@link #onMessage(jeus.transport.Transport, java.lang.Object)}.
 */
public class UnifiedTransportConnection implements SocketConnectionIf, MessageTransportListener, IMessageConnection {
	/**
	 * JMXMP common logger.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jmx.jmxmp");

	/**
	 * Returned by getConnectionId while no transport is set.
	 */
	private static final String defaultConnectionId = "default";

	/**
	 * Empty placeholder offered to the queue only to wake a waiting reader.
	 */
	private static final Message wakeUpMessage = new Message() {
	};

	/**
	 * Thread pool for JMXMP workers.
	 */
	private static final ManagedThreadPool managedThreadPool = ManagedThreadPoolFactory.createManagedThreadPool("JMXMP-Worker",
			JeusProperties.getIntSystemProperty("jeus.jmx.worker.max", 20));

	/**
	 * message transport.
	 */
	private volatile MessageTransport transport;
	/**
	 * Set through setSubject; its principal names become part of getConnectionId.
	 */
	private Subject subject;
	private String addr;
	private int port;
	private String urlPath;
	private SSLConfig sslConfig;
	/**
	 * Taken from the env in connect and passed by startMessageTransport as the transport's content
	 * handler class loader.
	 */
	private ClassLoader defaultClassLoader;
	/**
	 * Null means queueing mode, where onMessage queues messages for readMessage. Read and written
	 * only under the lock on this.
	 */
	private MessageReader messageReader;

	/**
	 * Unbounded, so onMessage never blocks when adding. It may also hold wakeUpMessage, which
	 * readers skip.
	 */
	private final BlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
	/**
	 * Set after a client transport is started. readMessage clears it on its first empty poll and
	 * fails only that once.
	 */
	private final AtomicBoolean isSocketConnectedOnly = new AtomicBoolean();
	/**
	 * Holds the latest exception seen in queueing mode. readMessage takes it with getAndSet, so
	 * each stored exception is thrown at most once, and a newer one overwrites an unread one.
	 */
	private final AtomicReference<Exception> exceptionRef = new AtomicReference<Exception>();

	/**
	 * Read and changed only under stateLock. Each change is followed by a notify so that threads
	 * waiting in checkState re-test it.
	 */
	protected ConnectionState messageConnectionState = ConnectionState.UNCONNECTED;
	private final Object stateLock = new Object();
	/**
	 * In milliseconds. It is both the longest checkState waits and the transport's connect
	 * timeout.
	 */
	private long connectTimeout = 3000L;

	/**
	 * If this value is larger than 0, it is used as the read timeout of the transport.
	 */
	private int checktmout;

	/**
	 * Poll interval in milliseconds. readMessage keeps polling after each empty interval, except
	 * for the first empty poll after a client connect.
	 */
	protected int msgReadTimeout = 20000;
	
	/**
	 * Client-side constructor. The transport stays null, so connect will start one.
	 */
	public UnifiedTransportConnection(String addr, int port, String urlPath, int checktmout, Map<String, Object> env) {
		this.addr = addr;
		this.port = port;
		this.urlPath = urlPath;
		this.checktmout = checktmout;

		this.sslConfig = (SSLConfig) env.get("jeus.jmx.sslConfig");
		// Uses a clone of the env's SSLConfig, or else the client default from IOUtil.
		this.sslConfig = (sslConfig != null ? (SSLConfig) sslConfig.clone() : IOUtil.getSSLConfigForClient());
	}

	/**
	 * Create connection with the transport of parameters. Used when server accepts connection.
	 */
	public UnifiedTransportConnection(MessageTransport transport) throws IOException {
		// Server-side constructor. The accepted transport is kept, so connect reuses it instead of
		// opening a new one.
		this.transport = transport;

		// replaceStreams has an empty body, so this call has no effect.
		replaceStreams(null, null);
	}

	// implement SocketConnectionIf
	public void connect(Map env) throws IOException {
		/*
		 * The following combinations are available by state of connection.
		 * UNCONNECTED -> CONNECTING -> CONNECTED -> TERMINATED FAILED
		 */
		long connectWait = DefaultConfig.getTimeoutForWaitConnectedState(env);
		// A negative wait makes connectTimeout 0, so checkState does not wait at all. Otherwise
		// the timeout only grows: with the default 3000, an env wait of 5000 gives 5000, while
		// 1000 leaves it at 3000.
		if (connectWait < 0) {
			connectTimeout = 0;
		} else {
			connectTimeout = Math.max(connectTimeout, connectWait);
		}

		synchronized (stateLock) {
			// Messages that arrive during connect are queued until a reader is attached again.
			setQueueingMode();

			if (messageConnectionState == ConnectionState.UNCONNECTED) {
				if (logger.isLoggable(JeusMessage_JMXRemote._104_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._104_LEVEL, JeusMessage_JMXRemote._104);
				}
				messageConnectionState = ConnectionState.CONNECTING;
				stateLock.notifyAll();

				// Only a client-side connection lacks a transport here.
				if (transport == null) {
					try {
						startMessageTransport();
					} catch (IOException e) {
						// Marks the connection FAILED and wakes waiters, so checkState callers
						// fail at once rather than waiting out the timeout.
						messageConnectionState = ConnectionState.FAILED;
						stateLock.notifyAll();
						throw e;
					}
					// Set up to check and raise error when message does not exist in message queue but the socket is active in read.
					setSocketConnectedOnly();
				} // otherwise reuse the already connected transport.

				if (env != null) {
					defaultClassLoader = (ClassLoader) env.get("jmx.remote.default.class.loader");
				}

				messageConnectionState = ConnectionState.CONNECTED;
				stateLock.notifyAll();
			} else if (messageConnectionState == ConnectionState.FAILED || messageConnectionState == ConnectionState.CONNECTED) {
				if (logger.isLoggable(JeusMessage_JMXRemote._105_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._105_LEVEL, JeusMessage_JMXRemote._105);
				}

				if (messageConnectionState == ConnectionState.CONNECTED) {
					messageConnectionState = ConnectionState.FAILED;
					stateLock.notifyAll();

					try {
						transport.stop();
						transport = null;
					} catch (Throwable t) {
						// A failure to stop the old transport aborts the reconnect while the state
						// is already FAILED.
						throw new IOException(t);
					}
				}

				messageConnectionState = ConnectionState.CONNECTING;
				stateLock.notifyAll();

				startMessageTransport();
				setSocketConnectedOnly();
				messageConnectionState = ConnectionState.CONNECTED;
				stateLock.notifyAll();
			} else if (messageConnectionState == ConnectionState.TERMINATED) {
				// Once closed, a connection cannot connect again.
				throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._217));
			} else {
				if (logger.isLoggable(JeusMessage_JMXRemote._106_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._106_LEVEL, JeusMessage_JMXRemote._106);
				}

				// Another thread is mid-connect. checkState waits for that thread, and wait
				// releases the reentrant stateLock so it can finish.
				checkState();
			}
		}
	}

	// implement SocketConnectionIf
	public Message readMessage() throws IOException, ClassNotFoundException {
		// Throws IllegalStateException unless CONNECTED is reached within connectTimeout.
		checkState();

		Object msg = null;
		while (msg == null) {
			// Reports an exception that was stored before this call, before blocking.
			Exception exception = exceptionRef.getAndSet(null);
			if (exception != null) {
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._222), exception);
			}

			try {
				// Returns null when msgReadTimeout passes with nothing queued, and the loop then
				// runs again.
				msg = messageQueue.poll(msgReadTimeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e.toString());
			}

			// Catches an exception whose wakeUpMessage ended the poll early. An IOException is
			// rethrown as it is; anything else is wrapped.
			exception = exceptionRef.getAndSet(null);
			if (exception != null) {
				if (exception instanceof IOException) {
					throw (IOException) exception;
				}
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._223), exception);
			}

			// A wake-up whose exception was already taken carries no data, so polling resumes.
			if (msg == wakeUpMessage) {
				msg = null;
				continue;
			}

			// Example: with msgReadTimeout 20000, no message in the first 20 s after a client
			// connect throws here. Later empty polls just loop.
			if (msg == null && isSocketConnectedOnly.getAndSet(false)) { // when not message and socket connection channel, check only on first one
				throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._224));
			}
		}
		return (Message) msg;
	}

	public void writeMessage(Message msg) throws IOException {
		if (logger.isLoggable(JeusMessage_JMXRemote._109_LEVEL)) {
			logger.log(JeusMessage_JMXRemote._109_LEVEL, JeusMessage_JMXRemote._109, transport);
		}

		// The state is checked first, so a send before connect finishes waits, and a send after
		// close throws.
		checkState();
		transport.oneway(msg);
	}

	// implement SocketConnectionIf
	public void close() throws IOException {
		if (logger.isLoggable(JeusMessage_JMXRemote._110_LEVEL)) {
			logger.log(JeusMessage_JMXRemote._110_LEVEL, JeusMessage_JMXRemote._110);
		}

		synchronized (stateLock) {
			// A second close returns here without stopping anything again.
			if (messageConnectionState == ConnectionState.TERMINATED) {
				return;
			}

			// TERMINATED is set before stopping, so checkState callers fail even if stop throws. A
			// failed stop is only logged and leaves the transport reference set.
			messageConnectionState = ConnectionState.TERMINATED;
			try {
				transport.stop();
				transport = null;
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_JMXRemote._111_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._111_LEVEL, JeusMessage_JMXRemote._111, t);
				}
			}
			stateLock.notify();
		}
	}

	public String getConnectionId() {
		if (transport == null) {
			return defaultConnectionId;
		}

		JEUSTransportConfig config = (JEUSTransportConfig) transport.getTransportConfig();

		StringBuilder buf = new StringBuilder();
		buf.append("jmxmp").append("://").append(config.getHost()).append(":").append(config.getPort()).append(" ");
		if (subject != null) {
			Set<Principal> principals = subject.getPrincipals();
			String sep = "";
			for (Principal principal : principals) {
				final String n = principal.getName().replace(' ', '_').replace(';', ':');
				buf.append(sep).append(n);
				sep = ";";
			}
		}
		// The identity hash tells apart connection objects to the same endpoint.
		buf.append(" ").append(System.identityHashCode(this));
		return buf.toString();
	}

	// implement SocketConnectionIf
	public Socket getSocket() {
		// No socket exists behind this connection, so both socket accessors always throw.
		throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._225));
	}

	public void setSocket(Socket s) throws IOException {
		throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._225));
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public void replaceStreams(InputStream is, OutputStream os) throws IOException {
	}

	// implements MessageTransportListener
	public void onMessage(Transport transport, Object message) throws Exception {
		assert message instanceof Message;

		MessageReader reader = null;
		// Sharing the lock on this with setMessageReader means each message is either queued
		// before the drain or sent to the attached reader, never neither.
		synchronized (this) {
			if (messageReader != null) {
				reader = messageReader;
			} else {
				messageQueue.add((Message) message);
			}
		}

		if (reader != null) {
			final MessageReader messageReader = reader;
			// The reader runs on a worker from the shared pool, whose size is jeus.jmx.worker.max
			// (default 20), not on the transport's calling thread.
			managedThreadPool.schedule(new Work() {

				@Override
				public void run() {
					messageReader.readMessage((Message) message);
				}

				@Override
				public String getName() {
					return "JMXMP";
				}

				public void release() {
				}
			});
		}
	}

	// implements MessageTransportListener
	public Object onRequest(Transport transport, Request request) throws Exception {
		// we don't do anything with request
		return null;
	}

	// implements MessageTransportListener
	public void onException(Transport transport, Exception exception) {
		MessageReader reader = null;
		synchronized (this) {
			if (messageReader != null) {
				reader = messageReader;
			}
		}
		// A null exception is replaced, so the reader or readMessage always receives a cause.
		if (exception == null) {
			exception = new Exception(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._226));
		}
		if (reader != null) {
			final MessageReader messageReader = reader;
			final Exception e = exception;
			managedThreadPool.schedule(new Work() {
				@Override
				public void run() {
					messageReader.connectionException(e);
				}

				@Override
				public String getName() {
					return "JMXMP";
				}

				public void release() {
				}
			});
		} else {
			// The exception is stored before the wake-up is offered, so the woken readMessage
			// finds it.
			exceptionRef.set(exception);
			messageQueue.offer(wakeUpMessage);
		}
	}

	/**
	 * Changes from queueing mode to attached handler mode, first handing all queued messages to the given reader.
	 */
	public void setMessageReader(MessageReader messageReader) {
		synchronized (this) {
			// sweep all the messages if it is in queueing mode and forward to MessageReader.
			List<Message> messages = new ArrayList<Message>();
			// Queued messages go to the reader on the caller's thread while the lock is held, so
			// onMessage waits until the switch is complete. Any exception still in exceptionRef is
			// not forwarded.
			messageQueue.drainTo(messages);
			for (Message msg : messages) {
				if (msg != wakeUpMessage) {
					messageReader.readMessage(msg);
				}
			}
			// reset messageReader so that events come through the handler
			this.messageReader = messageReader;
		}
	}

	private void setQueueingMode() {
		synchronized (this) {
			messageReader = null;
		}
	}

	protected void setSocketConnectedOnly() {
		isSocketConnectedOnly.set(true);
	}

	private void checkState() throws IllegalStateException {
		synchronized (stateLock) {
			if (messageConnectionState == ConnectionState.CONNECTED) {
				return;
			} else if (messageConnectionState == ConnectionState.TERMINATED) {
				throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._217));
			}

			// wait for connected
			long waitingTime = connectTimeout; // wait time
			// The remaining wait is recomputed from this deadline after each wakeup, so notifies
			// that do not bring CONNECTED do not extend the total wait.
			long endTime = System.currentTimeMillis() + waitingTime;

			for (; (messageConnectionState != ConnectionState.CONNECTED) && (messageConnectionState != ConnectionState.TERMINATED) && (waitingTime > 0); waitingTime = endTime - System
					.currentTimeMillis()) {
				try {
					stateLock.wait(waitingTime);
				} catch (InterruptedException ire) {
					// An interrupt ends the wait and falls through to the state check below.
					break;
				}
			}

			// This throws for FAILED, for a timeout, for an interrupt, and for TERMINATED reached
			// during the wait.
			if (messageConnectionState != ConnectionState.CONNECTED) {
				throw new IllegalStateException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._218));
			}
		}
	}

	/**
	 * Start message transport using UnifiedTransport.
	 */
	private void startMessageTransport() throws IOException {
		// Stops any earlier transport, ignoring failures, before it is replaced.
		if (transport != null) {
			try {
				transport.stop();
			} catch (Throwable ignore) {
			}
		}

		TransportFactory factory = TransportFactory.getTransportFactory("jeus");
		JEUSTransportConfig config = (JEUSTransportConfig) factory.createTransportConfig();
		config.setName("JMX[" + urlPath + "]" + "(remote: " + addr + ":" + port + ")");
		config.setIoType(IoType.NON_BLOCKING);
		config.setHost(addr);
		config.setPort(port);
		// connectTimeout is a long; it is narrowed to int here.
		config.setConnectTimeout((int) connectTimeout);

		// Pings are on for every client transport, using the JMXMP period and timeout properties.
		config.setEnablePing(true);
		config.setPingPeriod(JeusJMXProperties.JMXMP_PING_PERIOD);
		config.setPingTimeout(JeusJMXProperties.JMXMP_PING_TIMEOUT);
		// A read timeout is set only when checktmout is positive; otherwise the transport default
		// stays.
		if (checktmout > 0) {
			config.setReadTimeout(checktmout);
		}

		// The URL path is the virtual ID, which the server side also binds with.
		config.setVirtualID(urlPath);

		if (sslConfig != null) {
			// Changes the connection's own SSLConfig to client mode before handing it over.
			sslConfig.setUseClientMode(true);
			config.setSSLConfig(sslConfig);
		}
		config.setContentHandlerClassLoader(defaultClassLoader);
		config.setSelectorGroupName("JMX[" + urlPath+"]");

		transport = (MessageTransport) factory.connect(config);
		// The listener is set before start, so callbacks from the new transport reach this object
		// from the start.
		transport.setTransportListener(this);
		try {
			transport.start();
		} catch (Throwable throwable) {
			// An IOException passes through unchanged; any other Throwable is wrapped.
			if (throwable instanceof IOException) {
				throw (IOException) throwable;
			}
			throw new IOException(throwable);
		}
	}
}
