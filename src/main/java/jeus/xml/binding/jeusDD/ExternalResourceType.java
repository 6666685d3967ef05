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
 * <p>Java class for external-resourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "external-resourceType", propOrder = {"className", "name", "property"})
public class ExternalResourceType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "class-name")
    protected String className;
    protected String name;
    protected List<PropertyType> property;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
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

    /**
     * Gets the value of the property property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<PropertyType> getProperty() {
        // Calling the getter on an unset object creates an empty list, but isSetProperty still
        // reports false until an item is added.
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // Both null and empty count as unset, so an empty list is skipped by fillDefault, cleanDefault
    // and clone.
    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Drops the list itself. Lists returned earlier by getProperty keep their items but are no
    // longer attached to this object.
    public void unsetProperty() {
        this.property = null;
    }

    // Checking isSetProperty first avoids creating a list just to iterate over nothing.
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

    public ExternalResourceType cloneExternalResourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ExternalResourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneExternalResourceType();
    }

    // Each PropertyType is deep-copied and appended to the instance's list. Items the instance
    // already holds are kept, not replaced.
    public ExternalResourceType cloneType(ExternalResourceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetClassName()) {
            instance.setClassName(getClassName());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        // The getter runs only when this object has items, so an unset list stays null in the
        // copy.
        if (isSetProperty()) {
            List<PropertyType> dest = instance.getProperty();
            for (PropertyType item : getProperty()) {
                dest.add(item.clonePropertyType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "external-resource".
    public String getRootName(String dummy) {
        return "external-resource";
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
