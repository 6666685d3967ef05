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
 * <p>Java class for jms-resourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-resourceType", propOrder = {"destination", "durableSubscriber"})
public class JmsResourceType implements Serializable, JeusBindingInterface {

    // With field access, JAXB reads and writes these fields directly, so a list missing from the
    // XML stays null until a getter creates it. With no annotation, the element name is the field
    // name.
    protected List<DestinationType> destination;
    @XmlElement(name = "durable-subscriber")
    protected List<DurableSubscriberType> durableSubscriber;

    // @XmlTransient keeps this out of the XML. Cloning copies its entries into the target's map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the destination property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DestinationType> getDestination() {
        if (destination == null) {
            destination = new ArrayList<DestinationType>();
        }
        return this.destination;
    }

    // An empty list counts as unset, the same as null, so calling the getter alone never makes
    // this true.
    public boolean isSetDestination() {
        return ((this.destination != null) && (!this.destination.isEmpty()));
    }

    // Lists returned earlier are detached from this object, and the next getter call returns a new
    // empty list.
    public void unsetDestination() {
        this.destination = null;
    }

    /**
     * Gets the value of the durableSubscriber property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<DurableSubscriberType> getDurableSubscriber() {
        if (durableSubscriber == null) {
            durableSubscriber = new ArrayList<DurableSubscriberType>();
        }
        return this.durableSubscriber;
    }

    public boolean isSetDurableSubscriber() {
        return ((this.durableSubscriber != null) && (!this.durableSubscriber.isEmpty()));
    }

    public void unsetDurableSubscriber() {
        this.durableSubscriber = null;
    }

    public void fillDefault() throws JAXBException {
        // The isSet guards skip null lists without creating them through the getter.
        if (isSetDestination()) {
            for (DestinationType item : getDestination()) {
                item.fillDefault();
            }
        }
        if (isSetDurableSubscriber()) {
            for (DurableSubscriberType item : getDurableSubscriber()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetDestination()) {
            for (DestinationType item : getDestination()) {
                item.cleanDefault();
            }
        }
        if (isSetDurableSubscriber()) {
            for (DurableSubscriberType item : getDurableSubscriber()) {
                item.cleanDefault();
            }
        }
    }

    public JmsResourceType cloneJmsResourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JmsResourceType instance;
        try {
            // The runtime class needs an accessible no-arg constructor. A reflection failure is
            // rethrown as an unchecked RuntimeException, not a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsResourceType();
    }

    public JmsResourceType cloneType(JmsResourceType instance) throws JAXBException {
        // This merges rather than replaces: entries already in the target stay, and on a duplicate
        // key this object's value wins. The map values are shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDestination()) {
            // Copies are appended after anything already in the target list, and each item is
            // deep-copied through its own clone method.
            List<DestinationType> dest = instance.getDestination();
            for (DestinationType item : getDestination()) {
                dest.add(item.cloneDestinationType());
            }
        }
        if (isSetDurableSubscriber()) {
            List<DurableSubscriberType> dest = instance.getDurableSubscriber();
            for (DurableSubscriberType item : getDurableSubscriber()) {
                dest.add(item.cloneDurableSubscriberType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored because the root element name is fixed.
    public String getRootName(String dummy) {
        return "jms-resource";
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

    // equals and hashCode are delegated as a pair so that equal objects hash alike. Change them
    // together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
