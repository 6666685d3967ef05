package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for trans-attributeType.
 */
@XmlType(name = "trans-attributeType")
@XmlEnum
public enum TransAttributeType {

    @XmlEnumValue("NotSupported")
    NOT_SUPPORTED("NotSupported"),

    @XmlEnumValue("Supports")
    SUPPORTS("Supports"),

    @XmlEnumValue("Required")
    REQUIRED("Required"),

    @XmlEnumValue("RequiresNew")
    REQUIRES_NEW("RequiresNew"),

    @XmlEnumValue("Mandatory")
    MANDATORY("Mandatory"),

    @XmlEnumValue("Never")
    NEVER("Never");

    /**
     * This is the XML spelling, which differs from name(): REQUIRES_NEW is written as RequiresNew.
     * Use value() and fromValue for the XML form.
     */
    private final String value;

    TransAttributeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static TransAttributeType fromValue(String v) {
        for (TransAttributeType c : TransAttributeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
