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
 * <p>Java class for cluster-serversType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cluster-serversType", propOrder = {"serverName"})
public class ClusterServersType implements Serializable, JeusBindingInterface {

    // Null and an empty list both count as unset for isSetServerName.
    @XmlElement(name = "server-name")
    protected List<String> serverName;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the serverName property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getServerName() {
        if (serverName == null) {
            serverName = new ArrayList<String>();
        }
        return this.serverName;
    }

    // An empty list counts as unset, so cloneType skips it and the clone's list stays null.
    public boolean isSetServerName() {
        return ((this.serverName != null) && (!this.serverName.isEmpty()));
    }

    // After this call, the next getServerName creates a new empty list and does not return the old
    // one.
    public void unsetServerName() {
        this.serverName = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setServerName(List<String> value) {
        this.serverName = value;
    }

    // A server-name has no default, so there is nothing to fill or clean.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public ClusterServersType cloneClusterServersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClusterServersType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClusterServersType();
    }

    public ClusterServersType cloneType(ClusterServersType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The names are appended to the instance's list. A fresh instance has no list yet, so it
        // gets a new one, and later changes to either list do not reach the other.
        if (isSetServerName()) {
            instance.getServerName().addAll(getServerName());
        }
        // The clone's own JeusBinding is passed in and filled from this one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "cluster-servers";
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

    // Equality is by value through JeusBindingInterface. Keep equals and hashCode on the same
    // helper.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
