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
 * <p>Java class for trap-demonType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trap-demonType", propOrder = {"ipAddress", "port"})
public class TrapDemonType implements Serializable, JeusBindingInterface {

    // The address is kept as given. Nothing here checks its format or the port's range.
    @XmlElement(name = "ip-address")
    protected String ipAddress;
    // With no XmlElement the element name is the field name, port. Null means the element was
    // absent, and there is no default.
    protected Integer port;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    public boolean isSetIpAddress() {
        return (this.ipAddress != null);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    // Neither field has a default, so fill and clean do nothing and this class never writes
    // _defaultFillMap.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public TrapDemonType cloneTrapDemonType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        TrapDemonType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneTrapDemonType();
    }

    public TrapDemonType cloneType(TrapDemonType instance) throws JAXBException {
        // Both fields are immutable, so the copy shares them. An unset field stays null in the
        // copy.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetIpAddress()) {
            instance.setIpAddress(getIpAddress());
        }
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        // The copy keeps its own JeusBinding object and receives this one's data through
        // cloneType.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored because the root name is fixed.
    public String getRootName(String dummy) {
        return "trap-demon";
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
        // equals and hashCode must stay paired through JeusBindingInterface.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
