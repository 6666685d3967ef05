package jeus.rmi.impl.transport.net;

import jeus.rmi.impl.transport.ServerEndpoint;
import jeus.rmi.impl.transport.support.TransportSupport;

/**
 * Transport of the objects exported on a JeusServerEndpoint. The network endpoint accepts the
 * connections; its RMIAcceptorConnectionListener hands each call to Transport.serviceCall.
 */
public class JeusTransport extends TransportSupport {

    /**
     * All behaviour comes from TransportSupport; this class only binds it to ep.
     */
    public JeusTransport(ServerEndpoint ep) {
        super(ep);
    }
}
