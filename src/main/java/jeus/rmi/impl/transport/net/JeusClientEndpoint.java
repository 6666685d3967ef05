package jeus.rmi.impl.transport.net;

import java.io.IOException;
import java.rmi.ConnectIOException;
import java.rmi.server.RMIClientSocketFactory;

import jeus.io.helper.IOComponentCreator;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.NoListenID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.rmi.impl.transport.ClientEndpoint;
import jeus.rmi.impl.transport.ClientEndpointKey;
import jeus.rmi.impl.transport.Connection;
import jeus.rmi.impl.transport.net.help.RMIClientConnectionListenerFactory;
import jeus.rmi.impl.transport.net.help.RMIIOComponentCreator;
import jeus.rmi.impl.transport.net.help.RMIPropertiesConstant;
import jeus.util.ByteUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * This class handles connection to another VM using Jeus Network Module. Constructor handles host, port information and creates
 * a new JeusChannel.
 * This also implements getLocalEndpoint methods and makes sure that multiple requests for connection to same (host, port) pair
 * will be handled by the same ClientEndpoint.
 * createConnection method is called to create JeusConnection from a socket stream acquired from jeus.net.Endpoint.
 */
public class JeusClientEndpoint extends ClientEndpoint {
	private Endpoint endpoint;
	private static final String RMI_NAME = "JEUS-RMI";

	/**
	 * Constructor for JeusClientEndpoint. Creates a new JeusChannel.
	 * @param host String
	 * @param port int
	 */
	public JeusClientEndpoint(String host, int port) throws IOException {
		this(host, port, null);
	}

	/**
	 * Constructor for JeusClientEndpoint that helps constructing CSF created RemoteRef's.
	 * Creates a new JeusChannel.
	 * @param host String
	 * @param port int
	 * @param csf RMIClientSocketFactory
	 */
	public JeusClientEndpoint(String host, int port, RMIClientSocketFactory csf) throws IOException {
		super(host, port, csf, null);
		channel = new JeusChannel(this);

	    IOComponentCreator iocpCreator = new RMIIOComponentCreator(RMIPropertiesConstant.ioType, csf, ssf, RMI_NAME, JeusRMIProperties.CLIENT_NUM);
		endpoint = new Endpoint(RMI_NAME, iocpCreator, new NoListenID(), new RMIClientConnectionListenerFactory());
	}

	/**
	 * getLocalEndpoint method returns a JeusClientEndpoint instance for the designated host, port and Socket Factory pair.
	 * If there is none, it creates one, adds it to localEndpoints Hashtable, and returns.
	 * @param host String
	 * @param port int
	 * @param csf RMIClientSocketFactory
	 * @return ClientEndpoint
	 */
	public static JeusClientEndpoint getLocalEndpoint(String host, int port, RMIClientSocketFactory csf) {
		// Lookup and insertion happen under one lock, so concurrent callers for the same host,
		// port and factory share a single endpoint.
		synchronized (localEndpoints) {
			ClientEndpointKey key = new ClientEndpointKey(host, port, csf);
			JeusClientEndpoint endpoint = (JeusClientEndpoint) localEndpoints.get(key);

			if ( endpoint == null ) {
				// If construction throws, nothing is cached and null is returned, so callers must
				// handle null. The next call tries again.
				try {
					endpoint = new JeusClientEndpoint(host, port, csf);
					localEndpoints.put(key, endpoint);
				} catch (IOException ignored) {}		
			}
			
			return endpoint;
		}
	}

	/**
	 * Create JeusConnection using socket stream acquired from jeus.net.Endpoint.
	 * @return Connection
	 */
	public Connection createConnection() throws ConnectIOException {
		SocketStream socketStream = null;
		
		try {
			// opConPiggyBack is sent with every new socket stream this endpoint opens.
			socketStream = endpoint.getSocketStream(new NodeInfo(host, port), 1, opConPiggyBack, 0, 0);
		} catch (ConnectorException e) {
			// Both failures become ConnectIOException with the cause kept. Only the connector
			// failure puts the host in the message.
			throw new ConnectIOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1000, host), e);
		} catch(IOException e) {
			throw new ConnectIOException(JeusMessageBundles.getMessage(JeusMessage_RMI._1001), e);
		}

		// The single-thread connection reuses one object stream pair. The multi-thread one builds
		// fresh object streams on each call.
		if (JeusRMIProperties.SINGLE_THREAD_CLIENT) {
			return new JeusConnection(socketStream);
		} else {
			return new MultiThreadAccessJeusConnection(socketStream);
		}
	}

	/**
	 * Seven bytes: a four-byte magic at 0-3, a short at 4-5, and byte 6 left zero. It is shared by
	 * every endpoint and must stay above the static block that fills it.
	 */
	private static byte[] opConPiggyBack = new byte[7];

	// protocol magic in the first four bytes, followed by a short value
	static {
		System.arraycopy(ByteUtil.convertToByte(1246907721), 0, opConPiggyBack, 0, 4);
		System.arraycopy(ByteUtil.convertToBytes((short)2), 0, opConPiggyBack, 4, 2);
	}
}
