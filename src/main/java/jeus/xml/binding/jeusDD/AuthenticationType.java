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
 * <p>Java class for authenticationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authenticationType", propOrder = {"customAuthenticationService", "jaasLoginConfig", "repositoryService"})
public class AuthenticationType implements Serializable, JeusBindingInterface {

    // Field names must match the propOrder entries above, which fix the order the elements are
    // written in XML.
    @XmlElement(name = "custom-authentication-service")
    protected SecurityServiceType customAuthenticationService;
    @XmlElement(name = "jaas-login-config")
    protected JaasLoginConfigType jaasLoginConfig;
    @XmlElement(name = "repository-service")
    protected RepositoryServiceType repositoryService;

    // Excluded from XML binding. cloneType copies its entries into the copy's own map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public SecurityServiceType getCustomAuthenticationService() {
        return customAuthenticationService;
    }

    public void setCustomAuthenticationService(SecurityServiceType value) {
        this.customAuthenticationService = value;
    }

    public boolean isSetCustomAuthenticationService() {
        return (this.customAuthenticationService != null);
    }

    public JaasLoginConfigType getJaasLoginConfig() {
        return jaasLoginConfig;
    }

    public void setJaasLoginConfig(JaasLoginConfigType value) {
        this.jaasLoginConfig = value;
    }

    public boolean isSetJaasLoginConfig() {
        return (this.jaasLoginConfig != null);
    }

    public RepositoryServiceType getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(RepositoryServiceType value) {
        this.repositoryService = value;
    }

    public boolean isSetRepositoryService() {
        return (this.repositoryService != null);
    }

    // Only children that are already set get their defaults. A null child stays null and is not
    // created.
    public void fillDefault() throws JAXBException {
        if (isSetCustomAuthenticationService()) {
            getCustomAuthenticationService().fillDefault();
        }
        if (isSetJaasLoginConfig()) {
            getJaasLoginConfig().fillDefault();
        }
        if (isSetRepositoryService()) {
            getRepositoryService().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetCustomAuthenticationService()) {
            getCustomAuthenticationService().cleanDefault();
        }
        if (isSetJaasLoginConfig()) {
            getJaasLoginConfig().cleanDefault();
        }
        if (isSetRepositoryService()) {
            getRepositoryService().cleanDefault();
        }
    }

    public AuthenticationType cloneAuthenticationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        AuthenticationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here with an
            // unchecked exception, not a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneAuthenticationType();
    }

    // Fills the given instance instead of making a new one. Set children are deep-cloned through
    // their own clone methods. Unset fields are not cleared, so values already on the instance
    // stay.
    public AuthenticationType cloneType(AuthenticationType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomAuthenticationService()) {
            instance.setCustomAuthenticationService(getCustomAuthenticationService().cloneSecurityServiceType());
        }
        if (isSetJaasLoginConfig()) {
            instance.setJaasLoginConfig(getJaasLoginConfig().cloneJaasLoginConfigType());
        }
        if (isSetRepositoryService()) {
            instance.setRepositoryService(getRepositoryService().cloneRepositoryServiceType());
        }
        // Binding state is copied last, into the copy's own JeusBinding. The two objects do not
        // share it.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "authentication".
    public String getRootName(String dummy) {
        return "authentication";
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

    // equals and hashCode both go through JeusBindingInterface, so change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
