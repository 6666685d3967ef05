package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyType", propOrder = {
    "name",
    "value"
})
public class PropertyType
    implements Serializable
{

    // No @XmlElement here, so the element names default to the field names "name" and "value".
    // Renaming a field changes the XML.
    protected XsdStringType name;
    protected XsdStringType value;

    public XsdStringType getName() {
        return name;
    }

    public XsdStringType getValue() {
        return value;
    }
}
