package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for jca-transaction-supportType.
 */
@XmlType(name = "jca-transaction-supportType")
@XmlEnum
public enum JcaTransactionSupportType {

    @XmlEnumValue("NoTransaction")
    NO_TRANSACTION("NoTransaction"),

    @XmlEnumValue("LocalTransaction")
    LOCAL_TRANSACTION("LocalTransaction"),

    @XmlEnumValue("XATransaction")
    XA_TRANSACTION("XATransaction");

    private final String value;

    JcaTransactionSupportType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static JcaTransactionSupportType fromValue(String v) {
        for (JcaTransactionSupportType c : JcaTransactionSupportType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The exception message is the rejected text itself.
        throw new IllegalArgumentException(v);
    }

}
