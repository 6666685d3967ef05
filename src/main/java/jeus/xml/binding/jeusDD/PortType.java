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
 * <p>Java class for portType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portType", propOrder = {"ejbEndpointUrl", "portComponentName", "tieClass"})
public class PortType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "ejb-endpoint-url")
    protected String ejbEndpointUrl;
    @XmlElement(name = "port-component-name")
    protected String portComponentName;
    @XmlElement(name = "tie-class")
    protected String tieClass;

    // Copied into every clone with putAll, so a clone gets the same entries, not copies of them.
    // It is transient and never written to XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getEjbEndpointUrl() {
        return ejbEndpointUrl;
    }

    public void setEjbEndpointUrl(String value) {
        this.ejbEndpointUrl = value;
    }

    // Set means non-null, so an empty string counts as set and is copied by cloneType.
    public boolean isSetEjbEndpointUrl() {
        return (this.ejbEndpointUrl != null);
    }

    public String getPortComponentName() {
        return portComponentName;
    }

    public void setPortComponentName(String value) {
        this.portComponentName = value;
    }

    public boolean isSetPortComponentName() {
        return (this.portComponentName != null);
    }

    public String getTieClass() {
        return tieClass;
    }

    public void setTieClass(String value) {
        this.tieClass = value;
    }

    public boolean isSetTieClass() {
        return (this.tieClass != null);
    }

    // Nothing to fill: all three fields are plain strings with no nested types to recurse into.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public PortType clonePortType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        PortType instance;
        try {
            // Needs a no-argument constructor reachable by reflection on the runtime class, so a
            // subclass without one fails here.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the method only has to declare
            // JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return clonePortType();
    }

    // Copies this object's set fields into the given instance. Fields unset here leave the
    // target's values as they are, so pass a fresh instance for an exact copy.
    public PortType cloneType(PortType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEjbEndpointUrl()) {
            instance.setEjbEndpointUrl(getEjbEndpointUrl());
        }
        if (isSetPortComponentName()) {
            instance.setPortComponentName(getPortComponentName());
        }
        if (isSetTieClass()) {
            instance.setTieClass(getTieClass());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored and the root name is always port.
        return "port";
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
        // Equality and hash both go through the shared value helpers. Keep them paired so that
        // equal objects hash alike.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
