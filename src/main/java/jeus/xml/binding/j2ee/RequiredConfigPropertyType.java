package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for required-config-propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "required-config-propertyType", propOrder = {
    "configPropertyName"
})
public class RequiredConfigPropertyType
    implements Serializable
{

    // The only property in propOrder. getConfigPropertyName returns null if the element was
    // absent.
    @XmlElement(name = "config-property-name")
    protected ConfigPropertyNameType configPropertyName;

    public ConfigPropertyNameType getConfigPropertyName() {
        return configPropertyName;
    }
}
