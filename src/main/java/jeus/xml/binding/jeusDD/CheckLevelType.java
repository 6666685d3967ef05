/*
 * Maps the three check-level strings set, get and all to constants; fromValue scans values() in
 * order and throws IllegalArgumentException, with the input as its message, when no constant's
 * string equals the input exactly.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java content class for check-levelType.
 */
@XmlType(name = "check-levelType")
@XmlEnum
public enum CheckLevelType {

    @XmlEnumValue("set")
    SET("set"),
    @XmlEnumValue("get")
    GET("get"),
    @XmlEnumValue("all")
    ALL("all");
    private final String value;

    CheckLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static CheckLevelType fromValue(String v) {
        for (CheckLevelType c : CheckLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
