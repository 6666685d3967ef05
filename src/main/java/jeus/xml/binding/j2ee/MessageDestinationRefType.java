package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for message-destination-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-destination-refType", propOrder = {
    "messageDestinationRefName",
    "messageDestinationType",
    "messageDestinationLink",
    "mappedName",
    "injectionTarget",
    "lookupName"
})
public class MessageDestinationRefType
    implements Serializable
{

    // Only the ref name lacks an isSet check. Type, link, mapped-name and lookup-name are optional
    // and null when absent, and injection-target reads as an empty list.
    @XmlElement(name = "message-destination-ref-name")
    protected JndiNameType messageDestinationRefName;
    @XmlElement(name = "message-destination-type")
    protected MessageDestinationTypeType messageDestinationType;
    @XmlElement(name = "message-destination-link")
    protected MessageDestinationLinkType messageDestinationLink;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    @XmlElement(name = "injection-target")
    protected java.util.List<InjectionTargetType> injectionTarget;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public JndiNameType getMessageDestinationRefName() {
        return messageDestinationRefName;
    }

    public MessageDestinationTypeType getMessageDestinationType() {
        return messageDestinationType;
    }

    // False when message-destination-type is absent.
    public boolean isSetMessageDestinationType() {
        return (this.messageDestinationType!= null);
    }

    public MessageDestinationLinkType getMessageDestinationLink() {
        return messageDestinationLink;
    }

    // False when no message-destination-link is given.
    public boolean isSetMessageDestinationLink() {
        return (this.messageDestinationLink!= null);
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    // False when mapped-name is absent.
    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    // Never null; the list is live and keeps document order.
    public java.util.List<InjectionTargetType> getInjectionTarget() {
        if (injectionTarget == null) {
            injectionTarget = new java.util.ArrayList<InjectionTargetType>();
        }
        return this.injectionTarget;
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    // False when lookup-name is absent.
    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
