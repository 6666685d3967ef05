/*
 * Registers itself as a virtual listener on the base unified transport server, under an alias of
 * the listen port plus three. Each accepted transport is separated and given a stream handler
 * built from a new ClassFTPSession and ClassFTPMessageHandlerCreator, and the handler is
 * registered on one shared NIO selector. Requests then run on the system thread pool; export and
 * unexport add and remove the listener.
 */
package jeus.ejb.webserver;

import java.io.IOException;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.server.Server;
import jeus.transport.TransportException;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.virtual.VirtualServerTransport;
import jeus.transport.unification.virtual.VirtualTransportListener;
import jeus.util.cnet.classftp.ClassFTPProtocol;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

public class ClassFTPServer implements VirtualTransportListener, ClassFTPProtocol {

	private IOComponentCreator ioComponentCreator;
	/**
	 * Example: a listen port of 9736 gives the alias 9739.
	 */
	private final int port = JeusEnvironment.currentServerContext().getListenPort() + 3;
	private Selector selector;
	private ManagedThreadPool managedThreadPool;
	private UnifiedTransportServer transportServer = Server.getInstance().getBaseUnifiedTransportServer();

	public ClassFTPServer() throws IOException {
		// getId is called during construction, since it names both the component creator and the
		// selector.
		this.ioComponentCreator = transportServer.createIOComponentCreator(getId());
		this.managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
		// NIO selector
		this.selector = ioComponentCreator.createSelector(getId() + "-Selector", 1, false);
	}

	public void export() throws IOException {
		transportServer.register(this);
	}

	public void unexport() throws WebServerException {
		transportServer.unregister(this);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getId() {
		return "ClassFTP";
	}

	@Override
	public String[] getAliases() {
		return new String[] { String.valueOf(port) };
	}

	@Override
	public String getExposeName() {
		return getId();
	}

	@Override
	public void onTransport(VirtualServerTransport transport) throws TransportException {
		try {
			transport.separate();
			ClassFTPSession session = new ClassFTPSession(managedThreadPool);
			StreamHandler streamHandler = ioComponentCreator.createStreamHandler(transport.getSocket(), session,
					new ClassFTPMessageHandlerCreator(), managedThreadPool);
			streamHandler.registerTo(selector);
		} catch (IOException e) {
			// I/O failures while the handler is set up are reported as TransportException.
			throw new TransportException(e);
		}
	}

	@Override
	public void processException() {
	}
}
