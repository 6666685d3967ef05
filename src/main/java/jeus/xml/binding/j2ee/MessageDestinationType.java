package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for message-destinationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-destinationType", propOrder = {
    "messageDestinationName",
    "mappedName",
    "lookupName"
})
public class MessageDestinationType
    implements Serializable
{

    // message-destination-name is a plain String with no isSet check. mapped-name and lookup-name
    // are optional, and their isSet checks are false when they are absent.
    @XmlElement(name = "message-destination-name")
    protected String messageDestinationName;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    @XmlElement(name = "lookup-name")
    protected XsdStringType lookupName;

    public String getMessageDestinationName() {
        return messageDestinationName;
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    public XsdStringType getLookupName() {
        return lookupName;
    }

    public boolean isSetLookupName() {
        return (this.lookupName!= null);
    }
}
