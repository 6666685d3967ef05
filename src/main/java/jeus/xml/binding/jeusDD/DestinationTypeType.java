package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for destination-typeType.
 */
@XmlType(name = "destination-typeType")
@XmlEnum
public enum DestinationTypeType {

    /**
     * The XML text is lower-case and differs from the constant name; use value() and fromValue to
     * convert, not name() and valueOf.
     */
    @XmlEnumValue("queue")
    QUEUE("queue"),

    @XmlEnumValue("topic")
    TOPIC("topic");

    private final String value;

    DestinationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DestinationTypeType fromValue(String v) {
        for (DestinationTypeType c : DestinationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
