package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for levelType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="levelType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="fatal"/>
 *     &lt;enumeration value="notice"/>
 *     &lt;enumeration value="information"/>
 *     &lt;enumeration value="debug"/>
 *     &lt;enumeration value="test"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "levelType")
@XmlEnum
public enum LevelType {


    @XmlEnumValue("fatal")
    FATAL("fatal"),

    @XmlEnumValue("notice")
    NOTICE("notice"),

    @XmlEnumValue("information")
    INFORMATION("information"),

    @XmlEnumValue("debug")
    DEBUG("debug"),

    @XmlEnumValue("test")
    TEST("test");
    private final String value;

    LevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive against the schema token; unknown input or null throws
     * IllegalArgumentException.
     */
    public static LevelType fromValue(String v) {
        for (LevelType c: LevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
