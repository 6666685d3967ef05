package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security-permissionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-permissionType", propOrder = {
    "description",
    "securityPermissionSpec"
})
public class SecurityPermissionType
    implements Serializable
{

    // Without @XmlElement the element name defaults to "description". getDescription never returns
    // null and lazily stores an empty list.
    protected java.util.List<DescriptionType> description;
    @XmlElement(name = "security-permission-spec")
    protected XsdStringType securityPermissionSpec;

    public java.util.List<DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<DescriptionType>();
        }
        return this.description;
    }

    public XsdStringType getSecurityPermissionSpec() {
        return securityPermissionSpec;
    }
}
