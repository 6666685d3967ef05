package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for auth-constraintType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "auth-constraintType", propOrder = {
    "roleName"
})
public class AuthConstraintType
    implements Serializable
{

    @XmlElement(name = "role-name")
    protected java.util.List<RoleNameType> roleName;

    // Never null. An empty list means no role-name elements were read, and added entries are
    // written out in list order.
    public java.util.List<RoleNameType> getRoleName() {
        if (roleName == null) {
            roleName = new java.util.ArrayList<RoleNameType>();
        }
        return this.roleName;
    }
}
