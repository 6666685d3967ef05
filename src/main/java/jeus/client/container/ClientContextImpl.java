package jeus.client.container;

import jeus.util.RuntimeContextImpl;

/**
 * The runtime context of a process that runs outside a server (the client container, the node
 * manager): the installation's home directory and the domains below it.
 */
public class ClientContextImpl extends RuntimeContextImpl {
}
