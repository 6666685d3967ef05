/*
 * Serializable record of one connection, identified by the hthId and connectionId pair fixed at
 * construction. The caller fills in its mutable fields later: a state transition time, the name of
 * the associated web thread and the request URI.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

public class WJPConnectionInfo implements Serializable {
    private static final long serialVersionUID = 7L;

    private final int hthId;
    private final int connectionId;
    /**
     * Holds 0, and the two strings below hold null, until their setters run; this class assigns no
     * unit or clock to the time value.
     */
    private long stateTransitionTime;
    private String associatedWebThreadName;
    private String requestURI;

    public WJPConnectionInfo(final int hthId, final int connectionId) {
        this.hthId = hthId;
        this.connectionId = connectionId;
    }

    public int getHthId() {
        return hthId;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public long getStateTransitionTime() {
        return stateTransitionTime;
    }

    public void setStateTransitionTime(long stateTransitionTime) {
        this.stateTransitionTime = stateTransitionTime;
    }

    public String getAssociatedWebThreadName() {
        return associatedWebThreadName;
    }

    public void setAssociatedThreadName(String webThreadName) {
        this.associatedWebThreadName = webThreadName;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }
}
