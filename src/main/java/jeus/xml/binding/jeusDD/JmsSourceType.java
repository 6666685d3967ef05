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
 * <p>Java class for jms-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-sourceType", propOrder = {"exportName", "factoryClassName", "property", "queue", "queueManager", "resourceType", "topic", "vendor"})
public class JmsSourceType implements Serializable, JeusBindingInterface {

    // JAXB uses these fields directly. Each element missing from the XML leaves its field null,
    // and the property list stays null until getProperty creates it.
    @XmlElement(name = "export-name")
    protected String exportName;
    @XmlElement(name = "factory-class-name")
    protected String factoryClassName;
    protected List<PropertyType> property;
    protected String queue;
    @XmlElement(name = "queue-manager")
    protected String queueManager;
    // The value is stored as the enum, so only the listed literals map to a constant.
    @XmlElement(name = "resource-type")
    protected JmsResourceTypeType resourceType;
    protected String topic;
    protected JmsVendorType vendor;

    // This map is not marshalled. Cloning copies its entries into the target's map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getFactoryClassName() {
        return factoryClassName;
    }

    public void setFactoryClassName(String value) {
        this.factoryClassName = value;
    }

    public boolean isSetFactoryClassName() {
        return (this.factoryClassName != null);
    }

    /**
     * Gets the value of the property property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<PropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Lists returned earlier are detached, and the next getProperty call starts a new one.
    public void unsetProperty() {
        this.property = null;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String value) {
        this.queue = value;
    }

    public boolean isSetQueue() {
        return (this.queue != null);
    }

    public String getQueueManager() {
        return queueManager;
    }

    public void setQueueManager(String value) {
        this.queueManager = value;
    }

    public boolean isSetQueueManager() {
        return (this.queueManager != null);
    }

    public JmsResourceTypeType getResourceType() {
        return resourceType;
    }

    public void setResourceType(JmsResourceTypeType value) {
        this.resourceType = value;
    }

    public boolean isSetResourceType() {
        return (this.resourceType != null);
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String value) {
        this.topic = value;
    }

    public boolean isSetTopic() {
        return (this.topic != null);
    }

    public JmsVendorType getVendor() {
        return vendor;
    }

    public void setVendor(JmsVendorType value) {
        this.vendor = value;
    }

    public boolean isSetVendor() {
        return (this.vendor != null);
    }

    // Only the property list holds nested elements. The string and enum fields have no defaults to
    // fill here.
    public void fillDefault() throws JAXBException {
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetProperty()) {
            for (PropertyType item : getProperty()) {
                item.cleanDefault();
            }
        }
    }

    public JmsSourceType cloneJmsSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JmsSourceType instance;
        try {
            // The runtime class needs an accessible no-arg constructor. Reflection errors are
            // rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsSourceType();
    }

    public JmsSourceType cloneType(JmsSourceType instance) throws JAXBException {
        // This merges: target entries remain, duplicate keys take this object's values, and the
        // values are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Strings and enum constants are immutable, so copying references gives an independent
        // copy. Fields that are unset here leave the target's current values untouched.
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetFactoryClassName()) {
            instance.setFactoryClassName(getFactoryClassName());
        }
        if (isSetProperty()) {
            // Properties are appended after any the target already has, and each one is
            // deep-copied.
            List<PropertyType> dest = instance.getProperty();
            for (PropertyType item : getProperty()) {
                dest.add(item.clonePropertyType());
            }
        }
        if (isSetQueue()) {
            instance.setQueue(getQueue());
        }
        if (isSetQueueManager()) {
            instance.setQueueManager(getQueueManager());
        }
        if (isSetResourceType()) {
            instance.setResourceType(getResourceType());
        }
        if (isSetTopic()) {
            instance.setTopic(getTopic());
        }
        if (isSetVendor()) {
            instance.setVendor(getVendor());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is not used.
    public String getRootName(String dummy) {
        return "jms-source";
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

    // equals and hashCode are delegated together so that equal objects have equal hashes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
