package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for durabilityType.
 */
@XmlType(name = "durabilityType")
@XmlEnum
public enum DurabilityType {

    /**
     * The XML text uses mixed case, "Durable" and "NonDurable". fromValue("durable") or
     * fromValue("DURABLE") throws IllegalArgumentException.
     */
    @XmlEnumValue("Durable")
    DURABLE("Durable"),

    @XmlEnumValue("NonDurable")
    NON_DURABLE("NonDurable");

    private final String value;

    DurabilityType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DurabilityType fromValue(String v) {
        for (DurabilityType c : DurabilityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
