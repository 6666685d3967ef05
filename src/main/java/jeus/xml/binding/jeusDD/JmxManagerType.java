package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * <p>Java class for jmx-managerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jmx-managerType", propOrder = {"htmlAdaptorPort", "mletUrl", "snmpAdaptor", "useHtmlAdaptor", "useRmiConnector"})
public class JmxManagerType implements Serializable, JeusBindingInterface {

    // Boxed types let null mean the element was absent, which is distinct from 0 or false. JAXB
    // accesses these fields directly.
    @XmlElement(name = "html-adaptor-port")
    protected Integer htmlAdaptorPort;
    @XmlElement(name = "mlet-url")
    protected List<String> mletUrl;
    @XmlElement(name = "snmp-adaptor")
    protected SnmpAdaptorType snmpAdaptor;
    @XmlElement(name = "use-html-adaptor")
    protected Boolean useHtmlAdaptor;
    @XmlElement(name = "use-rmi-connector")
    protected Boolean useRmiConnector;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getHtmlAdaptorPort() {
        return htmlAdaptorPort;
    }

    public void setHtmlAdaptorPort(Integer value) {
        this.htmlAdaptorPort = value;
    }

    // This is false only when the port is absent. A port of 0 still counts as set.
    public boolean isSetHtmlAdaptorPort() {
        return (this.htmlAdaptorPort != null);
    }

    /**
     * Gets the value of the mletUrl property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getMletUrl() {
        if (mletUrl == null) {
            mletUrl = new ArrayList<String>();
        }
        return this.mletUrl;
    }

    // Null and empty both count as unset.
    public boolean isSetMletUrl() {
        return ((this.mletUrl != null) && (!this.mletUrl.isEmpty()));
    }

    // Lists returned earlier are detached, and the next getter returns a new empty list.
    public void unsetMletUrl() {
        this.mletUrl = null;
    }

    public SnmpAdaptorType getSnmpAdaptor() {
        return snmpAdaptor;
    }

    public void setSnmpAdaptor(SnmpAdaptorType value) {
        this.snmpAdaptor = value;
    }

    public boolean isSetSnmpAdaptor() {
        return (this.snmpAdaptor != null);
    }

    public Boolean getUseHtmlAdaptor() {
        return useHtmlAdaptor;
    }

    public void setUseHtmlAdaptor(Boolean value) {
        this.useHtmlAdaptor = value;
    }

    public boolean isSetUseHtmlAdaptor() {
        return (this.useHtmlAdaptor != null);
    }

    public Boolean getUseRmiConnector() {
        return useRmiConnector;
    }

    public void setUseRmiConnector(Boolean value) {
        this.useRmiConnector = value;
    }

    public boolean isSetUseRmiConnector() {
        return (this.useRmiConnector != null);
    }

    // Only the SNMP adaptor has nested defaults. The port, flags and URLs are left as they are.
    public void fillDefault() throws JAXBException {
        if (isSetSnmpAdaptor()) {
            getSnmpAdaptor().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetSnmpAdaptor()) {
            getSnmpAdaptor().cleanDefault();
        }
    }

    public JmxManagerType cloneJmxManagerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JmxManagerType instance;
        try {
            // The runtime class needs an accessible no-arg constructor. Reflection errors are
            // rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmxManagerType();
    }

    public JmxManagerType cloneType(JmxManagerType instance) throws JAXBException {
        // This merges into the target map. Duplicate keys take this object's values, and the
        // values are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Integer and Boolean are immutable, so copying the reference gives an independent value.
        // Unset fields leave the target's values in place.
        if (isSetHtmlAdaptorPort()) {
            instance.setHtmlAdaptorPort(getHtmlAdaptorPort());
        }
        if (isSetMletUrl()) {
            // Strings are immutable, so copying references is enough. The URLs are appended after
            // any the target already holds.
            instance.getMletUrl().addAll(getMletUrl());
        }
        if (isSetSnmpAdaptor()) {
            // The adaptor is deep-copied, so changes to the clone's adaptor do not reach this
            // object.
            instance.setSnmpAdaptor(getSnmpAdaptor().cloneSnmpAdaptorType());
        }
        if (isSetUseHtmlAdaptor()) {
            instance.setUseHtmlAdaptor(getUseHtmlAdaptor());
        }
        if (isSetUseRmiConnector()) {
            instance.setUseRmiConnector(getUseRmiConnector());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored.
    public String getRootName(String dummy) {
        return "jmx-manager";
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
