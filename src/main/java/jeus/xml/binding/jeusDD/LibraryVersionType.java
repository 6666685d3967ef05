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
 * <p>Java class for library-versionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-versionType", propOrder = {"path", "targetAllServers", "targetCluster", "targetServer", "version"})
public class LibraryVersionType implements Serializable, JeusBindingInterface {

    protected String path;
    // Boolean so an absent element stays null, distinct from an explicit false.
    @XmlElement(name = "target-all-servers")
    protected Boolean targetAllServers;
    // Cluster and server targets share one type; only the list an entry sits in tells which kind
    // it is.
    @XmlElement(name = "target-cluster")
    protected List<LibraryTargetType> targetCluster;
    @XmlElement(name = "target-server")
    protected List<LibraryTargetType> targetServer;
    protected String version;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    public Boolean getTargetAllServers() {
        return targetAllServers;
    }

    public void setTargetAllServers(Boolean value) {
        this.targetAllServers = value;
    }

    public boolean isSetTargetAllServers() {
        return (this.targetAllServers != null);
    }

    /**
     * Gets the value of the targetCluster property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryTargetType> getTargetCluster() {
        if (targetCluster == null) {
            targetCluster = new ArrayList<LibraryTargetType>();
        }
        return this.targetCluster;
    }

    // An empty list counts as unset, so calling getTargetCluster alone never makes this true.
    public boolean isSetTargetCluster() {
        return ((this.targetCluster != null) && (!this.targetCluster.isEmpty()));
    }

    // Afterwards getTargetCluster returns a fresh list; a reference to the old list no longer
    // affects this object.
    public void unsetTargetCluster() {
        this.targetCluster = null;
    }

    /**
     * Gets the value of the targetServer property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryTargetType> getTargetServer() {
        if (targetServer == null) {
            targetServer = new ArrayList<LibraryTargetType>();
        }
        return this.targetServer;
    }

    public boolean isSetTargetServer() {
        return ((this.targetServer != null) && (!this.targetServer.isEmpty()));
    }

    public void unsetTargetServer() {
        this.targetServer = null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public boolean isSetVersion() {
        return (this.version != null);
    }

    // Clusters are processed before servers; an exception from a cluster entry stops before any
    // server entry.
    public void fillDefault() throws JAXBException {
        if (isSetTargetCluster()) {
            for (LibraryTargetType item : getTargetCluster()) {
                item.fillDefault();
            }
        }
        if (isSetTargetServer()) {
            for (LibraryTargetType item : getTargetServer()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetTargetCluster()) {
            for (LibraryTargetType item : getTargetCluster()) {
                item.cleanDefault();
            }
        }
        if (isSetTargetServer()) {
            for (LibraryTargetType item : getTargetServer()) {
                item.cleanDefault();
            }
        }
    }

    public LibraryVersionType cloneLibraryVersionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibraryVersionType instance;
        try {
            // Needs an accessible no-argument constructor; a reflective failure becomes an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLibraryVersionType();
    }

    public LibraryVersionType cloneType(LibraryVersionType instance) throws JAXBException {
        // Merges into the target's map; keys already there and absent here are kept.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPath()) {
            instance.setPath(getPath());
        }
        // Copied on its own; nothing here reconciles it with the cluster and server lists.
        if (isSetTargetAllServers()) {
            instance.setTargetAllServers(getTargetAllServers());
        }
        if (isSetTargetCluster()) {
            // Each target is deep-copied and appended, so two clusters cloned into an instance
            // already holding one leave three.
            List<LibraryTargetType> dest = instance.getTargetCluster();
            for (LibraryTargetType item : getTargetCluster()) {
                dest.add(item.cloneLibraryTargetType());
            }
        }
        if (isSetTargetServer()) {
            // Server targets go into their own list; entries never move between the two lists
            // during a copy.
            List<LibraryTargetType> dest = instance.getTargetServer();
            for (LibraryTargetType item : getTargetServer()) {
                dest.add(item.cloneLibraryTargetType());
            }
        }
        if (isSetVersion()) {
            instance.setVersion(getVersion());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the tag is fixed.
    public String getRootName(String dummy) {
        return "library-version";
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

    // equals and hashCode both delegate to JeusBindingInterface and must change together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
