package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for persistence-unit-validation-mode-type simple type: the values the schema enumerates.
 */
@XmlType(name = "persistence-unit-validation-mode-type", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
@XmlEnum
public enum PersistenceUnitValidationModeType {

    AUTO,
    CALLBACK,
    NONE;

    public java.lang.String value() {
        return name();
    }

    /**
     * Accepts only "AUTO", "CALLBACK" or "NONE", with exact case. Anything else throws
     * IllegalArgumentException.
     */
    public static PersistenceUnitValidationModeType fromValue(java.lang.String v) {
        return valueOf(v);
    }

}
