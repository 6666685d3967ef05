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
 * <p>Java class for cm-persistence-optimizeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cm-persistence-optimizeType", propOrder = {"fetchSize", "initCaching", "subengineType"})
public class CmPersistenceOptimizeType implements Serializable, JeusBindingInterface {

    // Null means the element was absent. No range check is made here, so zero or a negative fetch
    // size passes through unchanged.
    @XmlElement(name = "fetch-size")
    protected Integer fetchSize;
    @XmlElement(name = "init-caching")
    protected Boolean initCaching;
    // This object is held, set and copied by reference, never cloned.
    @XmlElement(name = "subengine-type")
    protected SubengineTypeType subengineType;

    // No field here declares a default, so the fill and clean methods do nothing and this map only
    // travels with cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(Integer value) {
        this.fetchSize = value;
    }

    public boolean isSetFetchSize() {
        return (this.fetchSize != null);
    }

    public Boolean getInitCaching() {
        return initCaching;
    }

    public void setInitCaching(Boolean value) {
        this.initCaching = value;
    }

    public boolean isSetInitCaching() {
        return (this.initCaching != null);
    }

    public SubengineTypeType getSubengineType() {
        return subengineType;
    }

    public void setSubengineType(SubengineTypeType value) {
        this.subengineType = value;
    }

    public boolean isSetSubengineType() {
        return (this.subengineType != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // The runtime class needs an accessible no-arg constructor. A reflective failure is rethrown
    // unchecked.
    public CmPersistenceOptimizeType cloneCmPersistenceOptimizeType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        CmPersistenceOptimizeType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneCmPersistenceOptimizeType();
    }

    // Only non-null fields are written, and a null field here leaves the target's value untouched.
    // fetchSize and initCaching are immutable wrappers. subengineType ends up as the same object
    // in both copies.
    public CmPersistenceOptimizeType cloneType(CmPersistenceOptimizeType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFetchSize()) {
            instance.setFetchSize(getFetchSize());
        }
        if (isSetInitCaching()) {
            instance.setInitCaching(getInitCaching());
        }
        if (isSetSubengineType()) {
            instance.setSubengineType(getSubengineType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "cm-persistence-optimize";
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
