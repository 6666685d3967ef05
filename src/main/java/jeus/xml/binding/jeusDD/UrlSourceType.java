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
 * <p>Java class for url-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "url-sourceType", propOrder = {"urlEntry"})
public class UrlSourceType implements Serializable, JeusBindingInterface {

    // Each entry is written as a repeated url-entry element, in list order.
    @XmlElement(name = "url-entry")
    protected List<UrlEntryType> urlEntry;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the urlEntry property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<UrlEntryType> getUrlEntry() {
        // Created on first call, so an object read from XML with no url-entry elements keeps a
        // null field until this getter runs.
        if (urlEntry == null) {
            urlEntry = new ArrayList<UrlEntryType>();
        }
        return this.urlEntry;
    }

    // An empty list counts as unset, the same as null, so fill, clean and copy all skip it.
    public boolean isSetUrlEntry() {
        return ((this.urlEntry != null) && (!this.urlEntry.isEmpty()));
    }

    public void unsetUrlEntry() {
        this.urlEntry = null;
    }

    public void fillDefault() throws JAXBException {
        if (isSetUrlEntry()) {
            for (UrlEntryType item : getUrlEntry()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetUrlEntry()) {
            for (UrlEntryType item : getUrlEntry()) {
                item.cleanDefault();
            }
        }
    }

    // Needs a no-argument constructor on the runtime class; any reflective failure is rethrown
    // unchecked.
    public UrlSourceType cloneUrlSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        UrlSourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneUrlSourceType();
    }

    public UrlSourceType cloneType(UrlSourceType instance) throws JAXBException {
        // The copy takes over the record of filled defaults, so cleanDefault on the copy removes
        // the same values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetUrlEntry()) {
            List<UrlEntryType> dest = instance.getUrlEntry();
            for (UrlEntryType item : getUrlEntry()) {
                // Each entry is copied through its own clone method and appended after anything
                // the target list already holds.
                dest.add(item.cloneUrlEntryType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "url-source";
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
