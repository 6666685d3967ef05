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
 * <p>Java class for clustersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clustersType", propOrder = {"cluster"})
public class ClustersType implements Serializable, JeusBindingInterface {

    // There is no @XmlElement, so the element name is the field name, cluster.
    protected List<ClusterType> cluster;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the cluster property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ClusterType> getCluster() {
        if (cluster == null) {
            cluster = new ArrayList<ClusterType>();
        }
        return this.cluster;
    }

    public boolean isSetCluster() {
        return ((this.cluster != null) && (!this.cluster.isEmpty()));
    }

    public void unsetCluster() {
        this.cluster = null;
    }

    // This recurses into each cluster. The isSet guard skips a null or empty list without creating
    // one.
    public void fillDefault() throws JAXBException {
        if (isSetCluster()) {
            for (ClusterType item : getCluster()) {
                item.fillDefault();
            }
        }
    }

    // This has the same guard as fillDefault, so cleaning an object with no clusters leaves the
    // field null.
    public void cleanDefault() {
        if (isSetCluster()) {
            for (ClusterType item : getCluster()) {
                item.cleanDefault();
            }
        }
    }

    public ClustersType cloneClustersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ClustersType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneClustersType();
    }

    // Each cluster is cloned through cloneClusterType, so the copy owns its children and edits to
    // one tree do not reach the other. The clones are appended after any clusters the target
    // already has.
    public ClustersType cloneType(ClustersType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetCluster()) {
            List<ClusterType> dest = instance.getCluster();
            for (ClusterType item : getCluster()) {
                dest.add(item.cloneClusterType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "clusters";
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
