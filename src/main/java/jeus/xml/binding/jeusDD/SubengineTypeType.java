package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subengine-typeType.
 */
@XmlType(name = "subengine-typeType")
@XmlEnum
public enum SubengineTypeType {

    /**
     * Keep the annotation text and the constructor argument identical. JAXB maps XML through the
     * annotation, while value() and fromValue use the constructor argument.
     */
    @XmlEnumValue("write-locking")
    WRITE_LOCKING("write-locking"),

    @XmlEnumValue("write-locking-find")
    WRITE_LOCKING_FIND("write-locking-find");

    private final String value;

    SubengineTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static SubengineTypeType fromValue(String v) {
        for (SubengineTypeType c : SubengineTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
