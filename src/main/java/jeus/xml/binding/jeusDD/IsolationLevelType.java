package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for isolation-levelType.
 */
@XmlType(name = "isolation-levelType")
@XmlEnum
public enum IsolationLevelType {

    @XmlEnumValue("TRANSACTION_NONE")
    TRANSACTION_NONE("TRANSACTION_NONE"),

    @XmlEnumValue("TRANSACTION_READ_COMMITTED")
    TRANSACTION_READ_COMMITTED("TRANSACTION_READ_COMMITTED"),

    @XmlEnumValue("TRANSACTION_READ_UNCOMMITTED")
    TRANSACTION_READ_UNCOMMITTED("TRANSACTION_READ_UNCOMMITTED"),

    @XmlEnumValue("TRANSACTION_REPEATABLE_READ")
    TRANSACTION_REPEATABLE_READ("TRANSACTION_REPEATABLE_READ"),

    @XmlEnumValue("TRANSACTION_SERIALIZABLE")
    TRANSACTION_SERIALIZABLE("TRANSACTION_SERIALIZABLE");

    /**
     * Holds the exact XML text; for every constant here it equals the constant's name, so name()
     * and value() agree.
     */
    private final String value;

    IsolationLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static IsolationLevelType fromValue(String v) {
        // Only the string is compared; this type has no numeric code to match on.
        for (IsolationLevelType c : IsolationLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
