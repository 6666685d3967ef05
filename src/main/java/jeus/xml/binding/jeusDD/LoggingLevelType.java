package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for logging-levelType.
 */
@XmlType(name = "logging-levelType")
@XmlEnum
public enum LoggingLevelType {

    @XmlEnumValue("FATAL")
    FATAL("FATAL"),

    @XmlEnumValue("NOTICE")
    NOTICE("NOTICE"),

    @XmlEnumValue("INFORMATION")
    INFORMATION("INFORMATION"),

    @XmlEnumValue("DEBUG")
    DEBUG("DEBUG"),

    @XmlEnumValue("OFF")
    OFF("OFF"),

    @XmlEnumValue("SEVERE")
    SEVERE("SEVERE"),

    @XmlEnumValue("WARNING")
    WARNING("WARNING"),

    @XmlEnumValue("INFO")
    INFO("INFO"),

    @XmlEnumValue("CONFIG")
    CONFIG("CONFIG"),

    @XmlEnumValue("FINE")
    FINE("FINE"),

    @XmlEnumValue("FINER")
    FINER("FINER"),

    @XmlEnumValue("FINEST")
    FINEST("FINEST"),

    @XmlEnumValue("ALL")
    ALL("ALL");

    private final String value;

    LoggingLevelType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static LoggingLevelType fromValue(String v) {
        for (LoggingLevelType c : LoggingLevelType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
