package jeus.security.base;

/**
 * A client-side service that caches what it got from a security server, per server node.
 */
public interface ClientService {

    /**
     * Drops what is cached for the node.
     *
     * @param node the node as "host:port"
     */
    void removeCache(String node);
}
