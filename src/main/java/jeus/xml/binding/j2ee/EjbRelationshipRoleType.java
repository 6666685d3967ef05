package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ejb-relationship-roleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-relationship-roleType", propOrder = {
    "ejbRelationshipRoleName",
    "multiplicity",
    "cascadeDelete",
    "relationshipRoleSource",
    "cmrField"
})
public class EjbRelationshipRoleType
    implements Serializable
{

    @XmlElement(name = "ejb-relationship-role-name")
    protected String ejbRelationshipRoleName;
    protected MultiplicityType multiplicity;
    // An empty element whose presence alone carries meaning. Null means it was absent.
    @XmlElement(name = "cascade-delete")
    protected EmptyType cascadeDelete;
    @XmlElement(name = "relationship-role-source")
    protected RelationshipRoleSourceType relationshipRoleSource;
    // Null when the element is absent. The other getters in this class behave the same way.
    @XmlElement(name = "cmr-field")
    protected CmrFieldType cmrField;

    public String getEjbRelationshipRoleName() {
        return ejbRelationshipRoleName;
    }

    public MultiplicityType getMultiplicity() {
        return multiplicity;
    }

    public EmptyType getCascadeDelete() {
        return cascadeDelete;
    }

    public RelationshipRoleSourceType getRelationshipRoleSource() {
        return relationshipRoleSource;
    }

    public CmrFieldType getCmrField() {
        return cmrField;
    }

    // Passing null removes the element from marshalled output.
    public void setCmrField(CmrFieldType value) {
        this.cmrField = value;
    }
}
