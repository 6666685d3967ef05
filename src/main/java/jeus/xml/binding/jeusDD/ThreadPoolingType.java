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
 * <p>Java class for thread-poolingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "thread-poolingType", propOrder = {"dedicated", "shared"})
public class ThreadPoolingType implements Serializable, JeusBindingInterface {

    protected DedicatedPoolType dedicated;
    protected SharedPoolType shared;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public DedicatedPoolType getDedicated() {
        return dedicated;
    }

    public void setDedicated(DedicatedPoolType value) {
        this.dedicated = value;
    }

    public boolean isSetDedicated() {
        return (this.dedicated != null);
    }

    public SharedPoolType getShared() {
        return shared;
    }

    public void setShared(SharedPoolType value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    // Only pools that are present are defaulted. An absent dedicated or shared pool stays null and
    // is not created with defaults.
    public void fillDefault() throws JAXBException {
        if (isSetDedicated()) {
            getDedicated().fillDefault();
        }
        if (isSetShared()) {
            getShared().fillDefault();
        }
    }

    // Mirrors fillDefault. Each present pool removes the defaults it filled itself, and this type
    // holds no marks of its own.
    public void cleanDefault() {
        if (isSetDedicated()) {
            getDedicated().cleanDefault();
        }
        if (isSetShared()) {
            getShared().cleanDefault();
        }
    }

    public ThreadPoolingType cloneThreadPoolingType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ThreadPoolingType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneThreadPoolingType();
    }

    // Each pool is given a cloned object rather than the original reference. An unset pool leaves
    // the target's field as it is.
    public ThreadPoolingType cloneType(ThreadPoolingType instance) throws JAXBException {
        // This class never writes marks itself. The copy keeps whatever the map holds so that both
        // instances stay alike.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDedicated()) {
            instance.setDedicated(getDedicated().cloneDedicatedPoolType());
        }
        if (isSetShared()) {
            instance.setShared(getShared().cloneSharedPoolType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "thread-pooling";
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
