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
 * <p>Java class for dependent-librariesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependent-librariesType", propOrder = {"dependentLibrary"})
public class DependentLibrariesType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "dependent-library")
    protected List<DependentLibraryType> dependentLibrary;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the dependentLibrary property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DependentLibraryType> getDependentLibrary() {
        // Even a read creates the list, yet isSetDependentLibrary stays false until an entry is
        // added.
        if (dependentLibrary == null) {
            dependentLibrary = new ArrayList<DependentLibraryType>();
        }
        return this.dependentLibrary;
    }

    public boolean isSetDependentLibrary() {
        // An empty list counts as unset, the same as null.
        return ((this.dependentLibrary != null) && (!this.dependentLibrary.isEmpty()));
    }

    // Drops the list itself; a list previously returned by the getter keeps its entries but is no
    // longer attached.
    public void unsetDependentLibrary() {
        this.dependentLibrary = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setDependentLibrary(List<DependentLibraryType> value) {
        this.dependentLibrary = value;
    }

    public void fillDefault() throws JAXBException {
        if (isSetDependentLibrary()) {
            // A null entry in the list throws NullPointerException here.
            for (DependentLibraryType item : getDependentLibrary()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetDependentLibrary()) {
            for (DependentLibraryType item : getDependentLibrary()) {
                item.cleanDefault();
            }
        }
    }

    public DependentLibrariesType cloneDependentLibrariesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DependentLibrariesType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDependentLibrariesType();
    }

    public DependentLibrariesType cloneType(DependentLibrariesType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // When the source is empty, the copy's list is not touched.
        if (isSetDependentLibrary()) {
            // Entries are appended, so a target instance that already holds entries keeps them
            // ahead of the copies.
            List<DependentLibraryType> dest = instance.getDependentLibrary();
            for (DependentLibraryType item : getDependentLibrary()) {
                // Each entry is copied through its own clone method, in source order.
                dest.add(item.cloneDependentLibraryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "dependent-libraries".
    public String getRootName(String dummy) {
        return "dependent-libraries";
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
