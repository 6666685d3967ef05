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
 * <p>Java class for activation-configType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activation-configType", propOrder = {"activationConfigProperty"})
public class ActivationConfigType implements Serializable, JeusBindingInterface {

    // Holds one entry per activation-config-property element, in document order. It is null until
    // first use and again after unset.
    @XmlElement(name = "activation-config-property")
    protected List<ActivationConfigPropertyType> activationConfigProperty;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the activationConfigProperty property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ActivationConfigPropertyType> getActivationConfigProperty() {
        if (activationConfigProperty == null) {
            activationConfigProperty = new ArrayList<ActivationConfigPropertyType>();
        }
        return this.activationConfigProperty;
    }

    // An empty list counts as unset, the same as null; clearing the list therefore unsets the
    // property.
    public boolean isSetActivationConfigProperty() {
        return ((this.activationConfigProperty != null) && (!this.activationConfigProperty.isEmpty()));
    }

    // Drops the list itself. A list obtained earlier stays usable by the caller but no longer
    // belongs to this object.
    public void unsetActivationConfigProperty() {
        this.activationConfigProperty = null;
    }

    // Visits each property in list order; a missing or empty list does nothing.
    public void fillDefault() throws JAXBException {
        if (isSetActivationConfigProperty()) {
            for (ActivationConfigPropertyType item : getActivationConfigProperty()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetActivationConfigProperty()) {
            for (ActivationConfigPropertyType item : getActivationConfigProperty()) {
                item.cleanDefault();
            }
        }
    }

    public ActivationConfigType cloneActivationConfigType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ActivationConfigType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneActivationConfigType();
    }

    // Each entry is deep-copied and appended to the target's list, so a target that already holds
    // entries ends up with both sets.
    public ActivationConfigType cloneType(ActivationConfigType instance) throws JAXBException {
        // Entries are added to the target's existing map and shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActivationConfigProperty()) {
            List<ActivationConfigPropertyType> dest = instance.getActivationConfigProperty();
            for (ActivationConfigPropertyType item : getActivationConfigProperty()) {
                dest.add(item.cloneActivationConfigPropertyType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is ignored; the name is always activation-config.
    public String getRootName(String dummy) {
        return "activation-config";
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
