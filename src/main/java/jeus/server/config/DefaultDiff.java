package jeus.server.config;

import java.io.Serializable;

/**
 * An immutable pair of values for one query. It serializes only if both values are serializable.
 */
public class DefaultDiff implements Diff, Serializable {
    private static final long serialVersionUID = 5209871630553016523L;

    private final String query;
    private final Object before;
    private final Object after;

    public DefaultDiff(String query, Object before, Object after) {
        this.query = query;
        this.before = before;
        this.after = after;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Object getBefore() {
        return before;
    }

    @Override
    public Object getAfter() {
        return after;
    }

    @Override
    public String toString() {
        return "Diff(" + query + ", " + before + " -> " + after + ")";
    }
}
