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
 * <p>Java class for wait-free-connectionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wait-free-connectionType", propOrder = {"enableWait", "waitTime"})
public class WaitFreeConnectionType implements Serializable, JeusBindingInterface {

    // This defaultValue and getDefaultEnableWait must agree. fillDefault uses the method, not the
    // annotation.
    @XmlElement(name = "enable-wait", defaultValue = "false")
    protected Boolean enableWait;
    // Must stay equal to getDefaultWaitTime, which returns 10000.
    @XmlElement(name = "wait-time", defaultValue = "10000")
    protected Long waitTime;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getEnableWait() {
        return enableWait;
    }

    public void setEnableWait(Boolean value) {
        this.enableWait = value;
    }

    public boolean isSetEnableWait() {
        return (this.enableWait != null);
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long value) {
        this.waitTime = value;
    }

    public boolean isSetWaitTime() {
        return (this.waitTime != null);
    }

    public Boolean getDefaultEnableWait() {
        return Boolean.valueOf(false);
    }

    public Long getDefaultWaitTime() {
        return Long.valueOf(10000L);
    }

    // Only absent values are filled. Each filled key is recorded, so cleanDefault can tell a
    // filled value from one given in the XML.
    public void fillDefault() throws JAXBException {
        if (!isSetEnableWait()) {
            setEnableWait(getDefaultEnableWait());
            _defaultFillMap.put("enable-wait", Boolean.TRUE);
        }
        if (!isSetWaitTime()) {
            setWaitTime(getDefaultWaitTime());
            _defaultFillMap.put("wait-time", Boolean.TRUE);
        }
    }

    public void cleanDefault() {
        // Clears only keys that fillDefault recorded, so a value read from the XML stays. The key
        // is then removed, so a second call does nothing.
        if ((_defaultFillMap.get("enable-wait") != null) && isSetEnableWait()) {
            setEnableWait(null);
            _defaultFillMap.remove("enable-wait");
        }
        if ((_defaultFillMap.get("wait-time") != null) && isSetWaitTime()) {
            setWaitTime(null);
            _defaultFillMap.remove("wait-time");
        }
    }

    public WaitFreeConnectionType cloneWaitFreeConnectionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        WaitFreeConnectionType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneWaitFreeConnectionType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // JAXBException is checked and clone declares none, so it is wrapped unchecked.
        try {
            return cloneWaitFreeConnectionType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public WaitFreeConnectionType cloneType(WaitFreeConnectionType instance) throws JAXBException {
        // The record is copied as well, so cleanDefault on the copy strips the same filled
        // defaults.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEnableWait()) {
            instance.setEnableWait(getEnableWait());
        }
        if (isSetWaitTime()) {
            instance.setWaitTime(getWaitTime());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "wait-free-connection";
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
