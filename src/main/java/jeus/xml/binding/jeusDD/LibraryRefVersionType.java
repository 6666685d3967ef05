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
 * <p>Java class for library-ref-versionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-ref-versionType", propOrder = {"exactMatch", "value"})
public class LibraryRefVersionType implements Serializable, JeusBindingInterface {

    // Boolean so an absent element stays null, distinct from an explicit false.
    @XmlElement(name = "exact-match")
    protected Boolean exactMatch;
    // Bound to a child element named "value", not to the element's text, since no XmlValue is
    // present.
    protected String value;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public Boolean getExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(Boolean value) {
        this.exactMatch = value;
    }

    public boolean isSetExactMatch() {
        return (this.exactMatch != null);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // The parameter shadows the field; dropping "this." would assign the parameter to itself.
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }

    // Empty, but LibraryRefType calls it on both its version objects, so it must stay callable.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public LibraryRefVersionType cloneLibraryRefVersionType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        LibraryRefVersionType instance;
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
        return cloneLibraryRefVersionType();
    }

    // Only set fields are copied; an unset field leaves the target's value in place.
    public LibraryRefVersionType cloneType(LibraryRefVersionType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetExactMatch()) {
            instance.setExactMatch(getExactMatch());
        }
        if (isSetValue()) {
            instance.setValue(getValue());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "library-ref-version";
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
