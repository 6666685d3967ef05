package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for classloading-modeType.
 */
@XmlType(name = "classloading-modeType")
@XmlEnum
public enum ClassloadingType {

    /**
     * The constructor string must equal the XmlEnumValue text, because fromValue and value() use
     * the field and not the annotation.
     */
    @XmlEnumValue("isolated")
    ISOLATED("isolated"),

    @XmlEnumValue("shared")
    SHARED("shared");

    /**
     * This is the exact XML text, and it is compared case by case.
     */
    private final String value;

    ClassloadingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ClassloadingType fromValue(String v) {
        for (ClassloadingType c : ClassloadingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
