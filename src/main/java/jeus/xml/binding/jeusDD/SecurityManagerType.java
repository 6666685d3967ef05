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
 * <p>Java class for security-managerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-managerType", propOrder = {"applicationDomain", "connectRetries", "passwordValidator", "securityDomains", "defaultApplicationDomain"})
public class SecurityManagerType implements Serializable, JeusBindingInterface {

    // propOrder fixes the XML element order. A new mapped field must also be listed there, or JAXB
    // rejects the class.
    @XmlElement(name = "application-domain")
    protected String applicationDomain;
    // null means the element is absent. isSetConnectRetries tests only that, not the number's
    // range.
    @XmlElement(name = "connect-retries")
    protected Integer connectRetries;
    @XmlElement(name = "password-validator")
    protected PasswordValidatorType passwordValidator;
    @XmlElement(name = "security-domains")
    protected SecurityDomainsType securityDomains;
    @XmlElement(name = "default-application-domain")
    protected String defaultApplicationDomain;

    // Not marshalled. cloneType merges it into the target with putAll, sharing its values.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getApplicationDomain() {
        return applicationDomain;
    }

    public void setApplicationDomain(String value) {
        this.applicationDomain = value;
    }

    public boolean isSetApplicationDomain() {
        return (this.applicationDomain != null);
    }

    public Integer getConnectRetries() {
        return connectRetries;
    }

    public void setConnectRetries(Integer value) {
        this.connectRetries = value;
    }

    public boolean isSetConnectRetries() {
        return (this.connectRetries != null);
    }

    public PasswordValidatorType getPasswordValidator() {
        return passwordValidator;
    }

    public void setPasswordValidator(PasswordValidatorType value) {
        this.passwordValidator = value;
    }

    public boolean isSetPasswordValidator() {
        return (this.passwordValidator != null);
    }

    public SecurityDomainsType getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(SecurityDomainsType value) {
        this.securityDomains = value;
    }

    public boolean isSetSecurityDomains() {
        return (this.securityDomains != null);
    }

    public String getDefaultApplicationDomain() {
        return defaultApplicationDomain;
    }

    public void setDefaultApplicationDomain(String value) {
        this.defaultApplicationDomain = value;
    }

    public boolean isSetDefaultApplicationDomain() {
        return (this.defaultApplicationDomain != null);
    }

    // Only the two nested binding types are visited, and only when set. The String and Integer
    // fields are not touched. An empty securityDomains list is skipped inside SecurityDomainsType.
    public void fillDefault() throws JAXBException {
        if (isSetPasswordValidator()) {
            getPasswordValidator().fillDefault();
        }
        if (isSetSecurityDomains()) {
            getSecurityDomains().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetPasswordValidator()) {
            getPasswordValidator().cleanDefault();
        }
        if (isSetSecurityDomains()) {
            getSecurityDomains().cleanDefault();
        }
    }

    public SecurityManagerType cloneSecurityManagerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SecurityManagerType instance;
        // Needs an accessible no-argument constructor. A reflection failure is rethrown as an
        // unchecked RuntimeException, not a JAXBException.
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSecurityManagerType();
    }

    // Nested types are cloned deeply, while String and Integer values are shared because they are
    // immutable. Unset fields are skipped, so a reused target keeps its old values.
    public SecurityManagerType cloneType(SecurityManagerType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetApplicationDomain()) {
            instance.setApplicationDomain(getApplicationDomain());
        }
        if (isSetConnectRetries()) {
            instance.setConnectRetries(getConnectRetries());
        }
        if (isSetPasswordValidator()) {
            instance.setPasswordValidator(getPasswordValidator().clonePasswordValidatorType());
        }
        if (isSetSecurityDomains()) {
            // The copy gets its own SecurityDomainsType, so edits to its domain list do not reach
            // the original.
            instance.setSecurityDomains(getSecurityDomains().cloneSecurityDomainsType());
        }
        if (isSetDefaultApplicationDomain()) {
            instance.setDefaultApplicationDomain(getDefaultApplicationDomain());
        }
        // Runs after all fields, and the target keeps its own JeusBinding object.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored.
    public String getRootName(String dummy) {
        return "security-manager";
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
