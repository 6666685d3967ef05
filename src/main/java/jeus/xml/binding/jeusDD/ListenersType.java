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
 * <p>Java class for listenersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listenersType", propOrder = {"base", "listener"})
public class ListenersType implements Serializable, JeusBindingInterface {

    // With no @XmlElement, JAXB names these elements after the fields, base and listener, so
    // renaming a field changes the XML.
    protected String base;
    protected List<ListenerType> listener;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getBase() {
        return base;
    }

    public void setBase(String value) {
        this.base = value;
    }

    public boolean isSetBase() {
        return (this.base != null);
    }

    /**
     * Gets the value of the listener property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ListenerType> getListener() {
        if (listener == null) {
            listener = new ArrayList<ListenerType>();
        }
        return this.listener;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetListener() {
        return ((this.listener != null) && (!this.listener.isEmpty()));
    }

    public void unsetListener() {
        this.listener = null;
    }

    // Each listener fills and marks its own defaults, such as its listen port; this level holds
    // none.
    public void fillDefault() throws JAXBException {
        if (isSetListener()) {
            for (ListenerType item : getListener()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetListener()) {
            for (ListenerType item : getListener()) {
                item.cleanDefault();
            }
        }
    }

    public ListenersType cloneListenersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ListenersType instance;
        try {
            // The runtime class needs a no-argument constructor, or the failure comes out as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneListenersType();
    }

    public ListenersType cloneType(ListenersType instance) throws JAXBException {
        // Markers are copied first. Listeners are deep-copied and appended to whatever the
        // instance's list already holds.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetBase()) {
            instance.setBase(getBase());
        }
        if (isSetListener()) {
            List<ListenerType> dest = instance.getListener();
            for (ListenerType item : getListener()) {
                dest.add(item.cloneListenerType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "listeners";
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
        // equals and hashCode use the same helper pair; keep them changed together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
