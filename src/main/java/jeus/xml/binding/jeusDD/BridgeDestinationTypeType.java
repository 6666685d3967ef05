/*
 * Binds the two destination kinds allowed by the schema type to Java constants, each keeping its
 * exact XML string; value() returns that string, and fromValue maps a string back to its constant.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java content class for bridge-destination-typeType.
 */
@XmlType(name = "bridge-destination-typeType")
@XmlEnum
public enum BridgeDestinationTypeType {


    @XmlEnumValue("queue")
    QUEUE("queue"),
    @XmlEnumValue("topic")
    TOPIC("topic");

    private final String value;

    BridgeDestinationTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static BridgeDestinationTypeType fromValue(String v) {
        for (BridgeDestinationTypeType c : BridgeDestinationTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive, so "Queue" or null both end here.
        throw new IllegalArgumentException(v);
    }

}
