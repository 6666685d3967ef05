package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jms-vendorType.
 */
@XmlType(name = "jms-vendorType")
@XmlEnum
public enum JmsVendorType {

    @XmlEnumValue("ibmmq")
    IBMMQ("ibmmq"),

    @XmlEnumValue("sonicmq")
    SONICMQ("sonicmq"),

    @XmlEnumValue("others")
    OTHERS("others");

    private final String value;

    JmsVendorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static JmsVendorType fromValue(String v) {
        for (JmsVendorType c : JmsVendorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
