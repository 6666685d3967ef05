package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cmp-fieldType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cmp-fieldType", propOrder = {
    "fieldName"
})
public class CmpFieldType
    implements Serializable
{

    @XmlElement(name = "field-name")
    protected JavaIdentifierType fieldName;

    public JavaIdentifierType getFieldName() {
        return fieldName;
    }

    // Replaces the field name. Passing null drops the field-name element on output.
    public void setFieldName(JavaIdentifierType value) {
        this.fieldName = value;
    }
}
