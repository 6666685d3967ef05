package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sticky-encoding-ruleType.
 */
@XmlType(name = "sticky-encoding-ruleType")
@XmlEnum
public enum StickyEncodingRuleType {

    @XmlEnumValue("base64")
    BASE64("base64"),

    @XmlEnumValue("hex")
    HEX("hex");

    /**
     * This is the XML spelling and must match the XmlEnumValue on each constant, because fromValue
     * compares against it. For example, "hex" gives HEX, while "HEX" throws.
     */
    private final String value;

    StickyEncodingRuleType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static StickyEncodingRuleType fromValue(String v) {
        for (StickyEncodingRuleType c : StickyEncodingRuleType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
