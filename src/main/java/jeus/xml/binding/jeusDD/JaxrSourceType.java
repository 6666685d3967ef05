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
 * <p>Java class for jaxr-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxr-sourceType", propOrder = {"jaxrEntry"})
public class JaxrSourceType implements Serializable, JeusBindingInterface {

    // Null and empty both count as unset; see isSetJaxrEntry.
    @XmlElement(name = "jaxr-entry")
    protected List<JaxrEntryType> jaxrEntry;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the jaxrEntry property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JaxrEntryType> getJaxrEntry() {
        if (jaxrEntry == null) {
            jaxrEntry = new ArrayList<JaxrEntryType>();
        }
        return this.jaxrEntry;
    }

    // An empty list reports false, so fillDefault, cleanDefault and cloneType skip it just like an
    // absent one.
    public boolean isSetJaxrEntry() {
        return ((this.jaxrEntry != null) && (!this.jaxrEntry.isEmpty()));
    }

    // Drops the list; a list returned earlier by getJaxrEntry is detached and no longer changes
    // this object.
    public void unsetJaxrEntry() {
        this.jaxrEntry = null;
    }

    public void fillDefault() throws JAXBException {
        // The guard keeps getJaxrEntry from creating an empty list as a side effect.
        if (isSetJaxrEntry()) {
            for (JaxrEntryType item : getJaxrEntry()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetJaxrEntry()) {
            for (JaxrEntryType item : getJaxrEntry()) {
                item.cleanDefault();
            }
        }
    }

    public JaxrSourceType cloneJaxrSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JaxrSourceType instance;
        try {
            // The runtime class needs an accessible no-argument constructor; a reflective failure
            // comes out as an unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJaxrSourceType();
    }

    public JaxrSourceType cloneType(JaxrSourceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Each entry is deep-copied and appended; entries already in the target list are kept. No
        // target list is created when the source has none.
        if (isSetJaxrEntry()) {
            List<JaxrEntryType> dest = instance.getJaxrEntry();
            for (JaxrEntryType item : getJaxrEntry()) {
                dest.add(item.cloneJaxrEntryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "jaxr-source";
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
