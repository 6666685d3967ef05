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
 * <p>Java class for serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serviceType", propOrder = {"port", "webserviceDescriptionName", "wsdlPublish"})
public class ServiceType implements Serializable, JeusBindingInterface {

    // This field has no @XmlElement, so each entry uses the element name port. Null and an empty
    // list both mean absent.
    protected List<PortType> port;
    @XmlElement(name = "webservice-description-name")
    protected String webserviceDescriptionName;
    @XmlElement(name = "wsdl-publish")
    protected WsdlPublishType wsdlPublish;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the port property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<PortType> getPort() {
        // A read creates an empty list, which isSetPort still treats as unset.
        if (port == null) {
            port = new ArrayList<PortType>();
        }
        return this.port;
    }

    public boolean isSetPort() {
        // An empty list counts as unset, so filling, cleaning and cloning skip it.
        return ((this.port != null) && (!this.port.isEmpty()));
    }

    public void unsetPort() {
        // Lists returned earlier by getPort are detached from this object.
        this.port = null;
    }

    public String getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public void setWebserviceDescriptionName(String value) {
        this.webserviceDescriptionName = value;
    }

    public boolean isSetWebserviceDescriptionName() {
        return (this.webserviceDescriptionName != null);
    }

    public WsdlPublishType getWsdlPublish() {
        return wsdlPublish;
    }

    public void setWsdlPublish(WsdlPublishType value) {
        this.wsdlPublish = value;
    }

    public boolean isSetWsdlPublish() {
        return (this.wsdlPublish != null);
    }

    // This type has no defaults of its own. It only passes the call down to each port and to
    // wsdl-publish, and a null port entry throws here.
    public void fillDefault() throws JAXBException {
        if (isSetPort()) {
            for (PortType item : getPort()) {
                item.fillDefault();
            }
        }
        if (isSetWsdlPublish()) {
            getWsdlPublish().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetPort()) {
            for (PortType item : getPort()) {
                item.cleanDefault();
            }
        }
        if (isSetWsdlPublish()) {
            getWsdlPublish().cleanDefault();
        }
    }

    public ServiceType cloneServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ServiceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneServiceType();
    }

    public ServiceType cloneType(ServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPort()) {
            // Cloned ports are appended after whatever the target's list already holds.
            List<PortType> dest = instance.getPort();
            for (PortType item : getPort()) {
                // Each port is deep-copied, so edits to the clone's ports leave these untouched.
                dest.add(item.clonePortType());
            }
        }
        if (isSetWebserviceDescriptionName()) {
            // The String is shared, which is harmless because it cannot change.
            instance.setWebserviceDescriptionName(getWebserviceDescriptionName());
        }
        if (isSetWsdlPublish()) {
            // wsdl-publish is deep-copied, unlike the name above.
            instance.setWsdlPublish(getWsdlPublish().cloneWsdlPublishType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "service";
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
