package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * <p>Java class for serversType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serversType", propOrder = {"server"})
public class ServersType implements Serializable, JeusBindingInterface {

    // This field has no @XmlElement, so each entry uses the element name server. Null and an empty
    // list both count as absent.
    protected List<ServerType> server;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the server property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ServerType> getServer() {
        // Even a plain read creates the list. Afterwards isSetServer still reports false until an
        // entry is added.
        if (server == null) {
            server = new ArrayList<ServerType>();
        }
        return this.server;
    }

    public boolean isSetServer() {
        // An empty list counts as unset, so default filling and cloning skip it.
        return ((this.server != null) && (!this.server.isEmpty()));
    }

    public void unsetServer() {
        // Lists handed out earlier by getServer stay with their holders and no longer affect this
        // object.
        this.server = null;
    }

    public void fillDefault() throws JAXBException {
        if (isSetServer()) {
            // A null entry throws NullPointerException here, and likewise in cleanDefault and
            // cloneType.
            for (ServerType item : getServer()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetServer()) {
            for (ServerType item : getServer()) {
                item.cleanDefault();
            }
        }
    }

    public ServersType cloneServersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ServersType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneServersType();
    }

    public ServersType cloneType(ServersType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetServer()) {
            // Clones are appended after any entries the target's list already holds.
            List<ServerType> dest = instance.getServer();
            for (ServerType item : getServer()) {
                // Each server is deep-copied, so changes to the clone's entries do not reach this
                // list.
                dest.add(item.cloneServerType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "servers";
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
