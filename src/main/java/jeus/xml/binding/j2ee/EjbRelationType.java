package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ejb-relationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-relationType", propOrder = {
    "ejbRelationName",
    "ejbRelationshipRole"
})
public class EjbRelationType
    implements Serializable
{

    @XmlElement(name = "ejb-relation-name")
    protected String ejbRelationName;
    // This class does not check how many roles appear. Any count, including zero, is accepted.
    @XmlElement(name = "ejb-relationship-role")
    protected java.util.List<EjbRelationshipRoleType> ejbRelationshipRole;

    public String getEjbRelationName() {
        return ejbRelationName;
    }

    // Never returns null. The list is created on first call and returned live.
    public java.util.List<EjbRelationshipRoleType> getEjbRelationshipRole() {
        if (ejbRelationshipRole == null) {
            ejbRelationshipRole = new java.util.ArrayList<EjbRelationshipRoleType>();
        }
        return this.ejbRelationshipRole;
    }
}
