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
 * <p>Java class for activation-config-propertyType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activation-config-propertyType", propOrder = {"activationConfigPropertyName", "activationConfigPropertyValue"})
public class ActivationConfigPropertyType implements Serializable, JeusBindingInterface {

    // The name and the value are plain strings, null when their element is absent; nothing is
    // trimmed or checked here.
    @XmlElement(name = "activation-config-property-name")
    protected String activationConfigPropertyName;
    @XmlElement(name = "activation-config-property-value")
    protected String activationConfigPropertyValue;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getActivationConfigPropertyName() {
        return activationConfigPropertyName;
    }

    public void setActivationConfigPropertyName(String value) {
        this.activationConfigPropertyName = value;
    }

    public boolean isSetActivationConfigPropertyName() {
        return (this.activationConfigPropertyName != null);
    }

    public String getActivationConfigPropertyValue() {
        return activationConfigPropertyValue;
    }

    public void setActivationConfigPropertyValue(String value) {
        this.activationConfigPropertyValue = value;
    }

    public boolean isSetActivationConfigPropertyValue() {
        return (this.activationConfigPropertyValue != null);
    }

    // Empty because neither field has a default, so there is nothing to fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public ActivationConfigPropertyType cloneActivationConfigPropertyType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ActivationConfigPropertyType instance;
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
        return cloneActivationConfigPropertyType();
    }

    // Strings are immutable, so sharing them keeps the copy independent. Fields unset on this
    // object leave the target's values as they were.
    public ActivationConfigPropertyType cloneType(ActivationConfigPropertyType instance) throws JAXBException {
        // Entries are added to the target's existing map and shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetActivationConfigPropertyName()) {
            instance.setActivationConfigPropertyName(getActivationConfigPropertyName());
        }
        if (isSetActivationConfigPropertyValue()) {
            instance.setActivationConfigPropertyValue(getActivationConfigPropertyValue());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is ignored; the name is always activation-config-property.
    public String getRootName(String dummy) {
        return "activation-config-property";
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

    // equals and hashCode must stay paired so that instances behave correctly in hash-based
    // collections.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
