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
 * <p>Java class for clusteringType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clusteringType", propOrder = {"ejbHomeIdempotentExcludeMethod", "ejbHomeIdempotentMethod", "ejbRemoteIdempotentExcludeMethod", "ejbRemoteIdempotentMethod", "enableClustering"})
public class ClusteringType implements Serializable, JeusBindingInterface {

    // The four method lists are plain String lists. They keep order and duplicates as read, and
    // null and empty both count as not set.
    @XmlElement(name = "ejb-home-idempotent-exclude-method")
    protected List<String> ejbHomeIdempotentExcludeMethod;
    @XmlElement(name = "ejb-home-idempotent-method")
    protected List<String> ejbHomeIdempotentMethod;
    @XmlElement(name = "ejb-remote-idempotent-exclude-method")
    protected List<String> ejbRemoteIdempotentExcludeMethod;
    @XmlElement(name = "ejb-remote-idempotent-method")
    protected List<String> ejbRemoteIdempotentMethod;
    // Null means the element was absent. isSetEnableClustering tells that apart from an explicit
    // false.
    @XmlElement(name = "enable-clustering")
    protected Boolean enableClustering;

    // This records which fields fillDefault supplied. No field here declares a default, so the map
    // only travels through cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the ejbHomeIdempotentExcludeMethod property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getEjbHomeIdempotentExcludeMethod() {
        if (ejbHomeIdempotentExcludeMethod == null) {
            ejbHomeIdempotentExcludeMethod = new ArrayList<String>();
        }
        return this.ejbHomeIdempotentExcludeMethod;
    }

    // An empty list counts as unset, so a list that was emptied is treated like one never given.
    public boolean isSetEjbHomeIdempotentExcludeMethod() {
        return ((this.ejbHomeIdempotentExcludeMethod != null) && (!this.ejbHomeIdempotentExcludeMethod.isEmpty()));
    }

    // This drops the list rather than clearing it, so the next getter call hands out a new list. A
    // list obtained earlier no longer changes this object.
    public void unsetEjbHomeIdempotentExcludeMethod() {
        this.ejbHomeIdempotentExcludeMethod = null;
    }

    /**
     * Gets the value of the ejbHomeIdempotentMethod property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getEjbHomeIdempotentMethod() {
        if (ejbHomeIdempotentMethod == null) {
            ejbHomeIdempotentMethod = new ArrayList<String>();
        }
        return this.ejbHomeIdempotentMethod;
    }

    public boolean isSetEjbHomeIdempotentMethod() {
        return ((this.ejbHomeIdempotentMethod != null) && (!this.ejbHomeIdempotentMethod.isEmpty()));
    }

    public void unsetEjbHomeIdempotentMethod() {
        this.ejbHomeIdempotentMethod = null;
    }

    /**
     * Gets the value of the ejbRemoteIdempotentExcludeMethod property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getEjbRemoteIdempotentExcludeMethod() {
        if (ejbRemoteIdempotentExcludeMethod == null) {
            ejbRemoteIdempotentExcludeMethod = new ArrayList<String>();
        }
        return this.ejbRemoteIdempotentExcludeMethod;
    }

    public boolean isSetEjbRemoteIdempotentExcludeMethod() {
        return ((this.ejbRemoteIdempotentExcludeMethod != null) && (!this.ejbRemoteIdempotentExcludeMethod.isEmpty()));
    }

    public void unsetEjbRemoteIdempotentExcludeMethod() {
        this.ejbRemoteIdempotentExcludeMethod = null;
    }

    /**
     * Gets the value of the ejbRemoteIdempotentMethod property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getEjbRemoteIdempotentMethod() {
        if (ejbRemoteIdempotentMethod == null) {
            ejbRemoteIdempotentMethod = new ArrayList<String>();
        }
        return this.ejbRemoteIdempotentMethod;
    }

    public boolean isSetEjbRemoteIdempotentMethod() {
        return ((this.ejbRemoteIdempotentMethod != null) && (!this.ejbRemoteIdempotentMethod.isEmpty()));
    }

    public void unsetEjbRemoteIdempotentMethod() {
        this.ejbRemoteIdempotentMethod = null;
    }

    public Boolean getEnableClustering() {
        return enableClustering;
    }

    public void setEnableClustering(Boolean value) {
        this.enableClustering = value;
    }

    public boolean isSetEnableClustering() {
        return (this.enableClustering != null);
    }

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // The runtime class needs an accessible no-arg constructor. A reflective failure comes back as
    // an unchecked RuntimeException, not a JAXBException.
    public ClusteringType cloneClusteringType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClusteringType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClusteringType();
    }

    // Strings go into the copy's own lists by reference, so the lists are separate but the items
    // are shared. Items are appended after whatever the target already holds. Only non-empty lists
    // are copied, and the isSet guards also stop the getters from creating empty lists on this
    // object.
    public ClusteringType cloneType(ClusteringType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEjbHomeIdempotentExcludeMethod()) {
            instance.getEjbHomeIdempotentExcludeMethod().addAll(getEjbHomeIdempotentExcludeMethod());
        }
        if (isSetEjbHomeIdempotentMethod()) {
            instance.getEjbHomeIdempotentMethod().addAll(getEjbHomeIdempotentMethod());
        }
        if (isSetEjbRemoteIdempotentExcludeMethod()) {
            instance.getEjbRemoteIdempotentExcludeMethod().addAll(getEjbRemoteIdempotentExcludeMethod());
        }
        if (isSetEjbRemoteIdempotentMethod()) {
            instance.getEjbRemoteIdempotentMethod().addAll(getEjbRemoteIdempotentMethod());
        }
        if (isSetEnableClustering()) {
            instance.setEnableClustering(getEnableClustering());
        }
        // This object's binding is the source and the copy's binding is the target.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the element name is fixed.
    public String getRootName(String dummy) {
        return "clustering";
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

    // equals and hashCode both go through the JeusBindingInterface value helpers. Change them
    // together, or hashed collections will disagree with equals.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
