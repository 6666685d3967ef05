package jeus.security.base;

import java.io.Serializable;

/**
 * The subject key identifier of a certificate, as a Base64 string.
 */
public class SKI implements Serializable {

    /**
     * Fixed, so SKIs serialized earlier still read back after the class is recompiled.
     */
    static final long serialVersionUID = 6052830926613380427L;

    private final String value;

    public SKI(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object another) {
        return another instanceof SKI && value != null && value.equals(((SKI) another).value);
    }

    /**
     * Matches equals: equal values give equal hashes, and a null value hashes to zero.
     */
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return value;
    }
}
