package jeus.rmi.impl.transport.proxy;

/**
 * Implemented by sockets that tell whether they can carry more than one call; a socket that
 * does not implement it is taken as reusable.
 */
public interface RMISocketInfo {

    /**
     * False marks the socket as fit for one call only.
     */
    boolean isReusable();
}
