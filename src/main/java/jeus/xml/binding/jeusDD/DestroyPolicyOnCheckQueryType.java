package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for destroy-policy-on-check-queryType.
 */
@XmlType(name = "destroy-policy-on-check-queryType")
@XmlEnum
public enum DestroyPolicyOnCheckQueryType {

    /**
     * The XML text is hyphenated lower-case, so fromValue("ALL_CONNECTIONS") throws; name() output
     * cannot be fed back through fromValue.
     */
    @XmlEnumValue("all-connections")
    ALL_CONNECTIONS("all-connections"),

    @XmlEnumValue("failed-connection-only")
    FAILED_CONNECTION_ONLY("failed-connection-only");

    private final String value;

    DestroyPolicyOnCheckQueryType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DestroyPolicyOnCheckQueryType fromValue(String v) {
        for (DestroyPolicyOnCheckQueryType c : DestroyPolicyOnCheckQueryType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
