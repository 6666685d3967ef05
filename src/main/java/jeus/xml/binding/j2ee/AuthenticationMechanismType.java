package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for authentication-mechanismType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authentication-mechanismType", propOrder = {
    "description",
    "authenticationMechanismType",
    "credentialInterface"
})
public class AuthenticationMechanismType
    implements Serializable
{

    // A list here, binding repeated description elements. With no @XmlElement, the element name is
    // the field name.
    protected java.util.List<DescriptionType> description;
    @XmlElement(name = "authentication-mechanism-type")
    protected XsdStringType authenticationMechanismType;
    @XmlElement(name = "credential-interface")
    protected CredentialInterfaceType credentialInterface;

    // Lazily creates the list. The returned list is live, so edits change this object.
    public java.util.List<DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<DescriptionType>();
        }
        return this.description;
    }

    public XsdStringType getAuthenticationMechanismType() {
        return authenticationMechanismType;
    }

    public CredentialInterfaceType getCredentialInterface() {
        return credentialInterface;
    }
}
