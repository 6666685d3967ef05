package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for servletType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servletType", propOrder = {
    "servletName",
    "securityRoleRef"
})
public class ServletType
    implements Serializable
{

    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;
    // Zero or more security-role-ref elements, kept in document order.
    @XmlElement(name = "security-role-ref")
    protected java.util.List<SecurityRoleRefType> securityRoleRef;

    public ServletNameType getServletName() {
        return servletName;
    }

    // Never returns null: an absent list is created empty on first call. The live list is
    // returned, so changes to it change this servlet.
    public java.util.List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new java.util.ArrayList<SecurityRoleRefType>();
        }
        return this.securityRoleRef;
    }
}
