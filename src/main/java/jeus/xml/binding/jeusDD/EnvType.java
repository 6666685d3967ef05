package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for envType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "envType", propOrder = {"name", "type", "value"})
public class EnvType implements Serializable, JeusBindingInterface {

    protected String name;
    protected String type;
    protected String value;

    // Stays empty for this type, because fillDefault sets nothing. It is still copied into clones
    // so the shape matches the other binding types.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // A field counts as unset only when it is null. An empty string counts as set and is copied on
    // clone.
    public boolean isSetName() {
        return (this.name != null);
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }

    // None of name, type or value has a default, and there are no nested binding types, so there
    // is nothing to fill.
    public void fillDefault() throws JAXBException {
    }

    // Nothing is filled, so there is nothing to clear.
    public void cleanDefault() {
    }

    public EnvType cloneEnvType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        EnvType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneEnvType();
    }

    // Strings are immutable, so copying the reference gives an independent copy. Fields that are
    // unset here are left as they are in the instance.
    public EnvType cloneType(EnvType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetType()) {
            instance.setType(getType());
        }
        if (isSetValue()) {
            instance.setValue(getValue());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "env".
    public String getRootName(String dummy) {
        return "env";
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
