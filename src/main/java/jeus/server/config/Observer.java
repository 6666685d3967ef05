package jeus.server.config;

/**
 * Watches one element of the configuration, named by its query, and applies its old and new
 * values to the running server.
 */
public interface Observer<T> {
    String getQuery();

    /**
     * Either value may be null when the element is absent on that side.
     */
    void update(Observable observable, T oldValue, T newValue);
}
