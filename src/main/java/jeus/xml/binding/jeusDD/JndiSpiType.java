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
 * <p>Java class for jndi-spiType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jndi-spiType", propOrder = {"initialContextFactory", "mqVendor", "providerUrl"})
public class JndiSpiType implements Serializable, JeusBindingInterface {

    // Bound by field and written in propOrder: initial-context-factory, then mq-vendor, then
    // provider-url.
    @XmlElement(name = "initial-context-factory")
    protected String initialContextFactory;
    @XmlElement(name = "mq-vendor")
    protected JmsVendorType mqVendor;
    @XmlElement(name = "provider-url")
    protected String providerUrl;

    // Marks for defaults set by fillDefault; none are set here, so cleanDefault has nothing to
    // undo.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String value) {
        this.initialContextFactory = value;
    }

    public boolean isSetInitialContextFactory() {
        return (this.initialContextFactory != null);
    }

    public JmsVendorType getMqVendor() {
        return mqVendor;
    }

    public void setMqVendor(JmsVendorType value) {
        this.mqVendor = value;
    }

    public boolean isSetMqVendor() {
        return (this.mqVendor != null);
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public void setProviderUrl(String value) {
        this.providerUrl = value;
    }

    public boolean isSetProviderUrl() {
        return (this.providerUrl != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public JndiSpiType cloneJndiSpiType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JndiSpiType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJndiSpiType();
    }

    public JndiSpiType cloneType(JndiSpiType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only set fields are copied; a null field leaves the target's value as it was.
        if (isSetInitialContextFactory()) {
            instance.setInitialContextFactory(getInitialContextFactory());
        }
        // The same JmsVendorType reference goes to the copy; it is not cloned, so both objects
        // hold it.
        if (isSetMqVendor()) {
            instance.setMqVendor(getMqVendor());
        }
        if (isSetProviderUrl()) {
            instance.setProviderUrl(getProviderUrl());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument; always returns jndi-spi.
    public String getRootName(String dummy) {
        return "jndi-spi";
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

    // equals and hashCode use the same helper pair; keep them together so equal objects hash
    // alike.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
