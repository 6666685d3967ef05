package jeus.server.config.observer;

/**
 * A handler of the configuration element that its query names; ObserverFactory turns it into an
 * Observer.
 */
public interface Handler {
    /**
     * The query that the handler's changes are keyed by.
     */
    String getQuery();
}
