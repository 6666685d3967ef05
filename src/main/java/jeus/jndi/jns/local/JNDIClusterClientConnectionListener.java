/*
 * Handles a lost cluster connection by running the usual client close handling, then passing the
 * client's cluster ID and server name to JNDIClientClusterManager.changeServer.
 */
package jeus.jndi.jns.local;

import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;

public class JNDIClusterClientConnectionListener extends JNDIClientConnectionListener {
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster.client");

    public JNDIClusterClientConnectionListener(JNDIClient jndiClient) {
        super(jndiClient);
    }

    @Override
    public void connectionClosed(Exception e, SocketStream socketStream) {
        JNDIClusterClient jndiClusterClient = (JNDIClusterClient) jndiClient;
        // Cluster ID and server name are read before the superclass handling runs and are passed
        // on afterwards.
        String clusterId = jndiClusterClient.getClusterId();
        String serverName = jndiClusterClient.getServerName();
        super.connectionClosed(e, socketStream);

        JNDIClientClusterManager clientClusterManager = JNDIClientClusterManager.getInstance();
        clientClusterManager.changeServer(clusterId, serverName);
    }
}
