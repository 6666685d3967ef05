package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for messageadapterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "messageadapterType", propOrder = {
    "messagelistener"
})
public class MessageadapterType
    implements Serializable
{

    protected java.util.List<MessagelistenerType> messagelistener;

    // Creates the list empty on first call, so this never returns null. The live list is returned,
    // so callers add or remove items in place.
    public java.util.List<MessagelistenerType> getMessagelistener() {
        if (messagelistener == null) {
            messagelistener = new java.util.ArrayList<MessagelistenerType>();
        }
        return this.messagelistener;
    }
}
