package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets an Observer of one query take part in notification: it supports the diff whose query is
 * the observer's and hands its before and after values on.
 */
public class ObserverWrapper implements ConfigurationObserver, Orderable {
    private final Observer observer;

    public ObserverWrapper(Observer observer) {
        this.observer = observer;
    }

    @Override
    public String getName() {
        return observer.getQuery();
    }

    /**
     * Returns at most one diff, the one whose key is exactly the observer's query; a null query
     * supports nothing.
     */
    @Override
    public Map<String, Diff> support(Map<String, Diff> diffs) {
        Map<String, Diff> supports = new HashMap<String, Diff>();
        String query = observer.getQuery();
        if (query != null && diffs.containsKey(query)) {
            supports.put(query, diffs.get(query));
        }
        return supports;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, Map<String, Diff> supports) {
        // The values pass unchecked into the typed observer; one of another type fails with
        // ClassCastException inside it.
        for (Diff diff : supports.values()) {
            observer.update(observable, diff.getBefore(), diff.getAfter());
        }
    }

    @Override
    public OrderInfo getOrder() {
        return OrderInfo.apply(observer);
    }

    /**
     * Equality and hash follow the wrapped observer, so two wrappers of one observer count as the
     * same, for example in a set.
     */
    @Override
    public int hashCode() {
        return observer.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObserverWrapper)) {
            return false;
        }
        return observer.equals(((ObserverWrapper) obj).observer);
    }

    @Override
    public String toString() {
        return observer.toString();
    }
}
