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
 * <p>Java class for libraryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "libraryType", propOrder = {"files", "implementationVersion", "libraryName", "specificationVersion"})
public class LibraryType implements Serializable, JeusBindingInterface {

    // One entry per repeated "files" element, in document order; null and empty both read as
    // unset.
    protected List<LibraryFilesType> files;
    // A plain String here, unlike the version objects in LibraryRefType, so clone shares it and
    // there is nothing to default.
    @XmlElement(name = "implementation-version")
    protected String implementationVersion;
    @XmlElement(name = "library-name")
    protected String libraryName;
    @XmlElement(name = "specification-version")
    protected String specificationVersion;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the files property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryFilesType> getFiles() {
        if (files == null) {
            files = new ArrayList<LibraryFilesType>();
        }
        return this.files;
    }

    // An empty list counts as unset, so calling getFiles alone never makes this true.
    public boolean isSetFiles() {
        return ((this.files != null) && (!this.files.isEmpty()));
    }

    // Afterwards getFiles returns a fresh list; a reference to the old list no longer affects this
    // object.
    public void unsetFiles() {
        this.files = null;
    }

    public String getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(String value) {
        this.implementationVersion = value;
    }

    public boolean isSetImplementationVersion() {
        return (this.implementationVersion != null);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String value) {
        this.libraryName = value;
    }

    public boolean isSetLibraryName() {
        return (this.libraryName != null);
    }

    public String getSpecificationVersion() {
        return specificationVersion;
    }

    public void setSpecificationVersion(String value) {
        this.specificationVersion = value;
    }

    public boolean isSetSpecificationVersion() {
        return (this.specificationVersion != null);
    }

    // Only the files entries hold nested defaults; the string fields are left as they are.
    public void fillDefault() throws JAXBException {
        if (isSetFiles()) {
            for (LibraryFilesType item : getFiles()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetFiles()) {
            for (LibraryFilesType item : getFiles()) {
                item.cleanDefault();
            }
        }
    }

    public LibraryType cloneLibraryType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibraryType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Needs an accessible no-argument constructor; a reflective failure becomes an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLibraryType();
    }

    public LibraryType cloneType(LibraryType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFiles()) {
            // Each entry is deep-copied and appended: two files cloned into an instance already
            // holding one leave three.
            List<LibraryFilesType> dest = instance.getFiles();
            for (LibraryFilesType item : getFiles()) {
                dest.add(item.cloneLibraryFilesType());
            }
        }
        if (isSetImplementationVersion()) {
            instance.setImplementationVersion(getImplementationVersion());
        }
        if (isSetLibraryName()) {
            instance.setLibraryName(getLibraryName());
        }
        if (isSetSpecificationVersion()) {
            instance.setSpecificationVersion(getSpecificationVersion());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "library";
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
