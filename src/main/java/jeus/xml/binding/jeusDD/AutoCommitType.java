package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for auto-commitType.
 */
@XmlType(name = "auto-commitType")
@XmlEnum
public enum AutoCommitType {

    /**
     * Each XmlEnumValue must equal its constructor argument. JAXB maps by the annotation, while
     * value() and fromValue use the constructor string.
     */
    @XmlEnumValue("default")
    DEFAULT("default"),

    @XmlEnumValue("driver")
    DRIVER("driver"),

    @XmlEnumValue("false")
    FALSE("false"),

    @XmlEnumValue("true")
    TRUE("true");

    private final String value;

    AutoCommitType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static AutoCommitType fromValue(String v) {
        for (AutoCommitType c : AutoCommitType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
