package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for method-permissionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-permissionType", propOrder = {
    "roleName",
    "unchecked",
    "method"
})
public class MethodPermissionType
    implements Serializable
{

    @XmlElement(name = "role-name")
    protected java.util.List<RoleNameType> roleName;
    // Null when the unchecked element is absent, so callers test for null rather than reading a
    // value.
    protected EmptyType unchecked;
    protected java.util.List<MethodType> method;

    // Like getMethod, this creates the list on first call and never returns null. It is empty when
    // no role-name is given.
    public java.util.List<RoleNameType> getRoleName() {
        if (roleName == null) {
            roleName = new java.util.ArrayList<RoleNameType>();
        }
        return this.roleName;
    }

    public EmptyType getUnchecked() {
        return unchecked;
    }

    public java.util.List<MethodType> getMethod() {
        if (method == null) {
            method = new java.util.ArrayList<MethodType>();
        }
        return this.method;
    }
}
