package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security-role-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-role-refType", propOrder = {
    "roleName",
    "roleLink"
})
public class SecurityRoleRefType
    implements Serializable
{

    @XmlElement(name = "role-name")
    protected RoleNameType roleName;
    // role-link is bound to the same RoleNameType as role-name. Either getter returns null if its
    // element was absent.
    @XmlElement(name = "role-link")
    protected RoleNameType roleLink;

    public RoleNameType getRoleName() {
        return roleName;
    }

    public RoleNameType getRoleLink() {
        return roleLink;
    }
}
