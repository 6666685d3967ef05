package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for target-RestrictedType.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="target-RestrictedType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="default"/>
 *     &lt;enumeration value="stdout"/>
 *     &lt;enumeration value="file"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "target-RestrictedType")
@XmlEnum
public enum TargetRestrictedType {

    /**
     * The XML value strings, not the constant names, are what fromValue matches and what appears
     * in documents.
     */
    @XmlEnumValue("default")
    DEFAULT("default"), @XmlEnumValue("stdout")
    STDOUT("stdout"), @XmlEnumValue("file")
    FILE("file");
    private final String value;

    TargetRestrictedType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, with no trimming. Unknown input throws
     * IllegalArgumentException carrying the input. Null input also throws, because equals(null) is
     * false for every constant.
     */
    public static TargetRestrictedType fromValue(String v) {
        for (TargetRestrictedType c : TargetRestrictedType.values()) {
            if (c.value.equals(v))
                return c;
        }
        throw new IllegalArgumentException(v);
    }

}
