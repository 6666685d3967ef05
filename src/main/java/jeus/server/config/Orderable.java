package jeus.server.config;

/**
 * An observer that gives its ordering hint itself rather than through the Order annotation.
 */
public interface Orderable {
    /**
     * Lets wrapping observers pass on the hint of the handler or observer they wrap.
     */
    OrderInfo getOrder();
}
