package jeus.rmi.impl.server;

/**
 * Marks the dynamic proxy stubs this runtime makes, so they can be told from generated stubs and
 * from the exported objects themselves.
 */
public interface JeusProxyMarker {
}
