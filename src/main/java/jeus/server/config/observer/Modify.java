package jeus.server.config.observer;

/**
 * A changed value of the configuration element that the query names.
 */
public class Modify {
    /**
     * Immutable; either value may be null.
     */
    private final String query;
    private final Object oldValue;
    private final Object newValue;

    public Modify(String query, Object oldValue, Object newValue) {
        this.query = query;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getQuery() {
        return query;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        // For example "Delete(waitTime, 10 -> null)".
        return getClass().getSimpleName() + "(" + query + ", " + oldValue + " -> " + newValue + ")";
    }
}
