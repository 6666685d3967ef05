package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for activation-config-propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activation-config-propertyType", propOrder = {
    "activationConfigPropertyName",
    "activationConfigPropertyValue"
})
public class ActivationConfigPropertyType
    implements Serializable
{

    // @XmlElement ties each field to its XML name. propOrder lists field names, not element names.
    @XmlElement(name = "activation-config-property-name")
    protected XsdStringType activationConfigPropertyName;
    @XmlElement(name = "activation-config-property-value")
    protected XsdStringType activationConfigPropertyValue;

    public XsdStringType getActivationConfigPropertyName() {
        return activationConfigPropertyName;
    }

    public XsdStringType getActivationConfigPropertyValue() {
        return activationConfigPropertyValue;
    }
}
