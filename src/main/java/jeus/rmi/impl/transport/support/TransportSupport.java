/*
 * An abstract transport tied to one ServerEndpoint. The constructor stores the endpoint for
 * subclasses, which reach it through ep or getEndpoint.
 */
package jeus.rmi.impl.transport.support;

import java.security.AccessControlContext;

import jeus.rmi.impl.transport.ServerEndpoint;
import jeus.rmi.impl.transport.Transport;
import jeus.util.message.JeusMessage_RMI;

public abstract class TransportSupport extends Transport {

    protected final ServerEndpoint ep;

    protected TransportSupport(ServerEndpoint ep) {
        this.ep = ep;

        // The log call runs after ep is assigned because it reads the endpoint back through
        // getEndpoint.
        if (transportLog.isLoggable(JeusMessage_RMI._1800_LEVEL)) {
            transportLog.log(JeusMessage_RMI._1800_LEVEL, "Version = {0}, ep = {1}",
                    new Object[] {Short.valueOf((short) 2), getEndpoint()});
        }
    }

    public ServerEndpoint getEndpoint() {
        return ep;
    }

    /**
     * The override is empty, so this transport makes no permission check on accept.
     */
    @Override
    protected void checkAcceptPermission(AccessControlContext acc) {
    }

}
