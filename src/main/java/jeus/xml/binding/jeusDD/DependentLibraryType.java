package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for dependent-libraryType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependent-libraryType", propOrder = {"id", "version"})
public class DependentLibraryType implements Serializable, JeusBindingInterface {

    // Both fields are optional. Null means the element was absent, and each isSet method tests
    // only for null, so an empty string still counts as set.
    protected String id;
    protected String version;

    // XmlTransient keeps this map out of the XML. cloneType merges its entries into the copy with
    // putAll, so any entries the target already holds under other keys survive.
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public boolean isSetVersion() {
        return (this.version != null);
    }

    // There is nothing to fill or clean, because this type has only two string fields and no child
    // types.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public DependentLibraryType cloneDependentLibraryType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        DependentLibraryType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // If the runtime class has no accessible no-argument constructor, the failure surfaces
            // here as an unchecked exception, not as JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneDependentLibraryType();
    }

    // Fields that are unset here are left as they are on the target, so a reused target keeps its
    // own values for them.
    public DependentLibraryType cloneType(DependentLibraryType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetId()) {
            instance.setId(getId());
        }
        if (isSetVersion()) {
            instance.setVersion(getVersion());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored and the root name is always "dependent-library".
    public String getRootName(String dummy) {
        return "dependent-library";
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
