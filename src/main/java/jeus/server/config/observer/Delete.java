package jeus.server.config.observer;

/**
 * A configuration element that has no value any more.
 */
public class Delete extends Modify {
    public Delete(String query, Object oldValue) {
        // The new value is always null, so handlers can treat it like a value set to null.
        super(query, oldValue, null);
    }
}
