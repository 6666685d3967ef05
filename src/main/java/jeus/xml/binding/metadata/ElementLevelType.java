/*
 * Two XML-bound element levels; value() and fromValue() map each constant to and from its exact
 * constant name.
 */
package jeus.xml.binding.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * <code>ElementLevelType</code> class.
 */
@XmlType(name = "element-levelType")
@XmlEnum
public enum ElementLevelType {

    /**
     * basic.
     */
    BASIC,
    /**
     * advanced.
     */
    ADVANCED;

    public String value() {
        return name();
    }

    public static ElementLevelType fromValue(String v) {
        // Lookup is case-sensitive: an unknown name throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
