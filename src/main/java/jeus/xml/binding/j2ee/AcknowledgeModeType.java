package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for acknowledge-modeType simple type: the values the schema enumerates.
 */
@XmlType(name = "acknowledge-modeType")
@XmlEnum
public enum AcknowledgeModeType {

    @XmlEnumValue("Auto-acknowledge")
    AUTO_ACKNOWLEDGE("Auto-acknowledge"),
    @XmlEnumValue("Dups-ok-acknowledge")
    DUPS_OK_ACKNOWLEDGE("Dups-ok-acknowledge");

    /**
     * This is the exact text used in the XML document.
     */
    private final java.lang.String value;

    AcknowledgeModeType(java.lang.String v) {
        value = v;
    }

    public java.lang.String value() {
        return value;
    }

    /**
     * The match is exact, case included. "auto-acknowledge" or null throws
     * IllegalArgumentException.
     */
    public static AcknowledgeModeType fromValue(java.lang.String v) {
        for (AcknowledgeModeType c: AcknowledgeModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
