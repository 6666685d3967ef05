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
 * <p>Java class for dedicated-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dedicated-poolType", propOrder = {"keepAliveTime", "max", "min", "queueSize", "stuckThreadHandling"})
public class DedicatedPoolType implements Serializable, JeusBindingInterface {

    // A null field means the element was absent; keepAliveTime, max and min fall back in their
    // getters, while queueSize does not.
    @XmlElement(name = "keep-alive-time")
    protected Long keepAliveTime;
    protected Integer max;
    protected Integer min;
    @XmlElement(name = "queue-size", defaultValue = "4096")
    protected Integer queueSize;
    @XmlElement(name = "stuck-thread-handling")
    protected StuckThreadHandlingType stuckThreadHandling;

    // Element names whose values fillDefault supplied, so cleanDefault can remove those and leave
    // values read from XML alone.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the keepAliveTime property, or its default when it is not set.
     */
    public Long getKeepAliveTime() {
        // An unset value reads as 60000 but nothing is stored, so isSetKeepAliveTime stays false.
        if (keepAliveTime == null) {
            return 60000L;
        }
        return keepAliveTime;
    }

    public void setKeepAliveTime(Long value) {
        this.keepAliveTime = value;
    }

    public boolean isSetKeepAliveTime() {
        return (this.keepAliveTime != null);
    }

    /**
     * Gets the value of the max property, or its default when it is not set.
     */
    public Integer getMax() {
        // An unset max reads as 5 and an unset min as 0; neither getter stores its default.
        if (max == null) {
            return 5;
        }
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max != null);
    }

    /**
     * Gets the value of the min property, or its default when it is not set.
     */
    public Integer getMin() {
        if (min == null) {
            return 0;
        }
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public boolean isSetMin() {
        return (this.min != null);
    }

    public Integer getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(Integer value) {
        this.queueSize = value;
    }

    public boolean isSetQueueSize() {
        return (this.queueSize != null);
    }

    public StuckThreadHandlingType getStuckThreadHandling() {
        return stuckThreadHandling;
    }

    public void setStuckThreadHandling(StuckThreadHandlingType value) {
        this.stuckThreadHandling = value;
    }

    public boolean isSetStuckThreadHandling() {
        return (this.stuckThreadHandling != null);
    }

    public Integer getDefaultQueueSize() {
        return Integer.valueOf(4096);
    }

    // Only queue-size is written as a default here: set to 4096 and recorded in _defaultFillMap.
    // The stuck-thread-handling child fills its own.
    public void fillDefault() throws JAXBException {
        if (!isSetQueueSize()) {
            setQueueSize(getDefaultQueueSize());
            _defaultFillMap.put("queue-size", Boolean.TRUE);
        }
        if (isSetStuckThreadHandling()) {
            getStuckThreadHandling().fillDefault();
        }
    }

    public void cleanDefault() {
        // Clears queue-size only when fillDefault recorded it, so a queue-size given in XML
        // survives.
        if ((_defaultFillMap.get("queue-size") != null) && isSetQueueSize()) {
            setQueueSize(null);
            _defaultFillMap.remove("queue-size");
        }
        if (isSetStuckThreadHandling()) {
            getStuckThreadHandling().cleanDefault();
        }
    }

    public DedicatedPoolType cloneDedicatedPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DedicatedPoolType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // surfaces as an unchecked RuntimeException, not JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDedicatedPoolType();
    }

    public DedicatedPoolType cloneType(DedicatedPoolType instance) throws JAXBException {
        // Copying the fill markers lets cleanDefault on the copy undo the same filled defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Guarded by isSet so getter fallbacks such as 60000 are not stored into the copy as
        // explicit values.
        if (isSetKeepAliveTime()) {
            instance.setKeepAliveTime(getKeepAliveTime());
        }
        if (isSetMax()) {
            instance.setMax(getMax());
        }
        if (isSetMin()) {
            instance.setMin(getMin());
        }
        if (isSetQueueSize()) {
            instance.setQueueSize(getQueueSize());
        }
        if (isSetStuckThreadHandling()) {
            // The child is copied through its own clone method rather than by sharing the
            // reference; Long and Integer values above are immutable and can be shared.
            instance.setStuckThreadHandling(getStuckThreadHandling().cloneStuckThreadHandlingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "dedicated-pool";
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
