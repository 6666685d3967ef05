package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for destination-typeType simple type: the values the schema enumerates.
 */
@XmlType(name = "destination-typeType")
@XmlEnum
public enum DestinationTypeType {

    /**
     * Each XmlEnumValue string must equal the constructor argument. JAXB maps by the annotation,
     * while fromValue matches on the field.
     */
    @XmlEnumValue("javax.jms.Queue")
    JAVAX_JMS_QUEUE("javax.jms.Queue"),
    @XmlEnumValue("javax.jms.Topic")
    JAVAX_JMS_TOPIC("javax.jms.Topic");

    private final java.lang.String value;

    DestinationTypeType(java.lang.String v) {
        value = v;
    }

    public java.lang.String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match. Any other string, and null too, ends in
     * IllegalArgumentException.
     */
    public static DestinationTypeType fromValue(java.lang.String v) {
        for (DestinationTypeType c: DestinationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
