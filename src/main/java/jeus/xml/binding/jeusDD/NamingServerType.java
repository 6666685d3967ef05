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
 * <p>Java class for naming-serverType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "naming-serverType", propOrder = {"pooling"})
public class NamingServerType implements Serializable, JeusBindingInterface {

    // With no @XmlElement annotation, the element name is the field name, pooling.
    protected ThreadPoolingType pooling;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public ThreadPoolingType getPooling() {
        return pooling;
    }

    public void setPooling(ThreadPoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    public void fillDefault() throws JAXBException {
        // Defaults are pushed down only when pooling is present. An absent pooling element stays
        // null and is not created here.
        if (isSetPooling()) {
            getPooling().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetPooling()) {
            getPooling().cleanDefault();
        }
    }

    public NamingServerType cloneNamingServerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        NamingServerType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneNamingServerType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Does not call super.clone, so the class needs no Cloneable. The checked JAXBException is
        // wrapped because this signature declares no exceptions.
        try {
            return cloneNamingServerType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public NamingServerType cloneType(NamingServerType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPooling()) {
            // Deep-copied, so the copy and this object never share a ThreadPoolingType.
            instance.setPooling(getPooling().cloneThreadPoolingType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is always the same.
    public String getRootName(String dummy) {
        return "naming-server";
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

    // equals and hashCode both go through the JeusBindingInterface helpers; change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
