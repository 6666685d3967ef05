/*
 * Maps relay-typeType to two constants, non-durable and durable, each holding its XML text;
 * value() gives the text back, and fromValue turns text into a constant.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The relay mechanism.
 * 
 * <p>relay-typeType에 대한 Java 클래스입니다.
 * 
 */
@XmlType(name = "relay-typeType")
@XmlEnum
public enum RelayTypeType {

    @XmlEnumValue("non-durable")
    NON_DURABLE("non-durable"),
    @XmlEnumValue("durable")
    DURABLE("durable");
    private final String value;

    RelayTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() for a case-sensitive exact match; unknown text or null ends in an
     * IllegalArgumentException.
     */
    public static RelayTypeType fromValue(String v) {
        for (RelayTypeType c: RelayTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
