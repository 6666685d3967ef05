package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for enterprise-beansType complex type.
 *
 * The beans of an ejb-jar.xml, in document order, each a SessionBeanType, an EntityBeanType or
 * a MessageDrivenBeanType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enterprise-beansType", propOrder = {
    "sessionOrEntityOrMessageDriven"
})
public class EnterpriseBeansType
    implements Serializable
{

    // The element name picks the class: session becomes SessionBeanType, entity EntityBeanType and
    // message-driven MessageDrivenBeanType. One list keeps all three in document order, so callers
    // must check each entry's type before casting.
    @XmlElements({
        @XmlElement(name = "session", type = SessionBeanType.class),
        @XmlElement(name = "entity", type = EntityBeanType.class),
        @XmlElement(name = "message-driven", type = MessageDrivenBeanType.class)
    })
    protected java.util.List<Serializable> sessionOrEntityOrMessageDriven;

    // Never returns null; the first call creates an empty list. The list is live, so entries added
    // to it are marshalled with this object.
    public java.util.List<Serializable> getSessionOrEntityOrMessageDriven() {
        if (sessionOrEntityOrMessageDriven == null) {
            sessionOrEntityOrMessageDriven = new java.util.ArrayList<Serializable>();
        }
        return this.sessionOrEntityOrMessageDriven;
    }
}
