package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for relationship-role-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relationship-role-sourceType", propOrder = {
    "ejbName"
})
public class RelationshipRoleSourceType
    implements Serializable
{

    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;

    // Returns null when ejb-name was absent. There is no isSet check for this element.
    public EjbNameType getEjbName() {
        return ejbName;
    }
}
