/*
 * No-op Router: strip cuts an id at its first '.', while augment returns ids unchanged, reroute
 * never acts, stickiness is off and every id counts as matched.
 */
package jeus.sessionmanager;

/**
 * If session manager does not need a router, <code>Router</code> will be set <code>DummyRouter</code>
 */

public class DummyRouter implements Router {
    public void init(RouterConfig config) {
    }

    public void destroy() {
    }

    public String strip(String requestedId) {
        // Example: "abc.w1" becomes "abc"; an id with no dot is returned as is.
        int i = requestedId.indexOf('.');
        if (i < 0) {
            return requestedId;
        } else {
            return requestedId.substring(0, i);
        }
    }

    public String augment(String strippedId) {
        return strippedId;
    }

    public boolean reroute(Invocation invocation) {
        return false;
    }

    public boolean isStickySession() {
        return false;
    }

    public boolean isRoutingIdMatched(String requestedId) {
        return true;
    }
}
