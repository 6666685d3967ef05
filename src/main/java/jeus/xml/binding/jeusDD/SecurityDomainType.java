package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for security-domainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-domainType", propOrder = {"audit", "authentication", "authorization", "credentialVerification", "identityAssertion", "name"})
public class SecurityDomainType implements Serializable, JeusBindingInterface {

    // Elements are written in propOrder sequence, not in declaration order. Every new mapped field
    // must also be listed there, or JAXB rejects the class.
    protected AuditType audit;
    protected AuthenticationType authentication;
    protected AuthorizationType authorization;
    @XmlElement(name = "credential-verification")
    protected CredentialVerificationType credentialVerification;
    @XmlElement(name = "identity-assertion")
    protected IdentityAssertionType identityAssertion;
    protected String name;

    // Not marshalled. cloneType merges it into the target with putAll, so the copy shares this
    // map's values.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public AuditType getAudit() {
        return audit;
    }

    public void setAudit(AuditType value) {
        this.audit = value;
    }

    public boolean isSetAudit() {
        return (this.audit != null);
    }

    public AuthenticationType getAuthentication() {
        return authentication;
    }

    public void setAuthentication(AuthenticationType value) {
        this.authentication = value;
    }

    public boolean isSetAuthentication() {
        return (this.authentication != null);
    }

    public AuthorizationType getAuthorization() {
        return authorization;
    }

    public void setAuthorization(AuthorizationType value) {
        this.authorization = value;
    }

    public boolean isSetAuthorization() {
        return (this.authorization != null);
    }

    public CredentialVerificationType getCredentialVerification() {
        return credentialVerification;
    }

    public void setCredentialVerification(CredentialVerificationType value) {
        this.credentialVerification = value;
    }

    public boolean isSetCredentialVerification() {
        return (this.credentialVerification != null);
    }

    public IdentityAssertionType getIdentityAssertion() {
        return identityAssertion;
    }

    public void setIdentityAssertion(IdentityAssertionType value) {
        this.identityAssertion = value;
    }

    public boolean isSetIdentityAssertion() {
        return (this.identityAssertion != null);
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Only set children are visited. An unset child stays null and is not created with defaults.
    // name has no nested type, so it is never touched.
    public void fillDefault() throws JAXBException {
        if (isSetAudit()) {
            getAudit().fillDefault();
        }
        if (isSetAuthentication()) {
            getAuthentication().fillDefault();
        }
        if (isSetAuthorization()) {
            getAuthorization().fillDefault();
        }
        if (isSetCredentialVerification()) {
            getCredentialVerification().fillDefault();
        }
        if (isSetIdentityAssertion()) {
            getIdentityAssertion().fillDefault();
        }
    }

    // Mirrors fillDefault over the same children and also skips the unset ones.
    public void cleanDefault() {
        if (isSetAudit()) {
            getAudit().cleanDefault();
        }
        if (isSetAuthentication()) {
            getAuthentication().cleanDefault();
        }
        if (isSetAuthorization()) {
            getAuthorization().cleanDefault();
        }
        if (isSetCredentialVerification()) {
            getCredentialVerification().cleanDefault();
        }
        if (isSetIdentityAssertion()) {
            getIdentityAssertion().cleanDefault();
        }
    }

    public SecurityDomainType cloneSecurityDomainType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SecurityDomainType instance;
        try {
            // Needs a no-argument constructor the caller can access. Without one, the checked
            // failure comes out as a RuntimeException, not a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSecurityDomainType();
    }

    // Writes into the given instance. Children unset here are skipped, so values already on the
    // target stay; pass a fresh object for an exact copy. Child types are cloned deeply, and name
    // is a shared immutable String.
    public SecurityDomainType cloneType(SecurityDomainType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAudit()) {
            instance.setAudit(getAudit().cloneAuditType());
        }
        if (isSetAuthentication()) {
            instance.setAuthentication(getAuthentication().cloneAuthenticationType());
        }
        if (isSetAuthorization()) {
            instance.setAuthorization(getAuthorization().cloneAuthorizationType());
        }
        if (isSetCredentialVerification()) {
            instance.setCredentialVerification(getCredentialVerification().cloneCredentialVerificationType());
        }
        if (isSetIdentityAssertion()) {
            instance.setIdentityAssertion(getIdentityAssertion().cloneIdentityAssertionType());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        // Runs after the fields. The target's own JeusBinding object is passed in and is never
        // replaced.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored, and the element name is fixed.
    public String getRootName(String dummy) {
        return "security-domain";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
