/*
 * Sends security NetworkMessages to a remote security server over one lazily opened SocketStream
 * and waits for the answer. A static endpoint is created and exported when the class loads, and it
 * gives each connection its own ClientSecurityConnectionListener. If that setup fails, class
 * initialization fails with JeusRuntimeException. doSendMessage rejects null input and normalizes
 * errors. sendRequest connects, writes the serialized message under the listener's monitor and
 * blocks on getReply; on any failure it destroys the stream, reconnects and retries once. A reply
 * that is an Exception is thrown to the caller.
 */
package jeus.security.impl.network;

import java.io.IOException;
import java.net.Socket;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.ServiceException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.IOUtil;
import jeus.util.JeusRuntimeException;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * SecurityNetworkClient sends network request to remote SecurityServer.
 * This class has a connection to remote SecurityServer.
 */
public class SecurityNetworkClient {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.security");
	
	/**
	 * A single endpoint is shared by every instance, so calling destroy on one client unexports it
	 * for all of them.
	 */
	private static Endpoint endpoint = null;
	
	static {
		String name = "ClientSecurity";

		try {
			SSLConfig sslConfig = IOUtil.getSSLConfigForClient();

			endpoint = new Endpoint(name, 
					new IOComponentCreator(1, "IO-" + name),
					new NoListenID(2), 
					new ContentHandlerCreator(), 
					new ConnectionListenerFactory () {
						// Each new connection gets its own listener, and so its own reply slot.
						public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
							return new ClientSecurityConnectionListener();
						}
					},
					sslConfig);
			try {
				endpoint.export();
			} catch (IOException e) {
				throw new JeusRuntimeException(e);
			}
		} catch (Exception e) {
			// This catch also rewraps the JeusRuntimeException thrown for an export failure,
			// adding the endpoint name to the message.
			throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, name), e);
		}
	}
	
	/**
	 * NodeInfo of the SecurityServer.
	 */
	private NodeInfo nodeInfo;
	
	/**
	 * base host of the SecurityServer.
	 */
	private String host;
	
	/**
	 * base port of the SecurityServer.
	 */
	private int port;
	
	/**
	 * SocketStream connected to SecurityServer.
	 */
	private SocketStream stream;
	
	public SecurityNetworkClient(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
		host = nodeInfo.getHost();
		port = nodeInfo.getBasePort();
	}
	
	/**
	 * handles an Exception occurred while sending request.
	 * @param e the exception to handle
	 * @return always null
	 */
	protected Object processException(Exception e) {
		e.printStackTrace();
		return null;
	}
	
	/**
	 * connects to the specified SecurityServer.
	 * @throws Exception
	 */
	private void connect() throws Exception {
		// The unsynchronized check skips locking once a stream exists. The second check inside the
		// lock stops two threads from each opening a stream.
		if (stream == null) {
			synchronized (this) {
				if (stream == null) {
					try {
						if (nodeInfo == null) {
							nodeInfo = new NodeInfo(host, port, "SecurityServer", 0);
						}
						
						// Slot 0 carries the global password and slot 1 the client Environment.
						// ServerSecurityConnectionListener.connectionAllowed reads them at the
						// same indexes.
						Object[] connectPiggybackData = new Object[2];
						connectPiggybackData[0] = SecurityInstaller.getGlobalPassword();
						
						// create client configuration for communication.
						Environment env = Environment.getBasicLocalAuthClientConfiguration();
						env.hostNames[0] = host;
						// The remote base port is overridden only when the configured port is
						// positive.
						if (port > 0) {
							env.remoteBaseSecurityPorts = new int[] {port};
						}
						connectPiggybackData[1] = env;
						
						// The retry count comes from SecurityNetUtil.retries.
						stream = endpoint.getSocketStream(nodeInfo, SecurityNetUtil.retries, connectPiggybackData, 0, 0);
					} catch (Exception e) {
						if (LoggerUtil.logger.isLoggable(JeusMessage_Security._23_LEVEL)) {
							LoggerUtil.logger.log(JeusMessage_Security._23_LEVEL, JeusMessage_Security._23, nodeInfo, e);
						}
						// The failure is logged with the node and rethrown. stream stays null, so
						// the next call tries to connect again.
						throw e;
					}
				}
			}
		}
	}
	
	/**
	 * sends NetworkMessage.
	 * @param message
	 * @return
	 * @throws ServiceException
	 * @throws jeus.security.base.SecurityException
	 */
	public final Object doSendMessage(NetworkMessage message)
			throws ServiceException, jeus.security.base.SecurityException {
		// A null message is rejected before any connection attempt.
		if (message == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._11));
		}
		
		try {
			return sendRequest(message);
		} catch (Throwable e) {
			// ServiceException and SecurityException pass through unchanged. Any other Throwable,
			// errors included, is wrapped in a ServiceException.
			if (e instanceof ServiceException) {
				throw (ServiceException)e;
			} else if (e instanceof jeus.security.base.SecurityException) {
				throw (jeus.security.base.SecurityException)e;
			} else {
				throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._13), e);
			}
		}
	}
	
	/**
	 * sends message to connected SecurityServer. after sending, waits for reply.
	 * If sending or waiting fails, reconnects and retries once.
	 * @param message
	 * @return
	 * @throws Throwable
	 */
	private Object sendRequest(NetworkMessage message) throws Throwable {
		connect();
		
		// The listener is taken from the current stream, because a reconnect brings a new
		// listener.
		SecurityConnectionListener listener = (SecurityConnectionListener) stream.getListener();
		// Holding the listener's monitor allows only one request per connection to be in flight,
		// so only one caller waits on the single reply slot.
		synchronized (listener) {
			// The message is serialized once, and the same bytes are reused for the retry.
			byte[] byteStream = SecurityNetUtil.convertToStream(message);
			Object result;
			try {
				stream.write(byteStream);
				result = listener.getReply();
			} catch (Throwable th) {
				if (th instanceof WaitTimeoutException) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, th);
					}
				} else if (th instanceof IOException) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, th);
					}
				} else {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._81_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._81_LEVEL, JeusMessage_Security._81, th);
					}
				}
				
				// The failed stream is destroyed and the field cleared under this object's lock,
				// which forces connect to open a new stream.
				stream.destroy();
				synchronized (this) {
					stream = null;
				}
				// If reconnecting throws, that exception leaves the method and no second send is
				// tried.
				connect();
				
				SecurityConnectionListener newListener = (SecurityConnectionListener) stream.getListener();
				if (LoggerUtil.logger.isLoggable(JeusMessage_Security._76_LEVEL)) {
					LoggerUtil.logger.log(JeusMessage_Security._76_LEVEL, JeusMessage_Security._76, stream.getHostName(), Integer.valueOf(stream.getPort()));
				}
				// The retry locks the new listener; the old listener's monitor is still held at
				// this point.
				synchronized (newListener) {
					try {
						stream.write(byteStream);
						result = newListener.getReply();
					} catch (Throwable errorOfRetry) {
						if (errorOfRetry instanceof WaitTimeoutException) {
							if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
								LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, errorOfRetry);
							}
						} else if (errorOfRetry instanceof IOException) {
							if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
								LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, errorOfRetry);
							}
						} else {
							if (LoggerUtil.logger.isLoggable(JeusMessage_Security._81_LEVEL)) {
								LoggerUtil.logger.log(JeusMessage_Security._81_LEVEL, JeusMessage_Security._81, errorOfRetry);
							}
						}
						
						// A failed retry also discards the stream, so the next request starts with
						// a fresh connection.
						stream.destroy();
						synchronized (this) {
							stream = null;
						}
						throw errorOfRetry;
					}
				}
			}
			// An Exception delivered as the reply is thrown here. An empty reply arrives as
			// Boolean.TRUE.
			if (result instanceof Exception) {
				throw (Exception)result;
			} else {
				return result;
			}
		}
	}
	
	/**
	 * Closes the endpoint.
	 */
	public void destroy() {
		// This unexports the static endpoint that every instance shares.
		endpoint.unexport();
	}
}
