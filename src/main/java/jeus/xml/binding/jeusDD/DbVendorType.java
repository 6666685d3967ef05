package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for db-vendorType.
 */
@XmlType(name = "db-vendorType")
@XmlEnum
public enum DbVendorType {

    @XmlEnumValue("oracle")
    ORACLE("oracle"),

    @XmlEnumValue("tibero")
    TIBERO("tibero"),

    /**
     * The constant name differs from its XML form: DB_2 reads and writes as "db2".
     */
    @XmlEnumValue("db2")
    DB_2("db2"),

    @XmlEnumValue("mssql")
    MSSQL("mssql"),

    @XmlEnumValue("sybase")
    SYBASE("sybase"),

    @XmlEnumValue("mysql")
    MYSQL("mysql"),

    @XmlEnumValue("informix")
    INFORMIX("informix"),

    @XmlEnumValue("derby")
    DERBY("derby"),

    @XmlEnumValue("cloudscape")
    CLOUDSCAPE("cloudscape"),

    @XmlEnumValue("hsql")
    HSQL("hsql"),

    @XmlEnumValue("others")
    OTHERS("others");

    /**
     * Holds the same string as the constant's XmlEnumValue, so value() and fromValue(value())
     * round-trip.
     */
    private final String value;

    DbVendorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DbVendorType fromValue(String v) {
        // All eleven values are distinct, so at most one constant can match.
        for (DbVendorType c : DbVendorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
