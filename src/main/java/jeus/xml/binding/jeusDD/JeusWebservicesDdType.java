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
 * <p>Java class for jeus-webservices-ddType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-webservices-ddType", propOrder = {"ejbContextPath", "service"})
public class JeusWebservicesDdType implements Serializable, JeusBindingInterface {

    // Children are written in propOrder order: the context path first, then the services. A new
    // mapped field must also be listed in propOrder.
    @XmlElement(name = "ejb-context-path")
    protected String ejbContextPath;
    // With no @XmlElement, the element name defaults to the field name, service.
    protected List<ServiceType> service;

    // @XmlTransient keeps these out of the XML, not out of Java serialization.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getEjbContextPath() {
        return ejbContextPath;
    }

    public void setEjbContextPath(String value) {
        this.ejbContextPath = value;
    }

    public boolean isSetEjbContextPath() {
        return (this.ejbContextPath != null);
    }

    /**
     * Gets the value of the service property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ServiceType> getService() {
        if (service == null) {
            service = new ArrayList<ServiceType>();
        }
        return this.service;
    }

    public boolean isSetService() {
        // Null and empty both count as not set, so fill, clean and clone skip an empty list.
        return ((this.service != null) && (!this.service.isEmpty()));
    }

    public void unsetService() {
        // After this call, the getter creates a new empty list. A list handed out earlier stops
        // being live.
        this.service = null;
    }

    // Only the service items are visited; the context path is a plain string. A JAXBException
    // stops the loop, and the earlier items stay filled.
    public void fillDefault() throws JAXBException {
        if (isSetService()) {
            // A null added through the live list throws NullPointerException here.
            for (ServiceType item : getService()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetService()) {
            for (ServiceType item : getService()) {
                item.cleanDefault();
            }
        }
    }

    public JeusWebservicesDdType cloneJeusWebservicesDdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusWebservicesDdType instance;
        try {
            // Needs a no-argument constructor reachable by reflection. A failure is rethrown
            // unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusWebservicesDdType();
    }

    public JeusWebservicesDdType cloneType(JeusWebservicesDdType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The String is shared, which is enough because it is immutable. A null here leaves the
        // target's value unchanged.
        if (isSetEjbContextPath()) {
            instance.setEjbContextPath(getEjbContextPath());
        }
        if (isSetService()) {
            // Clones are appended to the target's list, so the target should be fresh, or old and
            // new items mix.
            List<ServiceType> dest = instance.getService();
            for (ServiceType item : getService()) {
                dest.add(item.cloneServiceType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jeus-webservices-dd";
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

    // equals and hashCode share the value helpers, so change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
