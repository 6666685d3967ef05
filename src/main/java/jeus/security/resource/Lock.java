package jeus.security.resource;

import java.io.Serializable;

/**
 * Marks a subject as locked: a subject that holds a Lock among its public credentials may not log
 * in. All locks are equal, so a subject holds at most one.
 */
public class Lock implements Serializable {

    static final long serialVersionUID = -1580391713625062045L;

    public boolean equals(Object another) {
        // Every Lock equals every other, so a credential set holds at most one.
        return another instanceof Lock;
    }

    public int hashCode() {
        // A constant hash agrees with that equals.
        return 0;
    }
}
