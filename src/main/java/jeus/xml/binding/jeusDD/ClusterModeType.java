package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cluster-modeType.
 */
@XmlType(name = "cluster-modeType")
@XmlEnum
public enum ClusterModeType {

    /**
     * The constructor string must equal the XmlEnumValue text, because fromValue and value() use
     * the field and not the annotation.
     */
    @XmlEnumValue("domain-wide")
    DOMAIN_WIDE("domain-wide"),

    @XmlEnumValue("specific")
    SPECIFIC("specific");

    /**
     * This is the exact XML text, including the hyphen, and it is compared case by case.
     */
    private final String value;

    ClusterModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static ClusterModeType fromValue(String v) {
        for (ClusterModeType c : ClusterModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
