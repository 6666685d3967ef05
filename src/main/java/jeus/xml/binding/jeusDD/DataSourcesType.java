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
 * <p>Java class for data-sourcesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-sourcesType", propOrder = {"dataSource"})
public class DataSourcesType implements Serializable, JeusBindingInterface {

    // Each entry is one data-source element, in document order. An empty list counts as absent,
    // the same as a null one.
    @XmlElement(name = "data-source")
    protected List<String> dataSource;

    // Shared fill/clean bookkeeping, keyed by element name. This type has no defaults, so only
    // cloneType ever puts entries here. It is transient and never marshalled.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the dataSource property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getDataSource() {
        if (dataSource == null) {
            dataSource = new ArrayList<String>();
        }
        return this.dataSource;
    }

    // An empty list counts as unset, like null, so cloneType skips it.
    public boolean isSetDataSource() {
        return ((this.dataSource != null) && (!this.dataSource.isEmpty()));
    }

    // Lists handed out earlier are cut loose. The next getDataSource call creates a new, empty
    // one.
    public void unsetDataSource() {
        this.dataSource = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setDataSource(List<String> value) {
        this.dataSource = value;
    }

    // No element of this type has a default, so fill and clean have nothing to do.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public DataSourcesType cloneDataSourcesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DataSourcesType instance;
        try {
            // Needs a no-argument constructor that can be called here. Reflection failures surface
            // as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDataSourcesType();
    }

    // Copies into the given instance without clearing it. Entries are appended to its existing
    // list, and the fill marks are merged into its map. Strings are immutable, so sharing them
    // ties nothing between the copies.
    public DataSourcesType cloneType(DataSourcesType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDataSource()) {
            instance.getDataSource().addAll(getDataSource());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "data-sources";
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
