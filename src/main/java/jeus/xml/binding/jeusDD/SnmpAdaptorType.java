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
 * <p>Java class for snmp-adaptorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snmp-adaptorType", propOrder = {"snmpAdaptorPort", "snmpMaxPacketSize", "snmpSecurity", "snmpVersion", "trapDemon"})
public class SnmpAdaptorType implements Serializable, JeusBindingInterface {

    // The port, size and version are stored as given; null means the element was absent.
    @XmlElement(name = "snmp-adaptor-port")
    protected Integer snmpAdaptorPort;
    @XmlElement(name = "snmp-max-packet-size")
    protected Integer snmpMaxPacketSize;
    // This is boxed so an absent element (null) can be told apart from false. isSetSnmpSecurity
    // reports only presence, not the flag's value.
    @XmlElement(name = "snmp-security")
    protected Boolean snmpSecurity;
    @XmlElement(name = "snmp-version")
    protected Integer snmpVersion;
    // Holds one entry per repeated trap-demon element. It stays null until first read through
    // getTrapDemon.
    @XmlElement(name = "trap-demon")
    protected List<TrapDemonType> trapDemon;

    // Records, by element name, which values fillDefault supplied. It is transient and never
    // written to XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Integer getSnmpAdaptorPort() {
        return snmpAdaptorPort;
    }

    public void setSnmpAdaptorPort(Integer value) {
        this.snmpAdaptorPort = value;
    }

    public boolean isSetSnmpAdaptorPort() {
        return (this.snmpAdaptorPort != null);
    }

    public Integer getSnmpMaxPacketSize() {
        return snmpMaxPacketSize;
    }

    public void setSnmpMaxPacketSize(Integer value) {
        this.snmpMaxPacketSize = value;
    }

    public boolean isSetSnmpMaxPacketSize() {
        return (this.snmpMaxPacketSize != null);
    }

    public Boolean getSnmpSecurity() {
        return snmpSecurity;
    }

    public void setSnmpSecurity(Boolean value) {
        this.snmpSecurity = value;
    }

    public boolean isSetSnmpSecurity() {
        return (this.snmpSecurity != null);
    }

    public Integer getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(Integer value) {
        this.snmpVersion = value;
    }

    public boolean isSetSnmpVersion() {
        return (this.snmpVersion != null);
    }

    /**
     * Gets the value of the trapDemon property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<TrapDemonType> getTrapDemon() {
        if (trapDemon == null) {
            trapDemon = new ArrayList<TrapDemonType>();
        }
        return this.trapDemon;
    }

    // An empty list counts as unset, just like a null one.
    public boolean isSetTrapDemon() {
        return ((this.trapDemon != null) && (!this.trapDemon.isEmpty()));
    }

    public void unsetTrapDemon() {
        this.trapDemon = null;
    }

    // Defaults reach only the trap demons; the adaptor's own fields stay null when absent.
    public void fillDefault() throws JAXBException {
        if (isSetTrapDemon()) {
            for (TrapDemonType item : getTrapDemon()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetTrapDemon()) {
            for (TrapDemonType item : getTrapDemon()) {
                item.cleanDefault();
            }
        }
    }

    public SnmpAdaptorType cloneSnmpAdaptorType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SnmpAdaptorType instance;
        try {
            // A subclass must keep a no-argument constructor. A reflective failure surfaces as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSnmpAdaptorType();
    }

    public SnmpAdaptorType cloneType(SnmpAdaptorType instance) throws JAXBException {
        // Copying the markers lets cleanDefault on the copy remove the same filled-in values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Integer and Boolean values are immutable, so the copy can share them.
        if (isSetSnmpAdaptorPort()) {
            instance.setSnmpAdaptorPort(getSnmpAdaptorPort());
        }
        if (isSetSnmpMaxPacketSize()) {
            instance.setSnmpMaxPacketSize(getSnmpMaxPacketSize());
        }
        if (isSetSnmpSecurity()) {
            instance.setSnmpSecurity(getSnmpSecurity());
        }
        if (isSetSnmpVersion()) {
            instance.setSnmpVersion(getSnmpVersion());
        }
        // Each trap demon is cloned, so the copy's entries are independent. An empty list leaves
        // the copy's list null.
        if (isSetTrapDemon()) {
            List<TrapDemonType> dest = instance.getTrapDemon();
            for (TrapDemonType item : getTrapDemon()) {
                dest.add(item.cloneTrapDemonType());
            }
        }
        // The copy keeps its own binding object, created with the instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "snmp-adaptor";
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

    // equals and hashCode share one helper. Keep them in step.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
