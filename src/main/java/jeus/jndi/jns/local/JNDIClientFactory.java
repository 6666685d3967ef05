/*
 * Chooses the JNDIClient for an InitialContext environment. It takes the host and base port from
 * Context.PROVIDER_URL, defaulting to loopback and the JEUS base port. When the target is this
 * server itself, or the standalone-container flag is set, it returns the shared client stored
 * through setJNDIClient. Otherwise it opens a cluster or remote client. Every failure is rethrown
 * as NamingException.
 */
package jeus.jndi.jns.local;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.NamingServerException;
import jeus.net.impl.NodeInfo;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.net.NetworkConstants;
import jeus.util.server.JeusEnvironment;

/**
 * JNDIClientFactory is a factory class that returns a JNDIClient.
 */
public class JNDIClientFactory {

    /**
     * Shared client returned for local targets; until setJNDIClient is called, those requests get
     * null.
     */
    private static JNDIClient jndiClient = null;

    public static void setJNDIClient(JNDIClient jndiClient) {
        JNDIClientFactory.jndiClient = jndiClient;
    }

    /**
     * Get a JNDIClient for the local server, using an empty environment of InitialContext
     */
    public static JNDIClient getJNDIClient() throws NamingException {
        // An empty table has no PROVIDER_URL, so the loopback address and the JEUS base port are
        // used.
        return getJNDIClient(new Hashtable(), false);
    }

    /**
     * Get a JNDIClient for the server of specified environment of InitialContext
     *
     * @param env environment of InitialContext
     */
    public static JNDIClient getJNDIClient(Hashtable env) throws NamingException {
        return getJNDIClient(env, false);
    }

    public static JNDIClient getJNDIClient(Hashtable env, boolean checkFailList) throws NamingException {
        String serverName = NetworkConstants.LOCAL_LOOPBACK_ADDRESS;
        int baseport = EnvironmentCall.getJeusBasePort();

        if (env != null) {
            String providerURL = (String) env.get(Context.PROVIDER_URL);
            if (providerURL != null) {
                HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(providerURL);

                serverName = hostInfo.getHostname();
                baseport = hostInfo.getPort();
            }
        }

        boolean needConnect = needConnectToJNSServer(serverName, baseport);
        // Only a String equal to "true", ignoring case, sets this flag; a value of another type
        // fails with ClassCastException.
        boolean isStandaloneEJBContainer = env != null
                && "true".equalsIgnoreCase((String) env.get("jeus.jndi.jns.isstandalonecontianer"));

        try {
            if (!needConnect || isStandaloneEJBContainer) {
                return jndiClient;
            }
            else {
                // The "cluster" entry must be a Boolean. When it is true, clusterId and serverName
                // from env go to JNDIClusterClient, which caches one client per node.
                if (env != null && env.get("cluster") != null && (Boolean) env.get("cluster")) {
                    NodeInfo nodeInfo = new NodeInfo(serverName, baseport, "JNSServer-Clustering", 10, true);

                    return JNDIClusterClient.getJNDIClient(nodeInfo, (String) env.get("clusterId"), (String) env.get("serverName"));
                }
                else {
                    NodeInfo nodeInfo = new NodeInfo(serverName, baseport, "JNSServer", 0, true);

                    return JNDIRemoteClient.getJNDIClient(nodeInfo, env, checkFailList);
                }
            }
        }
        catch (NamingServerException e) {
            NamingException ne = new NamingException(e.getMessage());
            // The server exception's detail, when present, becomes the root cause, so callers see
            // the underlying failure.
            Throwable detailEx = e.detail;
            ne.setRootCause(detailEx != null ? detailEx : e);
            throw ne;
        }
        catch (Exception e) {
            NamingException ex = new NamingException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Returns false only inside a server whose listen port equals baseport, when the host is local
     * or matches this server's host info; unit-test mode always forces a connection. For example,
     * localhost at this server's own listen port reuses the shared client.
     */
    private static boolean needConnectToJNSServer(String hostName, int baseport) {
        if (JNDIUtil.isUnitTestMode()) {
            return true;
        }

        // no connection is needed when the address points to this server itself.
        if (JeusEnvironment.isServerContext() && baseport == JeusEnvironment.currentServerContext().getListenPort()) {

            if (NetworkConstants.isLocalHost(hostName) ||
                    JeusEnvironment.currentServerContext().getLocalServerHostInfo().equals(new HostInfo(hostName, baseport))) {
                return false;
            }
        }

        return true;
    }
}
