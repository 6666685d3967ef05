/*
 * Receives transport callbacks for distributed-session traffic and passes the real work to one
 * packet handler. A String message announces the sender's server name, which is recorded against
 * the transport's remote address. Requests are handed over whole for decoding and dispatch.
 * Exceptions are only logged. Session managers are registered and unregistered through this
 * listener so the handler can route packets to them by name.
 */
package jeus.sessionmanager.distributed.network;

import jeus.net.connection.CrossConnectionException;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.SessionManager;
import jeus.transport.MessageTransportListener;
import jeus.transport.Request;
import jeus.transport.Transport;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

public class DistributedConnectionListener implements MessageTransportListener {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
	
	private DistributedPacketHandler handler;
	
	/**
	 * Shared instance, built lazily by getInstance with a web packet handler; passing null makes
	 * that handler create its own empty manager map. The constructor stays public, so other
	 * instances with their own handler can also exist.
	 */
	public static DistributedConnectionListener SINGLTON = null;
	public static DistributedConnectionListener getInstance() {
		if (SINGLTON == null) {
			synchronized(DistributedConnectionListener.class) {
				if (SINGLTON == null) {
					SINGLTON = new DistributedConnectionListener(new DistributedWebPacketHandler(null));
				}
			}
		}
		return SINGLTON;
	}
	
	public DistributedConnectionListener(DistributedPacketHandler handler) {
		this.handler = handler;
	}

	public void onMessage(Transport transport, Object message) throws Exception {
		if (message == null) {
			if (logger.isLoggable(JeusMessage_Session3._37107_LEVEL)) {
				logger.log(JeusMessage_Session3._37107_LEVEL, JeusMessage_Session3._37107, new Exception("failed to handle a message"));
			}
			return;
		}
		
		// A String payload is taken as the peer's server name and an empty one is dropped;
		// payloads of any other non-null type fall through the method with no effect.
		if (message instanceof String) {
			String serverName = (String) message;
			
			if(serverName != null && !serverName.isEmpty()) {
				if (logger.isLoggable(JeusMessage_Session3._37120_LEVEL)){
					logger.log(JeusMessage_Session3._37120_LEVEL, JeusMessage_Session3._37120, serverName);
				}
				// The handlers later look the sender's name up by remote address for their log
				// lines, so packets that arrive before this message log a null server name.
				handler.setServerName(transport.getRemoteAddress(), serverName);
			}
			return;
		}
	}

	public Object onRequest(Transport transport, Request request) throws Exception {
		if (request.getMessage() == null) {
			if (logger.isLoggable(JeusMessage_Session3._37107_LEVEL)) {
				logger.log(JeusMessage_Session3._37107_LEVEL, JeusMessage_Session3._37107, new Exception("failed to handle a message"));
			}
			return null;
		}
		
		return handler.handleSessionRequest(transport, request);
	}

	public void onException(Transport transport, Exception exception) {
		// A cross-connection exception gets its own message and nothing more; any other exception,
		// or a null one, is logged as a disconnect, with the cause attached when there is one.
		if(exception != null && exception instanceof CrossConnectionException) {
			if (logger.isLoggable(JeusMessage_Session3._37121_LEVEL)) {
				logger.log(JeusMessage_Session3._37121_LEVEL, JeusMessage_Session3._37121, transport.getRemoteAddress());
			}
			return;
		}
		
		if (logger.isLoggable(JeusMessage_Session3._37118_LEVEL)) {
			if(exception == null) {
				logger.log(JeusMessage_Session3._37118_LEVEL, JeusMessage_Session3._37118, transport.getRemoteAddress());
			} else {
				logger.log(JeusMessage_Session3._37118_LEVEL, JeusMessage_Session3._37118, transport.getRemoteAddress(), exception);
			}
		}
	}
	
	public void registerSessionManager(String name, SessionManager manager) {
		handler.registerSessionManager(name, manager);
	}
	
	public void unRegisterSessionManager(String name) {
		handler.unRegisterSessionManager(name);
	}
}
