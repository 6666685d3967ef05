package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for inbound-resourceadapterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inbound-resourceadapterType", propOrder = {
    "messageadapter"
})
public class InboundResourceadapterType
    implements Serializable
{

    // The element name is the field name, messageadapter. The field is null when that element is
    // missing.
    protected MessageadapterType messageadapter;

    public MessageadapterType getMessageadapter() {
        return messageadapter;
    }
}
