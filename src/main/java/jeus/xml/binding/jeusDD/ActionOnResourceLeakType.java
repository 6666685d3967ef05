package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-on-resource-leakType.
 */
@XmlType(name = "action-on-resource-leakType")
@XmlEnum
public enum ActionOnResourceLeakType {

    /**
     * JAXB reads the annotation, while fromValue and value() use the constructor string, so the
     * two strings must stay equal for every constant.
     */
    @XmlEnumValue("auto-close")
    AUTO_CLOSE("auto-close"),

    @XmlEnumValue("no-action")
    NO_ACTION("no-action"),

    @XmlEnumValue("warning")
    WARNING("warning");

    private final String value;

    ActionOnResourceLeakType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ActionOnResourceLeakType fromValue(String v) {
        for (ActionOnResourceLeakType c : ActionOnResourceLeakType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
