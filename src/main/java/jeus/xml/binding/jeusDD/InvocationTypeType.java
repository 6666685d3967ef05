package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for invocation-typeType.
 */
@XmlType(name = "invocation-typeType")
@XmlEnum
public enum InvocationTypeType {

    @XmlEnumValue("BOOT")
    BOOT("BOOT"),

    @XmlEnumValue("BEFORE_DEPLOY")
    BEFORE_DEPLOY("BEFORE_DEPLOY"),

    @XmlEnumValue("AFTER_DEPLOY")
    AFTER_DEPLOY("AFTER_DEPLOY"),

    @XmlEnumValue("READY")
    READY("READY"),

    @XmlEnumValue("BEFORE_UNDEPLOY")
    BEFORE_UNDEPLOY("BEFORE_UNDEPLOY"),

    @XmlEnumValue("AFTER_UNDEPLOY")
    AFTER_UNDEPLOY("AFTER_UNDEPLOY");

    /**
     * Holds the exact XML text of the constant; for every constant here it matches the constant's
     * name.
     */
    private final String value;

    InvocationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static InvocationTypeType fromValue(String v) {
        // Constants are searched one by one in declaration order; the first exact match wins.
        for (InvocationTypeType c : InvocationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
