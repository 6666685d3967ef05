package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for library-files-modeType.
 */
@XmlType(name = "library-files-modeType")
@XmlEnum
public enum LibraryFilesModeType {

    /**
     * fromValue compares against the value field, not this annotation, so the two strings must
     * stay identical.
     */
    @XmlEnumValue("classes")
    CLASSES("classes"),

    @XmlEnumValue("jar")
    JAR("jar");

    /**
     * value() returns the exact XML text, e.g. "jar" for JAR.
     */
    private final String value;

    LibraryFilesModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static LibraryFilesModeType fromValue(String v) {
        for (LibraryFilesModeType c : LibraryFilesModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
