package jeus.rmi.impl.transport;

import java.net.InetAddress;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import jeus.rmi.impl.transport.support.EndpointSupport;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;
import jeus.util.server.JeusEnvironment;

/**
 * Base for server-side endpoints; the static block resolves the local host once, shared by all
 * subclasses.
 */
public abstract class ServerEndpoint extends EndpointSupport {


    /**
     * The transport for exporting through this endpoint.
     */
    protected Transport transport = null;

    /**
     * local host description
     */
    protected static String localHost;

    /**
     * flag indicating whether the local host is known
     */
    protected static boolean localHostKnown;

    static {
        // assume that the local host is known until proven otherwise
        localHostKnown = true;

        /*
         * If system properties specify the local host name, then just use that;
         * otherwise, take the local address from the current server context.
         */
        localHost = JeusRMIProperties.SERVER_HOSTNAME;

        // Resolved only when SERVER_HOSTNAME is unset; an explicit value is used as is and leaves
        // localHostKnown true.
        if (localHost == null) {
            try {

                InetAddress localAddr = JeusEnvironment.currentServerContext().getLocalInetAddress();
                byte[] raw = localAddr.getAddress();
                if ((raw[0] == 127) && (raw[1] == 0) && (raw[2] == 0) && (raw[3] == 1)) {

                    /*
                     * If local host address is of the form 127.0.0.1, then
                     * assume that no valid host name could be determined.
                     */
                    localHostKnown = false;
                }

                // USE_LOCAL_HOSTNAME selects the result of FQDN.attemptFQDN over the numeric
                // address string.
                if (JeusRMIProperties.USE_LOCAL_HOSTNAME) {
                    localHost = FQDN.attemptFQDN(localAddr);
                } else {
                    // use the IP address string instead of a host name
                    localHost = localAddr.getHostAddress();
                }

            } catch (Exception e) {
                // Any failure, including a null server context, leaves localHost null and
                // localHostKnown false.
                localHostKnown = false;
                /*
                      If unable to obtain localhost name, cannot allow remote
                      requests to be accepted.
                */
                localHost = null;
            }
        }

        if (Transport.transportLog.isLoggable(JeusMessage_RMI._3000_LEVEL)) {
            Transport.transportLog.log(
                    JeusMessage_RMI._3000_LEVEL, "localHostKnown = {0}, localHost = {1}",
                    new Object[]{localHostKnown, localHost});
        }
    }

    public ServerEndpoint(String host, int port) {
        super(host, port);
    }

    public ServerEndpoint(String host, int port,
                          RMIClientSocketFactory csf,
                          RMIServerSocketFactory ssf) {
        super(host, port, csf, ssf);
    }

    /**
     * Do nothing by default
     */
    @Override
    public Channel getChannel() {
        // Subclasses that have a channel override this; callers must handle null.
        return null;
    }
}
