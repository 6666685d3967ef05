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
 * <p>Java class for authorizationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authorizationType", propOrder = {"customAuthorizationService", "jaccService", "repositoryService"})
public class AuthorizationType implements Serializable, JeusBindingInterface {

    // Field names must match the propOrder entries, which fix the element order written to XML.
    @XmlElement(name = "custom-authorization-service")
    protected SecurityServiceType customAuthorizationService;
    // This is a plain string, not a nested binding type. fillDefault and cleanDefault skip it, and
    // cloning shares the reference.
    @XmlElement(name = "jacc-service")
    protected String jaccService;
    @XmlElement(name = "repository-service")
    protected RepositoryServiceType repositoryService;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public SecurityServiceType getCustomAuthorizationService() {
        return customAuthorizationService;
    }

    public void setCustomAuthorizationService(SecurityServiceType value) {
        this.customAuthorizationService = value;
    }

    public boolean isSetCustomAuthorizationService() {
        return (this.customAuthorizationService != null);
    }

    public String getJaccService() {
        return jaccService;
    }

    public void setJaccService(String value) {
        this.jaccService = value;
    }

    public boolean isSetJaccService() {
        return (this.jaccService != null);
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

    // Only the two nested binding children are visited, and only when set. Nothing is created for
    // a null child.
    public void fillDefault() throws JAXBException {
        if (isSetCustomAuthorizationService()) {
            getCustomAuthorizationService().fillDefault();
        }
        if (isSetRepositoryService()) {
            getRepositoryService().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetCustomAuthorizationService()) {
            getCustomAuthorizationService().cleanDefault();
        }
        if (isSetRepositoryService()) {
            getRepositoryService().cleanDefault();
        }
    }

    public AuthorizationType cloneAuthorizationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        AuthorizationType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here unchecked, not
            // as a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneAuthorizationType();
    }

    // Writes into the given instance. Set nested children are deep-cloned. The string is copied by
    // reference, which is enough because strings are immutable. Unset fields leave the instance's
    // values untouched.
    public AuthorizationType cloneType(AuthorizationType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomAuthorizationService()) {
            instance.setCustomAuthorizationService(getCustomAuthorizationService().cloneSecurityServiceType());
        }
        if (isSetJaccService()) {
            instance.setJaccService(getJaccService());
        }
        if (isSetRepositoryService()) {
            instance.setRepositoryService(getRepositoryService().cloneRepositoryServiceType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "authorization".
    public String getRootName(String dummy) {
        return "authorization";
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

    // equals and hashCode both delegate to JeusBindingInterface and must change together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
