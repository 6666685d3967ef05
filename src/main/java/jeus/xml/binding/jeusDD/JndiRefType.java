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
 * <p>Java class for jndi-refType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jndi-refType", propOrder = {"jndiInfo"})
public class JndiRefType implements Serializable, JeusBindingInterface {

    // Stays null until getJndiInfo creates it or JAXB fills it; null and empty both count as
    // unset.
    @XmlElement(name = "jndi-info")
    protected List<JndiInfoType> jndiInfo;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the jndiInfo property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JndiInfoType> getJndiInfo() {
        if (jndiInfo == null) {
            jndiInfo = new ArrayList<JndiInfoType>();
        }
        return this.jndiInfo;
    }

    public boolean isSetJndiInfo() {
        // An empty list counts as unset, so it is neither walked nor cloned.
        return ((this.jndiInfo != null) && (!this.jndiInfo.isEmpty()));
    }

    public void unsetJndiInfo() {
        this.jndiInfo = null;
    }

    public void fillDefault() throws JAXBException {
        // Testing isSet first keeps the getter from creating an empty list just to loop over it.
        if (isSetJndiInfo()) {
            for (JndiInfoType item : getJndiInfo()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetJndiInfo()) {
            for (JndiInfoType item : getJndiInfo()) {
                item.cleanDefault();
            }
        }
    }

    // Needs an accessible no-argument constructor on the runtime class; a reflective failure is
    // rethrown unchecked rather than as JAXBException.
    public JndiRefType cloneJndiRefType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JndiRefType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJndiRefType();
    }

    public JndiRefType cloneType(JndiRefType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Each entry is cloned, so the copy owns its own elements. A source with an empty list
        // leaves the target list untouched, still null on a fresh instance.
        if (isSetJndiInfo()) {
            List<JndiInfoType> dest = instance.getJndiInfo();
            for (JndiInfoType item : getJndiInfo()) {
                dest.add(item.cloneJndiInfoType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the element name is always jndi-ref.
    public String getRootName(String dummy) {
        return "jndi-ref";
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
