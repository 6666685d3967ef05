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
 * <p>Java class for async-serviceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "async-serviceType", propOrder = {"accessTimeout", "threadMax", "threadMin"})
public class AsyncServiceType implements Serializable, JeusBindingInterface {

    // Each of these is stored only when given. When one is absent, its getter supplies a default
    // rather than the field holding one.
    @XmlElement(name = "access-timeout")
    protected Integer accessTimeout;
    @XmlElement(name = "thread-max")
    protected Integer threadMax;
    @XmlElement(name = "thread-min")
    protected Integer threadMin;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the accessTimeout property, or its default when it is not set.
     */
    public Integer getAccessTimeout() {
        // isSet still reports false here. Only the getter returns the default.
        if (accessTimeout == null) {
            return 300000;
        }
        return accessTimeout;
    }

    // The value is stored as given, with no range check. Passing null makes the getter return the
    // default again.
    public void setAccessTimeout(Integer value) {
        this.accessTimeout = value;
    }

    public boolean isSetAccessTimeout() {
        return (this.accessTimeout != null);
    }

    /**
     * Gets the value of the threadMax property, or its default when it is not set.
     */
    public Integer getThreadMax() {
        if (threadMax == null) {
            // This default is used only while threadMax is unset. The default threadMin is 0.
            return 30;
        }
        return threadMax;
    }

    public void setThreadMax(Integer value) {
        this.threadMax = value;
    }

    public boolean isSetThreadMax() {
        return (this.threadMax != null);
    }

    /**
     * Gets the value of the threadMin property, or its default when it is not set.
     */
    public Integer getThreadMin() {
        if (threadMin == null) {
            return 0;
        }
        return threadMin;
    }

    public void setThreadMin(Integer value) {
        this.threadMin = value;
    }

    public boolean isSetThreadMin() {
        return (this.threadMin != null);
    }

    // Nothing is filled, because the defaults live in the getters and are never stored.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public AsyncServiceType cloneAsyncServiceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        AsyncServiceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneAsyncServiceType();
    }

    // The isSet checks keep defaults out of the copy. Copying the getter results without them
    // would turn an unset 300000 into an explicit value, and isSet would then be true on the copy
    // only.
    public AsyncServiceType cloneType(AsyncServiceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAccessTimeout()) {
            instance.setAccessTimeout(getAccessTimeout());
        }
        if (isSetThreadMax()) {
            instance.setThreadMax(getThreadMax());
        }
        if (isSetThreadMin()) {
            instance.setThreadMin(getThreadMin());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "async-service";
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
