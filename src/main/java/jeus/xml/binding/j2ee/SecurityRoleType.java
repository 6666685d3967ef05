package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security-roleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-roleType", propOrder = {
    "roleName"
})
public class SecurityRoleType
    implements Serializable
{

    @XmlElement(name = "role-name")
    protected RoleNameType roleName;

    // Returns null when role-name was absent.
    public RoleNameType getRoleName() {
        return roleName;
    }
}
