package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for data-source-typeType.
 */
@XmlType(name = "data-source-typeType")
@XmlEnum
public enum DataSourceTypeType {

    /**
     * Each constant's string must equal its XmlEnumValue. JAXB maps XML by the annotation, while
     * value() and fromValue compare against the string, so the two must stay in step.
     */
    @XmlEnumValue("ConnectionPoolDataSource")
    CONNECTION_POOL_DATA_SOURCE("ConnectionPoolDataSource"),

    @XmlEnumValue("DataSource")
    DATA_SOURCE("DataSource"),

    @XmlEnumValue("XADataSource")
    XA_DATA_SOURCE("XADataSource");

    private final String value;

    DataSourceTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DataSourceTypeType fromValue(String v) {
        // Scans all constants in declaration order and returns the first exact match, so at most
        // three comparisons are made.
        for (DataSourceTypeType c : DataSourceTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
