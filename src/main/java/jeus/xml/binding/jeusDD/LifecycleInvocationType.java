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
 * <p>Java class for lifecycle-invocationType complex type.
 * <p>setInvocation takes a raw list: the configuration observers hand on the new value of the invocation list as it comes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lifecycle-invocationType", propOrder = {"className", "invocation", "libraryRef"})
public class LifecycleInvocationType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "class-name")
    protected String className;
    protected List<InvocationType> invocation;
    @XmlElement(name = "library-ref")
    protected List<LibraryRefType> libraryRef;

    // @XmlTransient keeps this map out of the XML only; Java serialization still writes it with
    // the object, and cloneType copies its entries to the copy.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
    }

    /**
     * Gets the value of the invocation property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<InvocationType> getInvocation() {
        if (invocation == null) {
            invocation = new ArrayList<InvocationType>();
        }
        return this.invocation;
    }

    // An empty list counts as unset, the same as null, so fillDefault, cleanDefault and cloneType
    // skip it, and a clone of an object with an empty list gets a null list.
    public boolean isSetInvocation() {
        return ((this.invocation != null) && (!this.invocation.isEmpty()));
    }

    public void unsetInvocation() {
        this.invocation = null;
    }

    /**
     * Replaces the list; the given list itself is kept, not a copy of it.
     */
    public void setInvocation(List value) {
        // Elements must be InvocationType. The raw parameter skips the compile-time check, so a
        // foreign element fails with ClassCastException only when fillDefault, cleanDefault or
        // cloning walks the list. Passing null unsets the property.
        this.invocation = value;
    }

    /**
     * Gets the value of the libraryRef property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<LibraryRefType> getLibraryRef() {
        if (libraryRef == null) {
            libraryRef = new ArrayList<LibraryRefType>();
        }
        return this.libraryRef;
    }

    public boolean isSetLibraryRef() {
        return ((this.libraryRef != null) && (!this.libraryRef.isEmpty()));
    }

    public void unsetLibraryRef() {
        this.libraryRef = null;
    }

    // This type has no defaults of its own and never writes _defaultFillMap; only the children are
    // filled.
    public void fillDefault() throws JAXBException {
        if (isSetInvocation()) {
            for (InvocationType item : getInvocation()) {
                item.fillDefault();
            }
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetInvocation()) {
            for (InvocationType item : getInvocation()) {
                item.cleanDefault();
            }
        }
        if (isSetLibraryRef()) {
            for (LibraryRefType item : getLibraryRef()) {
                item.cleanDefault();
            }
        }
    }

    public LifecycleInvocationType cloneLifecycleInvocationType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LifecycleInvocationType instance;
        try {
            // The runtime class needs a no-argument constructor. Without one, the reflective
            // failure surfaces as an unchecked RuntimeException, not as JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneLifecycleInvocationType();
    }

    public LifecycleInvocationType cloneType(LifecycleInvocationType instance) throws JAXBException {
        // Copies are appended to the instance's own lists, so any items the instance already holds
        // are kept. Each child is cloned; the class-name string is shared, as strings are
        // immutable.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetClassName()) {
            instance.setClassName(getClassName());
        }
        if (isSetInvocation()) {
            List<InvocationType> dest = instance.getInvocation();
            for (InvocationType item : getInvocation()) {
                dest.add(item.cloneInvocationType());
            }
        }
        if (isSetLibraryRef()) {
            List<LibraryRefType> dest = instance.getLibraryRef();
            for (LibraryRefType item : getLibraryRef()) {
                dest.add(item.cloneLibraryRefType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the element name is fixed.
    public String getRootName(String dummy) {
        return "lifecycle-invocation";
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
        // equals and hashCode go through the matching helper pair; change both together so equal
        // objects keep equal hash codes.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
