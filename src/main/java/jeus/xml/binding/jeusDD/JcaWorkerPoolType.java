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
 * <p>Java class for jca-worker-poolType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jca-worker-poolType", propOrder = {"keepAliveTime", "max", "min", "queueSize", "shutdownTimeout"})
public class JcaWorkerPoolType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "keep-alive-time")
    protected Long keepAliveTime;
    protected Integer max;
    protected Integer min;
    @XmlElement(name = "queue-size")
    protected Integer queueSize;
    @XmlElement(name = "shutdown-timeout")
    protected Long shutdownTimeout;

    // Keys are the XML element names, not the field names, of the fields that fillDefault filled
    // in. cleanDefault clears only these, so values read from the document survive a fill and
    // clean round trip.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Long getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(Long value) {
        this.keepAliveTime = value;
    }

    public boolean isSetKeepAliveTime() {
        return (this.keepAliveTime != null);
    }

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

    public Integer getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(Integer value) {
        this.queueSize = value;
    }

    public boolean isSetQueueSize() {
        return (this.queueSize != null);
    }

    public Long getShutdownTimeout() {
        return shutdownTimeout;
    }

    public void setShutdownTimeout(Long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout != null);
    }

    /**
     * The defaults of a work manager whose resource adapter sets none: those of a worker pool
     * (WorkerPoolType).
     */
    public void fillDefault() throws JAXBException {
        // Only null fields are filled. A value already present is kept and not recorded, even when
        // it equals the default.
        if (!isSetKeepAliveTime()) {
            setKeepAliveTime(Long.valueOf(60000L));
            _defaultFillMap.put("keep-alive-time", Boolean.TRUE);
        }
        if (!isSetMax()) {
            setMax(Integer.valueOf(5));
            _defaultFillMap.put("max", Boolean.TRUE);
        }
        if (!isSetMin()) {
            setMin(Integer.valueOf(0));
            _defaultFillMap.put("min", Boolean.TRUE);
        }
        if (!isSetQueueSize()) {
            setQueueSize(Integer.valueOf(4096));
            _defaultFillMap.put("queue-size", Boolean.TRUE);
        }
        if (!isSetShutdownTimeout()) {
            // These defaults are literals here, with no defaultValue on the annotations and no
            // getDefault methods, so this is the one place to change them.
            setShutdownTimeout(Long.valueOf(-1L));
            _defaultFillMap.put("shutdown-timeout", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // Setters never touch the map, so a filled field that later gets a new value through its
        // setter is still cleared here.
        if ((_defaultFillMap.get("keep-alive-time") != null) && isSetKeepAliveTime()) {
            setKeepAliveTime(null);
            _defaultFillMap.remove("keep-alive-time");
        }
        if ((_defaultFillMap.get("max") != null) && isSetMax()) {
            setMax(null);
            _defaultFillMap.remove("max");
        }
        if ((_defaultFillMap.get("min") != null) && isSetMin()) {
            setMin(null);
            _defaultFillMap.remove("min");
        }
        if ((_defaultFillMap.get("queue-size") != null) && isSetQueueSize()) {
            setQueueSize(null);
            _defaultFillMap.remove("queue-size");
        }
        if ((_defaultFillMap.get("shutdown-timeout") != null) && isSetShutdownTimeout()) {
            setShutdownTimeout(null);
            _defaultFillMap.remove("shutdown-timeout");
        }
    }

    public JcaWorkerPoolType cloneJcaWorkerPoolType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JcaWorkerPoolType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here, with the
            // reflective cause wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJcaWorkerPoolType();
    }

    public JcaWorkerPoolType cloneType(JcaWorkerPoolType instance) throws JAXBException {
        // The fill record is copied so the clone can clean the same defaults. Fields unset here
        // leave the target's own values in place.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetKeepAliveTime()) {
            // Long and Integer are immutable, so sharing the reference copies the value.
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
        if (isSetShutdownTimeout()) {
            instance.setShutdownTimeout(getShutdownTimeout());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "jca-worker-pool";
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
        // equals and hashCode go through the same helper pair. Change both together, or hashed
        // collections will disagree with equals.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
