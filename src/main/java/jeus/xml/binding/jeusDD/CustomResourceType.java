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
 * <p>Java class for custom-resourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "custom-resourceType", propOrder = {"customResourceProperty", "exportName", "factoryClassName", "resourceClassName"})
public class CustomResourceType implements Serializable, JeusBindingInterface {

    // Both null and an empty list count as unset in isSetCustomResourceProperty.
    @XmlElement(name = "custom-resource-property")
    protected List<CustomResourcePropertyType> customResourceProperty;
    @XmlElement(name = "export-name")
    protected String exportName;
    @XmlElement(name = "factory-class-name")
    protected String factoryClassName;
    @XmlElement(name = "resource-class-name")
    protected String resourceClassName;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the customResourceProperty property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<CustomResourcePropertyType> getCustomResourceProperty() {
        if (customResourceProperty == null) {
            customResourceProperty = new ArrayList<CustomResourcePropertyType>();
        }
        return this.customResourceProperty;
    }

    public boolean isSetCustomResourceProperty() {
        return ((this.customResourceProperty != null) && (!this.customResourceProperty.isEmpty()));
    }

    public void unsetCustomResourceProperty() {
        this.customResourceProperty = null;
    }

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

    public String getResourceClassName() {
        return resourceClassName;
    }

    public void setResourceClassName(String value) {
        this.resourceClassName = value;
    }

    public boolean isSetResourceClassName() {
        return (this.resourceClassName != null);
    }

    // The isSet guard stops getCustomResourceProperty from creating an empty list on an object
    // that had none. Items are defaulted in list order.
    public void fillDefault() throws JAXBException {
        if (isSetCustomResourceProperty()) {
            for (CustomResourcePropertyType item : getCustomResourceProperty()) {
                item.fillDefault();
            }
        }
    }

    // Uses the same guard as fillDefault, so cleaning never creates the list either.
    public void cleanDefault() {
        if (isSetCustomResourceProperty()) {
            for (CustomResourcePropertyType item : getCustomResourceProperty()) {
                item.cleanDefault();
            }
        }
    }

    // Needs a no-argument constructor on the runtime class. A reflective failure is rethrown as an
    // unchecked RuntimeException.
    public CustomResourceType cloneCustomResourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        CustomResourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneCustomResourceType();
    }

    // Only fields set here overwrite the target. Property items are appended to whatever the
    // target's list already holds rather than replacing it.
    public CustomResourceType cloneType(CustomResourceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCustomResourceProperty()) {
            // Fetching the target list creates it if null. This happens only inside the isSet
            // check, so an empty source leaves the target's field untouched.
            List<CustomResourcePropertyType> dest = instance.getCustomResourceProperty();
            for (CustomResourcePropertyType item : getCustomResourceProperty()) {
                // Each entry is what the item's own clone method returns, added in source order,
                // rather than this object's item.
                dest.add(item.cloneCustomResourcePropertyType());
            }
        }
        // Strings are immutable, so the three name fields share references with the source.
        if (isSetExportName()) {
            instance.setExportName(getExportName());
        }
        if (isSetFactoryClassName()) {
            instance.setFactoryClassName(getFactoryClassName());
        }
        if (isSetResourceClassName()) {
            instance.setResourceClassName(getResourceClassName());
        }
        // Runs last, copying from this object's binding into the copy's binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the result is always "custom-resource".
    public String getRootName(String dummy) {
        return "custom-resource";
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
