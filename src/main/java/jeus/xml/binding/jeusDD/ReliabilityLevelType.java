/*
 * Maps reliability-levelType to three constants keyed by their XML text, produce, consume and
 * complete; value() and fromValue convert between text and constant.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>reliability-levelType에 대한 Java 클래스입니다.
 * 
 */
@XmlType(name = "reliability-levelType")
@XmlEnum
public enum ReliabilityLevelType {

    @XmlEnumValue("produce")
    PRODUCE("produce"),
    @XmlEnumValue("consume")
    CONSUME("consume"),
    @XmlEnumValue("complete")
    COMPLETE("complete");
    private final String value;

    ReliabilityLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "Complete" with a capital C throws
     * IllegalArgumentException, and so does null.
     */
    public static ReliabilityLevelType fromValue(String v) {
        for (ReliabilityLevelType c: ReliabilityLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
