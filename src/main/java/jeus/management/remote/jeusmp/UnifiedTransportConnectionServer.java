/*
 * Binds a jeus transport server at the JMX service URL's host, port and path, and turns each
 * accepted transport into a UnifiedTransportConnection. onAccept starts an accepted transport and
 * queues it; accept() blocks on that queue, wraps the transport and makes the connection its
 * listener. The constructor binds, start begins accepting, and stop interrupts the thread blocked
 * in accept and stops the server.
 */
package jeus.management.remote.jeusmp;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;
import javax.management.remote.generic.MessageConnectionServer;

import jeus.transport.MessageTransport;
import jeus.transport.Transport;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.transport.jeus.JEUSTransportConfig;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public class UnifiedTransportConnectionServer implements MessageConnectionServer, TransportAcceptListener {
	/**
	 * JMXMP default logger.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jmx.mp");

	/**
	 * Returned as-is by getAddress. Its host, port and URL path configure the bind.
	 */
	private final JMXServiceURL addr;
	private final TransportServer server;

	/**
	 * Unbounded. Filled by onAccept and drained by accept, so transports accepted before anyone
	 * calls accept are kept.
	 */
	private final BlockingQueue<MessageTransport> queue = new LinkedBlockingDeque<MessageTransport>();

	/**
	 * The thread waiting in accept(), interrupted by stop() so that it finishes.
	 */
	private volatile Thread acceptingThread;

	public UnifiedTransportConnectionServer(JMXServiceURL addr) throws IOException {
		this.addr = addr;

		JEUSTransportConfig config;
		try {
			TransportFactory factory = TransportFactory.getTransportFactory("jeus");
			config = (JEUSTransportConfig) factory.createTransportConfig();
			config.setName("JMXConnectionServer" + addr.getURLPath());
			config.setHost(addr.getHost());
			config.setPort(addr.getPort());
			// Uses the URL path as the virtual ID, matching the client's setVirtualID(urlPath).
			config.setVirtualID(addr.getURLPath());
			server = factory.bind(config);
			server.setAcceptListener(this);
		} catch (TransportException e) {
			throw new IOException(e);
		}
	}

	public void start(Map env) throws IOException {
		try {
			server.start();
		} catch (Throwable throwable) {
			throw new IOException(throwable);
		}
	}

	public MessageConnection accept() throws IOException {
		if (logger.isLoggable(JeusMessage_JMXRemote._114_LEVEL)) {
			logger.log(JeusMessage_JMXRemote._114_LEVEL, JeusMessage_JMXRemote._114);
		}

		// Recorded so that stop can interrupt this thread.
		acceptingThread = Thread.currentThread();
		while (true) {
			try {
				// Blocks until a transport is accepted; an interrupt, as stop() gives, is logged
				// and reported as an IOException so the accepting thread can finish.
				MessageTransport transport = queue.take();
				try {
					UnifiedTransportConnection connection = new UnifiedTransportConnection(transport);
					// Replaces the transport's listener with the connection, so later messages and
					// exceptions go to it.
					transport.setTransportListener(connection);
					return connection;
				} catch (IOException e) {
					if (logger.isLoggable(JeusMessage_JMXRemote._154_LEVEL)) {
						logger.log(JeusMessage_JMXRemote._154_LEVEL, JeusMessage_JMXRemote._154, e);
					}
					if (transport != null) {
						if (transport.isRunning()) {
							try {
								transport.stop();
							} catch (Throwable ignore) {
							}
						}
					}
				}
			} catch (InterruptedException e) {
				if (logger.isLoggable(JeusMessage_JMXRemote._155_LEVEL)) {
					logger.log(JeusMessage_JMXRemote._155_LEVEL, JeusMessage_JMXRemote._155, e);
				}
				// Restores the interrupt flag that take() cleared before reporting the failure.
				Thread.currentThread().interrupt();
				throw new IOException(e);
			}
		}
	}

	public void stop() throws IOException {
		// Reads the volatile field once, so the null check and interrupt use the same thread.
		Thread accepting = acceptingThread;
		if (accepting != null) {
			accepting.interrupt();
		}
		try {
			server.stop();
		} catch (Throwable throwable) {
			throw new IOException(throwable);
		}
	}

	public JMXServiceURL getAddress() {
		return addr;
	}

	// TransportAcceptListener
	public void onAccept(TransportServer server, Transport transport) {
		try {
			// A transport that fails to start is stopped if running and dropped, so accept never
			// receives it.
			transport.start();
		} catch (Throwable throwable) {
			try {
				if (transport.isRunning()) {
					transport.stop();
				}
			} catch (Throwable ignore) {
			}
			return;
		}

		// Only started transports reach the queue. The cast assumes the factory yields
		// MessageTransport instances.
		queue.add((MessageTransport) transport);
	}
}
