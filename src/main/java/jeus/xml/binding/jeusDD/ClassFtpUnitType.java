package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for class-ftp-unitType.
 */
@XmlType(name = "class-ftp-unitType")
@XmlEnum
public enum ClassFtpUnitType {

    /**
     * Each XmlEnumValue must equal its constructor argument. JAXB maps by the annotation, while
     * value() and fromValue use the constructor string.
     */
    @XmlEnumValue("class")
    CLASS("class"),

    @XmlEnumValue("jar")
    JAR("jar");

    private final String value;

    ClassFtpUnitType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ClassFtpUnitType fromValue(String v) {
        for (ClassFtpUnitType c : ClassFtpUnitType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
