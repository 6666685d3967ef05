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
 * <p>Java class for librariesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "librariesType", propOrder = {"library"})
public class LibrariesType implements Serializable, JeusBindingInterface {

    // No @XmlElement, so entries use the field name, library, as element name; null until first
    // use.
    protected List<LibraryType> library;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the library property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryType> getLibrary() {
        if (library == null) {
            library = new ArrayList<LibraryType>();
        }
        return this.library;
    }

    public boolean isSetLibrary() {
        return ((this.library != null) && (!this.library.isEmpty()));
    }

    public void unsetLibrary() {
        this.library = null;
    }

    public void fillDefault() throws JAXBException {
        // The isSet test keeps this loop from creating an empty list.
        if (isSetLibrary()) {
            for (LibraryType item : getLibrary()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetLibrary()) {
            for (LibraryType item : getLibrary()) {
                item.cleanDefault();
            }
        }
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public LibrariesType cloneLibrariesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibrariesType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLibrariesType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Overrides Object.clone without calling super.clone, so no Cloneable is needed;
        // JAXBException is rethrown unchecked because clone cannot declare it.
        try {
            return cloneLibrariesType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    public LibrariesType cloneType(LibrariesType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Each library is cloned, so the copy owns its entries; an empty source list leaves the
        // target list null on a fresh instance.
        if (isSetLibrary()) {
            List<LibraryType> dest = instance.getLibrary();
            for (LibraryType item : getLibrary()) {
                dest.add(item.cloneLibraryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Ignores its argument; always libraries.
    public String getRootName(String dummy) {
        return "libraries";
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
