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
 * <p>Java class for security-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-infoType", propOrder = {"passwd", "user", "providerNodeName"})
public class SecurityInfoType implements Serializable, JeusBindingInterface {

    // propOrder writes passwd, user and provider-node-name in that order, whatever the declaration
    // order. A new mapped field must also be added to propOrder.
    protected String passwd;
    protected String user;
    @XmlElement(name = "provider-node-name")
    protected String providerNodeName;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String value) {
        this.passwd = value;
    }

    public boolean isSetPasswd() {
        return (this.passwd != null);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    public String getProviderNodeName() {
        return providerNodeName;
    }

    public void setProviderNodeName(String value) {
        this.providerNodeName = value;
    }

    public boolean isSetProviderNodeName() {
        return (this.providerNodeName != null);
    }

    // Empty because every field is a String, so there is no child to pass the call to.
    public void fillDefault() throws JAXBException {
    }

    // Empty for the same reason as fillDefault.
    public void cleanDefault() {
    }

    public SecurityInfoType cloneSecurityInfoType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SecurityInfoType instance;
        try {
            // A subclass needs an accessible no-argument constructor. Otherwise the failure
            // surfaces as an unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSecurityInfoType();
    }

    // Strings are immutable, so sharing them with the copy is enough. Fields unset here are
    // skipped, which leaves whatever the target already holds.
    public SecurityInfoType cloneType(SecurityInfoType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPasswd()) {
            instance.setPasswd(getPasswd());
        }
        if (isSetUser()) {
            instance.setUser(getUser());
        }
        if (isSetProviderNodeName()) {
            instance.setProviderNodeName(getProviderNodeName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument and always returns the same element name.
    public String getRootName(String dummy) {
        return "security-info";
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
