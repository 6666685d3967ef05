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
 * <p>Java class for old-poolingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "old-poolingType", propOrder = {"max", "min", "period", "step"})
public class OldPoolingType implements Serializable, JeusBindingInterface {

    // Each defaultValue here must match its getDefault method, since fillDefault fills from the
    // getters, not from the annotations.
    @XmlElement(defaultValue = "30")
    protected Integer max;
    @XmlElement(defaultValue = "2")
    protected Integer min;
    @XmlElement(defaultValue = "3600000")
    protected Long period;
    @XmlElement(defaultValue = "1")
    protected Integer step;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long value) {
        this.period = value;
    }

    public boolean isSetPeriod() {
        return (this.period != null);
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer value) {
        this.step = value;
    }

    public boolean isSetStep() {
        return (this.step != null);
    }

    // These values are what fillDefault writes and what cleanDefault later removes.
    public Integer getDefaultMax() {
        return Integer.valueOf(30);
    }

    public Integer getDefaultMin() {
        return Integer.valueOf(2);
    }

    public Long getDefaultPeriod() {
        return Long.valueOf(3600000L);
    }

    public Integer getDefaultStep() {
        return Integer.valueOf(1);
    }

    // Fills only null fields and records each one under its field name. Example: with max 50 and
    // the rest null, min becomes 2, period 3600000 and step 1, and "min", "period" and "step" are
    // recorded. max stays 50 and is not recorded. A second call finds every field set and changes
    // nothing.
    public void fillDefault() throws JAXBException {
        if (!isSetMax()) {
            setMax(getDefaultMax());
            _defaultFillMap.put("max", Boolean.TRUE);
        }
        if (!isSetMin()) {
            setMin(getDefaultMin());
            _defaultFillMap.put("min", Boolean.TRUE);
        }
        if (!isSetPeriod()) {
            setPeriod(getDefaultPeriod());
            _defaultFillMap.put("period", Boolean.TRUE);
        }
        if (!isSetStep()) {
            setStep(getDefaultStep());
            _defaultFillMap.put("step", Boolean.TRUE);
        }
    }

    // Undoes fillDefault using the same keys. Only the map entry decides, and the current value is
    // not compared with the default. So a recorded field is cleared even if it was set again after
    // filling.
    public void cleanDefault() {
        if ((_defaultFillMap.get("max") != null) && isSetMax()) {
            setMax(null);
            _defaultFillMap.remove("max");
        }
        if ((_defaultFillMap.get("min") != null) && isSetMin()) {
            setMin(null);
            _defaultFillMap.remove("min");
        }
        if ((_defaultFillMap.get("period") != null) && isSetPeriod()) {
            setPeriod(null);
            _defaultFillMap.remove("period");
        }
        if ((_defaultFillMap.get("step") != null) && isSetStep()) {
            setStep(null);
            _defaultFillMap.remove("step");
        }
    }

    public OldPoolingType cloneOldPoolingType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        OldPoolingType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneOldPoolingType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        try {
            return cloneOldPoolingType();
        } catch (JAXBException e) {
            // clone cannot declare JAXBException, so the exception is wrapped in an unchecked one.
            throw new RuntimeException(e);
        }
    }

    public OldPoolingType cloneType(OldPoolingType instance) throws JAXBException {
        // Copying the record first lets cleanDefault on the copy strip the same filled values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetMax()) {
            // Integer and Long are immutable, so original and copy can share the boxed values.
            instance.setMax(getMax());
        }
        if (isSetMin()) {
            instance.setMin(getMin());
        }
        if (isSetPeriod()) {
            instance.setPeriod(getPeriod());
        }
        if (isSetStep()) {
            instance.setStep(getStep());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "old-pooling";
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
