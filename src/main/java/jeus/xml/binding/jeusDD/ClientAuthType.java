package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for client-authType.
 */
@XmlType(name = "client-authType")
@XmlEnum
public enum ClientAuthType {

    /**
     * The constructor string must equal the XmlEnumValue text, because fromValue and value() use
     * the field and not the annotation.
     */
    @XmlEnumValue("need")
    NEED("need"),

    @XmlEnumValue("want")
    WANT("want");

    /**
     * This is the exact XML text, and it is compared case by case.
     */
    private final String value;

    ClientAuthType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ClientAuthType fromValue(String v) {
        for (ClientAuthType c : ClientAuthType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
