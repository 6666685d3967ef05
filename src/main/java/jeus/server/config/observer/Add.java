package jeus.server.config.observer;

/**
 * A configuration element that had no value before.
 */
public class Add extends Modify {
    public Add(String query, Object newValue) {
        // The old value is always null.
        super(query, null, newValue);
    }
}
