package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ejb-timerType.
 */
@XmlType(name = "ejb-timerType")
@XmlEnum
public enum EjbTimerType {

    @XmlEnumValue("local")
    LOCAL("local"),

    @XmlEnumValue("failover")
    FAILOVER("failover");

    /**
     * This is the literal written in the XML and must stay equal to the XmlEnumValue on each
     * constant.
     */
    private final String value;

    EjbTimerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive; an unknown value or null throws
     * IllegalArgumentException.
     */
    public static EjbTimerType fromValue(String v) {
        for (EjbTimerType c : EjbTimerType.values()) {
            // The comparison starts from the constant, so a null argument yields false and ends in
            // the throw below.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
