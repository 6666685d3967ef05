package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for generator-typeType.
 */
@XmlType(name = "generator-typeType")
@XmlEnum
public enum GeneratorTypeType {

    /**
     * Each annotation text must equal the string passed to the constructor, because fromValue
     * matches on that stored value, not on the constant name.
     */
    @XmlEnumValue("ORACLE")
    ORACLE("ORACLE"),

    @XmlEnumValue("MSSQL")
    MSSQL("MSSQL"),

    @XmlEnumValue("USER_KEY_TABLE")
    USER_KEY_TABLE("USER_KEY_TABLE");

    private final String value;

    GeneratorTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static GeneratorTypeType fromValue(String v) {
        for (GeneratorTypeType c : GeneratorTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
