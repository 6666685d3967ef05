package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for activationspecType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activationspecType", propOrder = {
    "activationspecClass",
    "requiredConfigProperty"
})
public class ActivationspecType
    implements Serializable
{

    // Field access: JAXB binds these fields directly, not through the getters.
    @XmlElement(name = "activationspec-class")
    protected FullyQualifiedClassType activationspecClass;
    @XmlElement(name = "required-config-property")
    protected java.util.List<RequiredConfigPropertyType> requiredConfigProperty;

    public FullyQualifiedClassType getActivationspecClass() {
        return activationspecClass;
    }

    // Never null. The first call stores an empty list, and callers fill that live list because
    // there is no setter.
    public java.util.List<RequiredConfigPropertyType> getRequiredConfigProperty() {
        if (requiredConfigProperty == null) {
            requiredConfigProperty = new java.util.ArrayList<RequiredConfigPropertyType>();
        }
        return this.requiredConfigProperty;
    }
}
