package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for messagelistenerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messagelistenerType", propOrder = {
    "messagelistenerType",
    "activationspec"
})
public class MessagelistenerType
    implements Serializable
{

    // Named explicitly because the field name drops the hyphen. activationspec needs no annotation
    // because its field name matches the element.
    @XmlElement(name = "messagelistener-type")
    protected FullyQualifiedClassType messagelistenerType;
    protected ActivationspecType activationspec;

    public FullyQualifiedClassType getMessagelistenerType() {
        return messagelistenerType;
    }

    public ActivationspecType getActivationspec() {
        return activationspec;
    }
}
