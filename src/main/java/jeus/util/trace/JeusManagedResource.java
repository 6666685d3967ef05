package jeus.util.trace;

/**
 * A managed resource of the server's own pools.
 */
public interface JeusManagedResource extends ManagedResource {
}
