package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for control-flagType.
 */
@XmlType(name = "control-flagType")
@XmlEnum
public enum ControlFlagType {

    /**
     * The XML strings are lower-case and differ from the constant names. Parsing must go through
     * fromValue; valueOf("required") would throw.
     */
    @XmlEnumValue("required")
    REQUIRED("required"),

    @XmlEnumValue("requisite")
    REQUISITE("requisite"),

    @XmlEnumValue("sufficient")
    SUFFICIENT("sufficient"),

    @XmlEnumValue("optional")
    OPTIONAL("optional");

    private final String value;

    ControlFlagType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ControlFlagType fromValue(String v) {
        for (ControlFlagType c : ControlFlagType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
