package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for config-propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-propertyType", propOrder = {
    "configPropertyName",
    "configPropertyType",
    "configPropertyValue"
})
public class ConfigPropertyType
    implements Serializable
{

    // Only config-property-value has an isSet check. A null from the name or type getter also
    // means that element was absent.
    @XmlElement(name = "config-property-name")
    protected ConfigPropertyNameType configPropertyName;
    @XmlElement(name = "config-property-type")
    protected ConfigPropertyTypeType configPropertyType;
    @XmlElement(name = "config-property-value")
    protected XsdStringType configPropertyValue;

    public ConfigPropertyNameType getConfigPropertyName() {
        return configPropertyName;
    }

    public ConfigPropertyTypeType getConfigPropertyType() {
        return configPropertyType;
    }

    public XsdStringType getConfigPropertyValue() {
        return configPropertyValue;
    }

    // True only when config-property-value was present. Otherwise getConfigPropertyValue returns
    // null.
    public boolean isSetConfigPropertyValue() {
        return (this.configPropertyValue!= null);
    }
}
