package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for relationshipsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relationshipsType", propOrder = {
    "ejbRelation"
})
public class RelationshipsType
    implements Serializable
{

    @XmlElement(name = "ejb-relation")
    protected java.util.List<EjbRelationType> ejbRelation;

    // Never returns null. A missing list is replaced by an empty one kept in the field, so
    // relations are added to the returned list.
    public java.util.List<EjbRelationType> getEjbRelation() {
        if (ejbRelation == null) {
            ejbRelation = new java.util.ArrayList<EjbRelationType>();
        }
        return this.ejbRelation;
    }
}
