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
 * <p>Java class for jeus-webservices-client-ddType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-webservices-client-ddType", propOrder = {"serviceClient"})
public class JeusWebservicesClientDdType implements Serializable, JeusBindingInterface {

    // The only child. Each list item becomes one service-client element, in list order.
    @XmlElement(name = "service-client")
    protected List<ServiceClientType> serviceClient;

    // @XmlTransient keeps these out of the XML, not out of Java serialization.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the serviceClient property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ServiceClientType> getServiceClient() {
        if (serviceClient == null) {
            serviceClient = new ArrayList<ServiceClientType>();
        }
        return this.serviceClient;
    }

    public boolean isSetServiceClient() {
        // Null and empty both count as not set, so fill, clean and clone skip an empty list.
        return ((this.serviceClient != null) && (!this.serviceClient.isEmpty()));
    }

    public void unsetServiceClient() {
        // After this call, the getter creates a new empty list. A list handed out earlier no
        // longer changes this object.
        this.serviceClient = null;
    }

    // A JAXBException from one item stops the loop, and the items before it stay filled.
    public void fillDefault() throws JAXBException {
        if (isSetServiceClient()) {
            // A null added through the live list throws NullPointerException here.
            for (ServiceClientType item : getServiceClient()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetServiceClient()) {
            for (ServiceClientType item : getServiceClient()) {
                item.cleanDefault();
            }
        }
    }

    public JeusWebservicesClientDdType cloneJeusWebservicesClientDdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusWebservicesClientDdType instance;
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
        return cloneJeusWebservicesClientDdType();
    }

    public JeusWebservicesClientDdType cloneType(JeusWebservicesClientDdType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetServiceClient()) {
            // Clones are appended to the target's list, so the target should be fresh, or old and
            // new items mix.
            List<ServiceClientType> dest = instance.getServiceClient();
            for (ServiceClientType item : getServiceClient()) {
                dest.add(item.cloneServiceClientType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jeus-webservices-client-dd";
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
