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
 * <p>Java class for invoke-httpType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "invoke-httpType", propOrder = {"httpPort", "url"})
public class InvokeHttpType implements Serializable, JeusBindingInterface {

    // Null means the element is absent, and isSetHttpPort tests exactly that.
    @XmlElement(name = "http-port")
    protected Integer httpPort;
    protected String url;

    // Not marshalled to XML; cloneType carries its entries over to the copy.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(Integer value) {
        this.httpPort = value;
    }

    public boolean isSetHttpPort() {
        return (this.httpPort != null);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public boolean isSetUrl() {
        return (this.url != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public InvokeHttpType cloneInvokeHttpType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        InvokeHttpType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // comes out as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneInvokeHttpType();
    }

    public InvokeHttpType cloneType(InvokeHttpType instance) throws JAXBException {
        // Only the entries are copied into the target's own map; the keys and values themselves
        // are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Only set fields are written, so a field unset here leaves whatever the target already
        // holds.
        if (isSetHttpPort()) {
            instance.setHttpPort(getHttpPort());
        }
        if (isSetUrl()) {
            instance.setUrl(getUrl());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "invoke-http";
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
