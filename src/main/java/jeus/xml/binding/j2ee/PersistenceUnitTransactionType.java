package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for persistence-unit-transaction-type simple type: the values the schema enumerates.
 */
@XmlType(name = "persistence-unit-transaction-type", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
@XmlEnum
public enum PersistenceUnitTransactionType {

    JTA,
    RESOURCE_LOCAL;

    public java.lang.String value() {
        return name();
    }

    /**
     * Only "JTA" and "RESOURCE_LOCAL" are accepted, with exact case. Other text throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static PersistenceUnitTransactionType fromValue(java.lang.String v) {
        return valueOf(v);
    }

}
