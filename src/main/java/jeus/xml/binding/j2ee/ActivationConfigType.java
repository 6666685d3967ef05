package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for activation-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activation-configType", propOrder = {
    "activationConfigProperty"
})
public class ActivationConfigType
    implements Serializable
{

    @XmlElement(name = "activation-config-property")
    protected java.util.List<ActivationConfigPropertyType> activationConfigProperty;

    public java.util.List<ActivationConfigPropertyType> getActivationConfigProperty() {
        // The list is created on first call, so callers always get a list and never null. Adding
        // to it changes this object directly.
        if (activationConfigProperty == null) {
            activationConfigProperty = new java.util.ArrayList<ActivationConfigPropertyType>();
        }
        return this.activationConfigProperty;
    }
}
