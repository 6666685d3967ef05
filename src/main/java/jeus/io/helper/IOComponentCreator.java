package jeus.io.helper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

import jeus.io.Connector;
import jeus.io.Selector;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.net.SocketProxy;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * Makes the I/O parts of a network component of one selector type: selectors, stream handlers and
 * connectors.
 */
public class IOComponentCreator {
	/** 1 non-blocking, 2 blocking, 3 blocking over a channel, 4 non-blocking with a second selector. */
	protected final int selectorType;
	protected final String creatorName;

	public IOComponentCreator(int selectorType, String creatorName) {
		this.selectorType = selectorType;
		this.creatorName = creatorName;
	}

	/**
	 * The write limits of a non-blocking connection are not applied: writes block until sent.
	 */
	public IOComponentCreator(int selectorType, String creatorName, int writeRepeatCount, int writeBufferLimit,
			int writeBufferRestart) {
		this.selectorType = selectorType;
		this.creatorName = creatorName;
	}

	public int getSelectorType() {
		return selectorType;
	}

	/**
	 * @param useDualSelector not used: each stream handler reads on a thread of its own
	 */
	public Selector createSelector(String name, int selectorType, boolean useDualSelector) {
		// The given type goes to the selector only; stream handlers use this creator's own
		// selectorType.
		return new Selector(name, selectorType);
	}

	public StreamHandler createStreamHandler(Socket socket, StreamContentReceiver receiver,
			StreamContentHandlerCreator creator, ManagedThreadPool threadPool) throws IOException {
		// The reader, writer and timeout action come from creator for this creator's selector
		// type.
		return new NIOStreamHandler(socket, receiver, creator, selectorType);
	}

	/**
	 * A connector of plain sockets, over SSL when a context is given.
	 */
	public Connector createUnifiedTransportConnector(final SSLContext sslContext, SSLConfig sslConfig) {
		return new Connector() {
			@Override
			protected Socket connectInternal(String hostName, int port, String localHost, int localPort,
					String virtualId, int connectTimeout, int readTimeout) throws IOException {
				// For types 1 and 4 the socket comes from a SocketChannel and so has a channel;
				// the other types use a plain Socket.
				Socket socket = (selectorType == 1 || selectorType == 4) ? SocketChannel.open().socket() : new Socket();
				try {
					// Binds only when a local host or a positive port is given. A host with port 0
					// takes any free port; a port alone binds the wildcard address.
					if (localHost != null || localPort > 0) {
						socket.bind(localHost != null ? new InetSocketAddress(localHost, localPort)
								: new InetSocketAddress(localPort));
					}
					// A negative timeout becomes 0, which Socket.connect takes as no limit.
					socket.connect(new InetSocketAddress(hostName, port), Math.max(connectTimeout, 0));
					// Nagle is off, so small framed messages go out at once.
					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);
					// 0 means reads never time out. Otherwise a blocked read in NIOStreamHandler
					// throws SocketTimeoutException and its TimeoutAction runs.
					socket.setSoTimeout(Math.max(readTimeout, 0));
					if (sslContext != null) {
						// SSL is laid over the connected socket after the options are set; the
						// returned socket replaces the plain one.
						socket = SocketProxy.startSSL(socket, sslContext, hostName, port);
					}
					return socket;
				} catch (IOException e) {
					// Any failure, the SSL start included, closes the plain socket before
					// rethrowing, so no connection is left open.
					try {
						socket.close();
					} catch (IOException ignore) {
					}
					throw e;
				}
			}
		};
	}

	@Override
	public String toString() {
		return "IOComponentCreator(" + creatorName + ", type " + selectorType + ")";
	}
}
