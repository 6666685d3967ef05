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
 * <p>Java class for resource-refsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-refsType", propOrder = {"name"})
public class ResourceRefsType implements Serializable, JeusBindingInterface {

    // Each entry becomes one name element. Null and an empty list both mean no name is present.
    protected List<String> name;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the name property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getName() {
        if (name == null) {
            name = new ArrayList<String>();
        }
        return this.name;
    }

    // An empty list counts as unset, the same as null, so a clone does not create a list for it.
    public boolean isSetName() {
        return ((this.name != null) && (!this.name.isEmpty()));
    }

    // After this, getName returns a new empty list. A list obtained earlier is no longer attached
    // to this object.
    public void unsetName() {
        this.name = null;
    }

    // This type has no defaults, so filling and cleaning do nothing.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public ResourceRefsType cloneResourceRefsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ResourceRefsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneResourceRefsType();
    }

    public ResourceRefsType cloneType(ResourceRefsType instance) throws JAXBException {
        // Copies the fill marks first, so cleanDefault on the copy treats the same values as
        // filled.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            // Names are appended to any the target already holds. The strings are shared rather
            // than copied, which is harmless because they are immutable.
            instance.getName().addAll(getName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "resource-refs";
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
