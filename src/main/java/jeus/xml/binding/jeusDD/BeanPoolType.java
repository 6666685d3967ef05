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
 * <p>Java class for bean-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bean-poolType", propOrder = {"poolMax", "poolMin", "resizingPeriod"})
public class BeanPoolType implements Serializable, JeusBindingInterface {

    // Field names must match the propOrder entries, which fix the element order written to XML.
    @XmlElement(name = "pool-max")
    protected Integer poolMax;
    @XmlElement(name = "pool-min")
    protected Integer poolMin;
    @XmlElement(name = "resizing-period")
    protected Long resizingPeriod;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the poolMax property, or its default when it is not set.
     */
    public Integer getPoolMax() {
        // An unset value reads as 100, so a result of 100 does not show whether it was configured.
        // Use isSetPoolMax for that.
        if (poolMax == null) {
            return 100;
        }
        return poolMax;
    }

    public void setPoolMax(Integer value) {
        this.poolMax = value;
    }

    public boolean isSetPoolMax() {
        return (this.poolMax != null);
    }

    /**
     * Gets the value of the poolMin property, or its default when it is not set.
     */
    public Integer getPoolMin() {
        // An unset value reads as 0, the same as an explicit 0. Only isSetPoolMin tells them
        // apart.
        if (poolMin == null) {
            return 0;
        }
        return poolMin;
    }

    public void setPoolMin(Integer value) {
        this.poolMin = value;
    }

    public boolean isSetPoolMin() {
        return (this.poolMin != null);
    }

    /**
     * Gets the value of the resizingPeriod property, or its default when it is not set.
     */
    public Long getResizingPeriod() {
        // An unset value reads as 1800000L. The field itself stays null until a value is set
        // explicitly.
        if (resizingPeriod == null) {
            return 1800000L;
        }
        return resizingPeriod;
    }

    public void setResizingPeriod(Long value) {
        this.resizingPeriod = value;
    }

    public boolean isSetResizingPeriod() {
        return (this.resizingPeriod != null);
    }

    // Defaults come from the getters and are never written into fields, so there is nothing to
    // fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public BeanPoolType cloneBeanPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        BeanPoolType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here unchecked, not
            // as a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneBeanPoolType();
    }

    // Each copy is guarded by isSet, so the getters return stored values here and never the
    // defaults. An unset property stays null in the copy instead of being fixed at its default.
    public BeanPoolType cloneType(BeanPoolType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPoolMax()) {
            instance.setPoolMax(getPoolMax());
        }
        if (isSetPoolMin()) {
            instance.setPoolMin(getPoolMin());
        }
        if (isSetResizingPeriod()) {
            instance.setResizingPeriod(getResizingPeriod());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "bean-pool";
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
