package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for library-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-refType", propOrder = {"failonError", "implementationVersion", "libraryName", "specificationVersion"})
public class LibraryRefType implements Serializable, JeusBindingInterface {

    // Boolean rather than boolean, so an absent element stays null and isSetFailonError can tell
    // it from false.
    @XmlElement(name = "failon-error")
    protected Boolean failonError;
    // Held as an object, not a string, so it carries its own exact-match flag and is deep-copied
    // on clone.
    @XmlElement(name = "implementation-version")
    protected LibraryRefVersionType implementationVersion;
    @XmlElement(name = "library-name")
    protected String libraryName;
    @XmlElement(name = "specification-version")
    protected LibraryRefVersionType specificationVersion;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getFailonError() {
        return failonError;
    }

    public void setFailonError(Boolean value) {
        this.failonError = value;
    }

    public boolean isSetFailonError() {
        return (this.failonError != null);
    }

    public LibraryRefVersionType getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(LibraryRefVersionType value) {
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

    public LibraryRefVersionType getSpecificationVersion() {
        return specificationVersion;
    }

    public void setSpecificationVersion(LibraryRefVersionType value) {
        this.specificationVersion = value;
    }

    public boolean isSetSpecificationVersion() {
        return (this.specificationVersion != null);
    }

    // Only the two version objects hold nested defaults; failonError and libraryName are not
    // touched here.
    public void fillDefault() throws JAXBException {
        if (isSetImplementationVersion()) {
            getImplementationVersion().fillDefault();
        }
        if (isSetSpecificationVersion()) {
            getSpecificationVersion().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetImplementationVersion()) {
            getImplementationVersion().cleanDefault();
        }
        if (isSetSpecificationVersion()) {
            getSpecificationVersion().cleanDefault();
        }
    }

    public LibraryRefType cloneLibraryRefType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibraryRefType instance;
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
        return cloneLibraryRefType();
    }

    // Only set fields are copied; a field unset here keeps whatever the target already had.
    public LibraryRefType cloneType(LibraryRefType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFailonError()) {
            instance.setFailonError(getFailonError());
        }
        if (isSetImplementationVersion()) {
            // Deep copy, so editing the clone's version leaves this one unchanged; the String and
            // Boolean fields are immutable and shared.
            instance.setImplementationVersion(getImplementationVersion().cloneLibraryRefVersionType());
        }
        if (isSetLibraryName()) {
            instance.setLibraryName(getLibraryName());
        }
        if (isSetSpecificationVersion()) {
            instance.setSpecificationVersion(getSpecificationVersion().cloneLibraryRefVersionType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the tag is fixed.
    public String getRootName(String dummy) {
        return "library-ref";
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

    // equals and hashCode both delegate to JeusBindingInterface and must change together, so equal
    // objects keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
