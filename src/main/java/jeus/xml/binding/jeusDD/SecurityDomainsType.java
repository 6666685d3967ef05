package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * <p>Java class for security-domainsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-domainsType", propOrder = {"securityDomain"})
public class SecurityDomainsType implements Serializable, JeusBindingInterface {

    // Each item is written as its own security-domain element, in list order.
    @XmlElement(name = "security-domain")
    protected List<SecurityDomainType> securityDomain;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the securityDomain property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<SecurityDomainType> getSecurityDomain() {
        // Even after this creates the list, isSetSecurityDomain stays false until an item is
        // added.
        if (securityDomain == null) {
            securityDomain = new ArrayList<SecurityDomainType>();
        }
        return this.securityDomain;
    }

    public boolean isSetSecurityDomain() {
        // An empty list counts as unset, the same as null.
        return ((this.securityDomain != null) && (!this.securityDomain.isEmpty()));
    }

    // Lists returned earlier by getSecurityDomain are cut off. Changes to them no longer reach
    // this object.
    public void unsetSecurityDomain() {
        this.securityDomain = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setSecurityDomain(List<SecurityDomainType> value) {
        // null is allowed and acts like unsetSecurityDomain.
        this.securityDomain = value;
    }

    public void fillDefault() throws JAXBException {
        if (isSetSecurityDomain()) {
            // Every item must be non-null. A null entry throws NullPointerException here and in
            // cloneType.
            for (SecurityDomainType item : getSecurityDomain()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetSecurityDomain()) {
            for (SecurityDomainType item : getSecurityDomain()) {
                item.cleanDefault();
            }
        }
    }

    public SecurityDomainsType cloneSecurityDomainsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SecurityDomainsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSecurityDomainsType();
    }

    // Clones are appended to the target's list, after any items it already holds. An empty source
    // leaves the target's list untouched, possibly still null.
    public SecurityDomainsType cloneType(SecurityDomainsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetSecurityDomain()) {
            List<SecurityDomainType> dest = instance.getSecurityDomain();
            for (SecurityDomainType item : getSecurityDomain()) {
                dest.add(item.cloneSecurityDomainType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "security-domains";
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
