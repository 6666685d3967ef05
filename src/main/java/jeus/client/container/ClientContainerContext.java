package jeus.client.container;

import jeus.util.RuntimeContext;

/**
 * The runtime context of the application client container. A client container belongs to no
 * domain.
 */
public interface ClientContainerContext extends RuntimeContext {
}
