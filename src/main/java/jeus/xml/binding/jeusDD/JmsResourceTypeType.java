package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jms-resource-typeType.
 */
@XmlType(name = "jms-resource-typeType")
@XmlEnum
public enum JmsResourceTypeType {

    @XmlEnumValue("QCF")
    QCF("QCF"),

    @XmlEnumValue("TCF")
    TCF("TCF"),

    @XmlEnumValue("Q")
    Q("Q"),

    @XmlEnumValue("T")
    T("T"),

    @XmlEnumValue("XAQCF")
    XAQCF("XAQCF"),

    @XmlEnumValue("XATCF")
    XATCF("XATCF"),

    @XmlEnumValue("LOCALXAQCF")
    LOCALXAQCF("LOCALXAQCF"),

    @XmlEnumValue("LOCALXATCF")
    LOCALXATCF("LOCALXATCF");

    private final String value;

    JmsResourceTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static JmsResourceTypeType fromValue(String v) {
        // This is a linear scan in declaration order. If two constants shared a literal, only the
        // first could be reached.
        for (JmsResourceTypeType c : JmsResourceTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
