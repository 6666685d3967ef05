/*
 * Lists the four distribution modes allowed by the schema type, each constant paired with its
 * hyphenated XML string, such as SERVER_WEIGHTED with server-weighted.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java content class for cluster-distributeType.
 */
@XmlType(name = "cluster-distributeType")
@XmlEnum
public enum ClusterDistributeType {


    @XmlEnumValue("server-weighted")
    SERVER_WEIGHTED("server-weighted"), @XmlEnumValue("consumer-weighted")
    CONSUMER_WEIGHTED("consumer-weighted"), @XmlEnumValue("round-robin")
    ROUND_ROBIN("round-robin"), @XmlEnumValue("random")
    RANDOM("random");

    private final String value;

    ClusterDistributeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A linear, case-sensitive comparison against each constant's string; an unknown or null input
     * raises IllegalArgumentException.
     */
    public static ClusterDistributeType fromValue(String v) {
        for (ClusterDistributeType c : ClusterDistributeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
