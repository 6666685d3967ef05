package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for local-distributeType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="local-distributeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="round-robin"/>
 *     &lt;enumeration value="random"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "local-distributeType")
@XmlEnum
public enum LocalDistributeType {


    @XmlEnumValue("round-robin")
    ROUND_ROBIN("round-robin"),

    @XmlEnumValue("random")
    RANDOM("random");
    private final String value;

    LocalDistributeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "round-robin" matches and "ROUND_ROBIN" throws
     * IllegalArgumentException, as does null.
     */
    public static LocalDistributeType fromValue(String v) {
        for (LocalDistributeType c: LocalDistributeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
