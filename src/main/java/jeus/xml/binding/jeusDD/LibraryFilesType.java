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
 * <p>Java class for library-filesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-filesType", propOrder = {"dir", "include", "mode"})
public class LibraryFilesType implements Serializable, JeusBindingInterface {

    protected String dir;
    // One entry per repeated "include" element, kept in document order; null and empty both read
    // as unset.
    protected List<LibraryFilesIncludeType> include;
    protected LibraryFilesModeType mode;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getDir() {
        return dir;
    }

    public void setDir(String value) {
        this.dir = value;
    }

    public boolean isSetDir() {
        return (this.dir != null);
    }

    /**
     * Gets the value of the include property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryFilesIncludeType> getInclude() {
        if (include == null) {
            include = new ArrayList<LibraryFilesIncludeType>();
        }
        return this.include;
    }

    // An empty list counts as unset, so calling getInclude alone never makes this true.
    public boolean isSetInclude() {
        return ((this.include != null) && (!this.include.isEmpty()));
    }

    // Afterwards getInclude hands out a fresh list; a reference to the old list no longer affects
    // this object.
    public void unsetInclude() {
        this.include = null;
    }

    public LibraryFilesModeType getMode() {
        return mode;
    }

    public void setMode(LibraryFilesModeType value) {
        this.mode = value;
    }

    public boolean isSetMode() {
        return (this.mode != null);
    }

    public void fillDefault() throws JAXBException {
        // Recurses so each include gets its own defaults; an exception from one item stops the
        // rest.
        if (isSetInclude()) {
            for (LibraryFilesIncludeType item : getInclude()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetInclude()) {
            for (LibraryFilesIncludeType item : getInclude()) {
                item.cleanDefault();
            }
        }
    }

    public LibraryFilesType cloneLibraryFilesType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibraryFilesType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLibraryFilesType();
    }

    public LibraryFilesType cloneType(LibraryFilesType instance) throws JAXBException {
        // Merges into the target's map; keys already there and absent here are kept.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDir()) {
            instance.setDir(getDir());
        }
        if (isSetInclude()) {
            // Copies are appended to the target's list: cloning two includes into an instance that
            // already holds one leaves it with three.
            List<LibraryFilesIncludeType> dest = instance.getInclude();
            for (LibraryFilesIncludeType item : getInclude()) {
                dest.add(item.cloneLibraryFilesIncludeType());
            }
        }
        if (isSetMode()) {
            // The enum constant is shared; constants are singletons.
            instance.setMode(getMode());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "library-files";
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
