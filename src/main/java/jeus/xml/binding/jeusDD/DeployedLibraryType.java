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
 * <p>Java class for deployed-libraryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-libraryType", propOrder = {"id", "libraryVersions"})
public class DeployedLibraryType implements Serializable, JeusBindingInterface {

    // The id is copied as is. For libraryVersions, an empty list counts as unset, the same as
    // null.
    protected String id;
    @XmlElement(name = "library-versions")
    protected List<LibraryVersionType> libraryVersions;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    /**
     * Gets the value of the libraryVersions property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryVersionType> getLibraryVersions() {
        if (libraryVersions == null) {
            libraryVersions = new ArrayList<LibraryVersionType>();
        }
        return this.libraryVersions;
    }

    // This stays false after getLibraryVersions creates the empty list, until a version is added.
    public boolean isSetLibraryVersions() {
        return ((this.libraryVersions != null) && (!this.libraryVersions.isEmpty()));
    }

    // Any list returned earlier is detached from this object.
    public void unsetLibraryVersions() {
        this.libraryVersions = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setLibraryVersions(List<LibraryVersionType> value) {
        // A null argument leaves the versions unset, and the next getLibraryVersions call creates
        // a new empty list.
        this.libraryVersions = value;
    }

    // Each version fills its own defaults. An empty or null list is skipped without creating one.
    public void fillDefault() throws JAXBException {
        if (isSetLibraryVersions()) {
            for (LibraryVersionType item : getLibraryVersions()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetLibraryVersions()) {
            for (LibraryVersionType item : getLibraryVersions()) {
                item.cleanDefault();
            }
        }
    }

    public DeployedLibraryType cloneDeployedLibraryType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DeployedLibraryType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // If the runtime class has no accessible no-argument constructor, it fails here with
            // an unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDeployedLibraryType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // This does not call Object.clone, so Cloneable is not needed. JAXBException is rethrown
        // unchecked because clone declares no checked exceptions.
        try {
            return cloneDeployedLibraryType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    // Unset fields are left as the target has them. Each version is cloned through
    // cloneLibraryVersionType and appended after any versions the target already holds.
    public DeployedLibraryType cloneType(DeployedLibraryType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetId()) {
            instance.setId(getId());
        }
        if (isSetLibraryVersions()) {
            List<LibraryVersionType> dest = instance.getLibraryVersions();
            for (LibraryVersionType item : getLibraryVersions()) {
                dest.add(item.cloneLibraryVersionType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is fixed.
    public String getRootName(String dummy) {
        return "deployed-library";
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

    // equals and hashCode share the JeusBindingInterface value helpers. Keep them paired.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
