package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cmr-fieldType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cmr-fieldType", propOrder = {
    "cmrFieldName",
    "cmrFieldType"
})
public class CmrFieldType
    implements Serializable
{

    // String is this package's String type, not java.lang.String.
    @XmlElement(name = "cmr-field-name")
    protected String cmrFieldName;
    @XmlElement(name = "cmr-field-type")
    protected CmrFieldTypeType cmrFieldType;

    public String getCmrFieldName() {
        return cmrFieldName;
    }

    public void setCmrFieldName(String value) {
        this.cmrFieldName = value;
    }

    // No setter. Returns null when cmr-field-type was absent.
    public CmrFieldTypeType getCmrFieldType() {
        return cmrFieldType;
    }
}
