package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for engine-typeType.
 */
@XmlType(name = "engine-typeType")
@XmlEnum
public enum EngineTypeType {

    @XmlEnumValue("EXCLUSIVE_ACCESS")
    EXCLUSIVE_ACCESS("EXCLUSIVE_ACCESS"),

    @XmlEnumValue("SINGLE_OBJECT")
    SINGLE_OBJECT("SINGLE_OBJECT"),

    @XmlEnumValue("MULTIPLE_OBJECT")
    MULTIPLE_OBJECT("MULTIPLE_OBJECT");

    /**
     * The XML literal that fromValue matches against. For every constant it is spelled the same as
     * the constant name.
     */
    private final String value;

    EngineTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static EngineTypeType fromValue(String v) {
        for (EngineTypeType c : EngineTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The exception message is the rejected input, or "null".
        throw new IllegalArgumentException(v);
    }

}
