package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for csi-supportType.
 */
@XmlType(name = "csi-supportType")
@XmlEnum
public enum CsiSupportType {

    /**
     * These XML strings equal the constant names. fromValue still matches the stored string, so
     * renaming a constant does not change what it parses.
     */
    @XmlEnumValue("NONE")
    NONE("NONE"),

    @XmlEnumValue("SUPPORTS")
    SUPPORTS("SUPPORTS"),

    @XmlEnumValue("REQUIRES")
    REQUIRES("REQUIRES");

    private final String value;

    CsiSupportType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static CsiSupportType fromValue(String v) {
        for (CsiSupportType c : CsiSupportType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
