package jeus.rmi.impl.transport.net;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.io.helper.IOComponentCreator;
import jeus.net.Endpoint;
import jeus.net.impl.NodeInfo;
import jeus.rmi.impl.transport.ServerEndpoint;
import jeus.rmi.impl.transport.ServerEndpointKey;
import jeus.rmi.impl.transport.Target;
import jeus.rmi.impl.transport.Transport;
import jeus.rmi.impl.transport.net.help.RMIIOComponentCreator;
import jeus.rmi.impl.transport.net.help.RMIPropertiesConstant;
import jeus.rmi.impl.transport.net.help.RMIServerConnectionListenerFactory;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * The instance of this class is used for listening port designated and accepting requests targeted to that port. Constructor handles host, port
 * information and creates the network endpoint.
 * This also implements getLocalEndpoint methods, which attach a new JeusTransport to created endpoints.
 */
public class JeusServerEndpoint extends ServerEndpoint {
	private Endpoint endpoint;
	/**
	 * The constructor does not throw. Its IOException is kept here and reported by exportObject.
	 */
	private IOException createError;
	private static final String RMI_NAME = "JEUS-RMI";

	/**
	 * Constructor for JeusServerEndpoint. Initializes both host and port for this ServerEndpoint.
	 * @param host String
	 * @param port int
	 */
	public JeusServerEndpoint(String host, int port) {
		this(host, port, null, null);
	}

	/**
	 * <p>This creates a JeusServerEndpoint with the specified host and port.<p/>
	 * <p>If the specified port number is 0, 
	 * then the proper value will be assigned to the endpoint on exportObject.</p>
	 */
	public JeusServerEndpoint(String host, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
		super(host, port, csf, ssf);

		IOComponentCreator iocpCreator = new RMIIOComponentCreator(RMIPropertiesConstant.ioType, csf, ssf, RMI_NAME, JeusRMIProperties.CLIENT_NUM);
		try {
			endpoint = new Endpoint(RMI_NAME, iocpCreator, new NodeInfo(host, port), new RMIServerConnectionListenerFactory());
		} catch (IOException e) {
			createError = e;
		}
	}

	/**
	 * <p>Exports the network endpoint and the target through the transport.</p>
	 */
	public void exportObject(Target target) throws RemoteException {
		// endpoint is null only when construction failed. createError then holds the cause.
		if (endpoint == null) {
			throw new RemoteException("cannot create endpoint", createError);
		}
		try {
			endpoint.export();
			// With port 0 the real port is known only after export binds, so the cached key is
			// rewritten afterwards.
			if ( port == 0 ) {
				setDefaultPort(endpoint.getServerSocketPort(), csf, ssf);
			}
			// The target is exported only after the network endpoint has been exported.
			transport.exportObject(target);
		} catch (IOException e) {
			throw new RemoteException("cannot export endpoint", e);
		}
	}

	/**
	 * <p>Set default port when port number 0 specifies.</p>
	 */
	static void setDefaultPort(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
		// Requires an endpoint cached under port 0 for the same factories, as getLocalEndpoint(0,
		// csf, ssf) creates.
		ServerEndpointKey key = new ServerEndpointKey(0, ssf, csf);
		synchronized (localEndpoints) {
			JeusServerEndpoint ep = (JeusServerEndpoint) localEndpoints.get(key);

			// An endpoint that already has a port is left as it is.
			if (ep.port != 0)
				return;

			ep.port = port;
			ServerEndpointKey newKey = new ServerEndpointKey(port, ssf, csf);
			// The entry is re-keyed under the bound port, e.g. (0, ssf, csf) becomes (41234, ssf,
			// csf). A later getLocalEndpoint(0, ...) then creates a new endpoint.
			localEndpoints.remove(key);
			localEndpoints.put(newKey, ep);

			if (Transport.transportLog.isLoggable(JeusMessage_RMI._1100_LEVEL)) {
				Transport.transportLog.log(JeusMessage_RMI._1100_LEVEL, "default port for " + 
						"server socket factory {0} " + "and client socket factory {1} " + "set to {2}", 
						new Object[] {ssf, csf, Integer.valueOf(port)});
			}
		}
	}

	/**
	 * getLocalEndpoint method returns a JeusServerEndpoint instance for the designated port.
	 * If there is none, it creates one, adds it to localEndpoints Hashtable, and returns.
	 * @param port int
	 * @return ServerEndpoint
	 */
	public static JeusServerEndpoint getLocalEndpoint(int port) {
		return getLocalEndpoint(port, null, null);
	}

	public static JeusServerEndpoint getLocalEndpoint(int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) {
		// Creation and caching happen under one lock, so each (port, ssf, csf) gets one endpoint
		// with one JeusTransport.
		synchronized (localEndpoints) {
			ServerEndpointKey key = new ServerEndpointKey(port, ssf, csf);
			JeusServerEndpoint endpoint = (JeusServerEndpoint) localEndpoints.get(key);

			if (endpoint == null) {
				// Construction never throws here. An endpoint that failed to build is still cached
				// and fails at exportObject.
				endpoint = new JeusServerEndpoint(localHost, port, csf, ssf);
				endpoint.transport = new JeusTransport(endpoint);
				localEndpoints.put(key, endpoint);

				if (Transport.transportLog.isLoggable(JeusMessage_RMI._1101_LEVEL)) {
					Transport.transportLog.log(JeusMessage_RMI._1101_LEVEL, "created local " + "endpoint for socket factory {0} " + "on port {1}",  new Object[] {ssf, Integer.valueOf(port)});
				}
			}
			
			return endpoint;
		}
	}
}
