package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for message-driven-destinationType complex type.
 *
 * The message-driven-destination of the EJB 2.0 descriptors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-driven-destinationType", propOrder = {
    "destinationType",
    "subscriptionDurability"
})
public class MessageDrivenDestinationType
    implements Serializable
{

    // JAXB fills these fields directly; with no setters, values come only from unmarshalling.
    // Either element may be absent, which leaves its field null.
    @XmlElement(name = "destination-type")
    protected DestinationTypeType destinationType;
    @XmlElement(name = "subscription-durability")
    protected SubscriptionDurabilityType subscriptionDurability;

    public DestinationTypeType getDestinationType() {
        return destinationType;
    }

    public SubscriptionDurabilityType getSubscriptionDurability() {
        return subscriptionDurability;
    }
}
