package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for backup-levelType.
 */
@XmlType(name = "backup-levelType")
@XmlEnum
public enum BackupLevelType {

    /**
     * Each XmlEnumValue must equal its constructor argument. JAXB maps by the annotation, while
     * value() and fromValue use the constructor string.
     */
    @XmlEnumValue("all")
    ALL("all"),

    @XmlEnumValue("get")
    GET("get"),

    @XmlEnumValue("set")
    SET("set");

    private final String value;

    BackupLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static BackupLevelType fromValue(String v) {
        for (BackupLevelType c : BackupLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
