package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-on-stuck-threadType.
 */
@XmlType(name = "action-on-stuck-threadType")
@XmlEnum
public enum ActionOnStuckThreadType {

    /**
     * Each annotation and constructor string must stay equal: JAXB reads the annotation, while
     * fromValue and value() use the constructor string.
     */
    @XmlEnumValue("ignore-and-replace")
    IGNORE_AND_REPLACE("ignore-and-replace"),

    @XmlEnumValue("interrupt")
    INTERRUPT("interrupt"),

    /**
     * "none" is a listed value and differs from the element being absent.
     */
    @XmlEnumValue("none")
    NONE("none"),

    @XmlEnumValue("warning")
    WARNING("warning");

    private final String value;

    ActionOnStuckThreadType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ActionOnStuckThreadType fromValue(String v) {
        for (ActionOnStuckThreadType c : ActionOnStuckThreadType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
