package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subscription-durabilityType simple type: the values the schema enumerates.
 */
@XmlType(name = "subscription-durabilityType")
@XmlEnum
public enum SubscriptionDurabilityType {

    @XmlEnumValue("Durable")
    DURABLE("Durable"),
    @XmlEnumValue("NonDurable")
    NON_DURABLE("NonDurable");

    private final java.lang.String value;

    SubscriptionDurabilityType(java.lang.String v) {
        value = v;
    }

    /**
     * Returns the XML text, e.g. "NonDurable", not the constant name NON_DURABLE.
     */
    public java.lang.String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match: "Durable" gives DURABLE, while "durable" or null throws
     * IllegalArgumentException.
     */
    public static SubscriptionDurabilityType fromValue(java.lang.String v) {
        for (SubscriptionDurabilityType c: SubscriptionDurabilityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
