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
 * <p>Java class for data-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-sourceType", propOrder = {"clusterDs", "database"})
public class DataSourceType implements Serializable, JeusBindingInterface {

    // propOrder writes every cluster-ds element before any database element. The two kinds are
    // held in separate lists, so their interleaving in the input is not kept.
    @XmlElement(name = "cluster-ds")
    protected List<ClusterDsType> clusterDs;
    // No @XmlElement, so JAXB uses the field name, "database", as the element name.
    protected List<DatabaseType> database;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the clusterDs property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ClusterDsType> getClusterDs() {
        if (clusterDs == null) {
            clusterDs = new ArrayList<ClusterDsType>();
        }
        return this.clusterDs;
    }

    public boolean isSetClusterDs() {
        return ((this.clusterDs != null) && (!this.clusterDs.isEmpty()));
    }

    public void unsetClusterDs() {
        this.clusterDs = null;
    }

    /**
     * Gets the value of the database property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DatabaseType> getDatabase() {
        if (database == null) {
            database = new ArrayList<DatabaseType>();
        }
        return this.database;
    }

    public boolean isSetDatabase() {
        return ((this.database != null) && (!this.database.isEmpty()));
    }

    public void unsetDatabase() {
        this.database = null;
    }

    // Cluster entries are defaulted before databases. Each list is skipped when null or empty, so
    // neither list is created here.
    public void fillDefault() throws JAXBException {
        if (isSetClusterDs()) {
            for (ClusterDsType item : getClusterDs()) {
                item.fillDefault();
            }
        }
        if (isSetDatabase()) {
            for (DatabaseType item : getDatabase()) {
                item.fillDefault();
            }
        }
    }

    // Same order and same guards as fillDefault.
    public void cleanDefault() {
        if (isSetClusterDs()) {
            for (ClusterDsType item : getClusterDs()) {
                item.cleanDefault();
            }
        }
        if (isSetDatabase()) {
            for (DatabaseType item : getDatabase()) {
                item.cleanDefault();
            }
        }
    }

    // Needs a no-argument constructor on the runtime class. A reflective failure is rethrown as an
    // unchecked RuntimeException.
    public DataSourceType cloneDataSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DataSourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDataSourceType();
    }

    // Items are appended to any the target already holds rather than replacing them. An empty
    // source list leaves the target's list null or unchanged.
    public DataSourceType cloneType(DataSourceType instance) throws JAXBException {
        // Entries are added to the target's own map; the map object is not shared, but its keys
        // and values are.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetClusterDs()) {
            List<ClusterDsType> dest = instance.getClusterDs();
            for (ClusterDsType item : getClusterDs()) {
                // The copy holds what each item's clone method returns, in source order, not this
                // object's items.
                dest.add(item.cloneClusterDsType());
            }
        }
        if (isSetDatabase()) {
            List<DatabaseType> dest = instance.getDatabase();
            for (DatabaseType item : getDatabase()) {
                // Same rule as for cluster entries: the copy holds each item's returned clone, in
                // order.
                dest.add(item.cloneDatabaseType());
            }
        }
        // Runs last, copying from this object's binding into the copy's binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the result is always "data-source".
    public String getRootName(String dummy) {
        return "data-source";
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
