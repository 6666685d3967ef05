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
 * <p>Java class for passivation-triggerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "passivation-triggerType", propOrder = {"timeout"})
public class PassivationTriggerType implements Serializable, JeusBindingInterface {

    // Stays null until fillDefault sets it to getDefaultTimeout.
    protected Long timeout;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long value) {
        this.timeout = value;
    }

    public boolean isSetTimeout() {
        return (this.timeout != null);
    }

    // Returns a primitive, which setTimeout receives autoboxed to Long.
    public long getDefaultTimeout() {
        return -1L;
    }

    public void fillDefault() throws JAXBException {
        if (!isSetTimeout()) {
            setTimeout(getDefaultTimeout());
            // This key must match the one cleanDefault removes.
            _defaultFillMap.put("timeout", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // remove drops the entry even when timeout is already null, so the record never outlives
        // one cleanDefault call. The field is cleared only when it was recorded as filled.
        // Example: after fillDefault on an unset trigger, timeout is -1 and recorded, and this
        // sets it back to null. An explicit timeout is never recorded, so it survives.
        if ((_defaultFillMap.remove("timeout") != null) && isSetTimeout())
            setTimeout(null);
    }

    public PassivationTriggerType clonePassivationTriggerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PassivationTriggerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePassivationTriggerType();
    }

    public PassivationTriggerType cloneType(PassivationTriggerType instance) throws JAXBException {
        // The record is copied so that cleanDefault on the copy undoes the same fill.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetTimeout()) {
            instance.setTimeout(getTimeout());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "passivation-trigger";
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
