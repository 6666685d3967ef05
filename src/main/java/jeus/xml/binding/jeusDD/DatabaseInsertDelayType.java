package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for database-insert-delayType.
 */
@XmlType(name = "database-insert-delayType")
@XmlEnum
public enum DatabaseInsertDelayType {

    @XmlEnumValue("ejbCreate")
    EJB_CREATE("ejbCreate"),

    @XmlEnumValue("ejbPostCreate")
    EJB_POST_CREATE("ejbPostCreate"),

    @XmlEnumValue("no-insert")
    NO_INSERT("no-insert");

    private final String value;

    DatabaseInsertDelayType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static DatabaseInsertDelayType fromValue(String v) {
        for (DatabaseInsertDelayType c : DatabaseInsertDelayType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
