package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for application-typeType.
 */
@XmlType(name = "application-typeType")
@XmlEnum
public enum ApplicationTypeType {

    @XmlEnumValue("CAR")
    CAR("CAR"),

    @XmlEnumValue("EAR")
    EAR("EAR"),

    @XmlEnumValue("EJB")
    EJB("EJB"),

    @XmlEnumValue("RAR")
    RAR("RAR"),

    @XmlEnumValue("WAR")
    WAR("WAR");

    /**
     * This is the XML literal. fromValue matches against it, not against name(), even though the
     * two are the same here.
     */
    private final String value;

    ApplicationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ApplicationTypeType fromValue(String v) {
        for (ApplicationTypeType c : ApplicationTypeType.values()) {
            // A null argument never matches, so it falls through to the exception.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
