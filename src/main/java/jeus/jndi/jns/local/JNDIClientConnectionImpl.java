/*
 * Wraps one socket stream to a JNDI server node and sends request messages over it, blocking for
 * each reply. All instances share one static Endpoint named "JNSLocal". For each socket it opens,
 * the Endpoint builds a connection listener by looking up the owning JNDIRemoteClient in a static
 * map keyed by socket ID. Each constructor adds to that map and closeConnection removes from it.
 * openConnection must run before sendMessage; otherwise the closed check makes every send return
 * an EXCEPTION message.
 */
package jeus.jndi.jns.local;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import jeus.io.helper.IOComponentCreator;
import jeus.jndi.io.JndiContentHandlerCreator;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.util.IOUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNDIRemoteClient;
import jeus.util.properties.JeusClusteringProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.protocol.ssl.SSLConfig;

/**
 * JNDI 클라이언트가 서버에 접속할 때 사용되는 connection 이다.
 *
 */
public class JNDIClientConnectionImpl implements JNDIClientConnection {
	private static Endpoint connector;
	private SocketStream socketStream;
	/**
	 * Shared by all instances and keyed by server node. A later instance for the same node
	 * replaces the earlier client.
	 */
	private static Map<SocketID, JNDIRemoteClient> jndiRemoteClientMap = new ConcurrentHashMap<SocketID, JNDIRemoteClient>();
	private int connectTimeout;
	private int socketReadTimeout;
	private NodeInfo serverID;
	
	
	private final static JeusLogger logger = JNDIRemoteClient
			.getLogger();
	
	static{
		SSLConfig sslConfig = IOUtil.getSSLConfigForClient();
		String name = "JNSLocal";
		try {
			connector = new Endpoint(name, new IOComponentCreator(1, "IO-"+name),
					new NoListenID(), new JndiContentHandlerCreator(), new ConnectionListenerFactory() {
				@Override public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
					return new JNDIClientConnectionListener((JNDIClient) jndiRemoteClientMap.get(socketID));
				}
			}, sslConfig);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public JNDIClientConnectionImpl(JNDIRemoteClient jndiRemoteClient, int connectTimeout, int socketReadTimeout, NodeInfo serverID) {
		this.connectTimeout = connectTimeout;
		this.socketReadTimeout = socketReadTimeout;
		this.serverID = serverID;
		// Registration happens in the constructor, before openConnection, so the listener factory
		// above can find this client when the socket is created.
		jndiRemoteClientMap.put(serverID, jndiRemoteClient);
	}
	
	@Override
	public void openConnection() throws ConnectorException {
		socketStream = connector.getSocketStream(serverID, JeusClusteringProperties.TERMINAL_CLUSTERING_RETRY_COUNT, 2, connectTimeout, socketReadTimeout);
	}
	
	/* (non-Javadoc)
	 * @see jeus.jndi.jns.local.JNDIClientConnection#sendMessage(jeus.jndi.jns.common.Message)
	 */
	
	@Override
	public Message sendMessage(Message req) throws NamingException {
		// The wait for a reply is bounded by the JNDI wait timeout property.
		MsgSync sync = new MsgSync(JeusJNDIProperties.JNDI_WAIT_TIME_OUT);
		try {
			// A null or closed stream raises an IOException here. The generic handler below
			// catches it, closes the owning client and returns an EXCEPTION message instead of
			// throwing.
			if(isConnectionClosed()){
				throw new IOException("The JNSLocal connection has been closed.");
			}
			socketStream.write(req, sync);
			Object obj = null;
			try {
				obj = sync.waitReply();
				return (Message) obj;
			} catch (ClassCastException npe) {
				if(obj != null){
					if(logger.isLoggable(JeusMessage_JNDIRemoteClient._141_LEVEL)){
						logger.log(JeusMessage_JNDIRemoteClient._141_LEVEL, JeusMessage_JNDIRemoteClient._141, new Object[]{obj, obj.getClass(), obj.getClass().getClassLoader()});
					}
				}else{
					if(logger.isLoggable(JeusMessage_JNDIRemoteClient._142_LEVEL)){
						logger.log(JeusMessage_JNDIRemoteClient._142_LEVEL, JeusMessage_JNDIRemoteClient._142);
					}
				}
				npe.printStackTrace();
				throw npe;
			}
		} catch (NullPointerException npe) {
			// Only a NullPointerException leaves this method as a NamingException; every other
			// failure comes back as a Message.
			logger.log(JeusMessage_JNDIRemoteClient._143_LEVEL, JeusMessage_JNDIRemoteClient._143, npe);
			throw new NamingException("The service has already been stopped.");
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._144_LEVEL)) {
				logger.log(JeusMessage_JNDIRemoteClient._144_LEVEL, JeusMessage_JNDIRemoteClient._144, e);
			}
			if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
				logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[]{"an exception occurred while sending."});
			}
			// If closeConnection has already removed the mapping for this node, no client is
			// closed here.
			JNDIRemoteClient jndiRemoteClient = jndiRemoteClientMap.get(serverID);
			if(jndiRemoteClient != null){
				jndiRemoteClient.close();	
			}
			
			return new Message(JNSCode.EXCEPTION, null, e, null);

		}
	}
	
	/* (non-Javadoc)
	 * @see jeus.jndi.jns.local.JNDIClientConnection#closeConnection()
	 */
	@Override
	public void closeConnection() {
		if(socketStream != null){
			socketStream.destroy();
		}
		// After removal, a new socket to this node gets a listener with a null client unless
		// another instance has registered first.
		jndiRemoteClientMap.remove(serverID);
	}
	
	@Override
	public boolean isConnectionClosed() {
		// A null stream means openConnection has not yet succeeded.
		return socketStream == null || socketStream.isClosed();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + (serverID != null ? ", serverID=" + serverID.toString() : "");
	}
}
