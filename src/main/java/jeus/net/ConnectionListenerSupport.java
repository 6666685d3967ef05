package jeus.net;

import java.net.SocketException;

import jeus.util.logging.JeusLogger;

/**
 * A connection listener that does nothing; listeners override the events they handle.
 */
public abstract class ConnectionListenerSupport implements ConnectionListener {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.network");

	public void connectionConnected(SocketStream sockStream) throws SocketException {
	}

	public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
	}

	public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
		// Runs on the caller's thread; override to pass the work to another thread.
		messageProcessor.run();
	}

	public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
		// Sends back the caller's data unchanged, so by default the connect request carries what
		// getSocketStream was given.
		return piggybackedData;
	}

	public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception {
	}

	public void connectionClosed(Exception exception, SocketStream sockStream) {
	}
}
