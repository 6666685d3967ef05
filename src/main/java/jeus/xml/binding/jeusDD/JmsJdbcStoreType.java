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
 * <p>Java class for jms-jdbc-storeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-jdbc-storeType", propOrder = {"destinationTable", "durableSubscriptionTable", "messageTable", "subscriptionMessageTable", "transactionTable"})
public class JmsJdbcStoreType implements Serializable, JeusBindingInterface {

    // Five optional string children, written in propOrder order. A null field is left out of the
    // XML and counts as not set. A new mapped field must also be listed in propOrder, or building
    // the JAXB context fails.
    @XmlElement(name = "destination-table")
    protected String destinationTable;
    @XmlElement(name = "durable-subscription-table")
    protected String durableSubscriptionTable;
    @XmlElement(name = "message-table")
    protected String messageTable;
    @XmlElement(name = "subscription-message-table")
    protected String subscriptionMessageTable;
    @XmlElement(name = "transaction-table")
    protected String transactionTable;

    // @XmlTransient keeps these two fields out of the XML only. They still take part in Java
    // serialization, and cloneType copies the map's entries.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getDestinationTable() {
        return destinationTable;
    }

    // Passing null clears the value, so isSetDestinationTable returns false and the field is
    // skipped when cloning. The other setters behave the same way.
    public void setDestinationTable(String value) {
        this.destinationTable = value;
    }

    public boolean isSetDestinationTable() {
        return (this.destinationTable != null);
    }

    public String getDurableSubscriptionTable() {
        return durableSubscriptionTable;
    }

    public void setDurableSubscriptionTable(String value) {
        this.durableSubscriptionTable = value;
    }

    public boolean isSetDurableSubscriptionTable() {
        return (this.durableSubscriptionTable != null);
    }

    public String getMessageTable() {
        return messageTable;
    }

    public void setMessageTable(String value) {
        this.messageTable = value;
    }

    public boolean isSetMessageTable() {
        return (this.messageTable != null);
    }

    public String getSubscriptionMessageTable() {
        return subscriptionMessageTable;
    }

    public void setSubscriptionMessageTable(String value) {
        this.subscriptionMessageTable = value;
    }

    public boolean isSetSubscriptionMessageTable() {
        return (this.subscriptionMessageTable != null);
    }

    public String getTransactionTable() {
        return transactionTable;
    }

    public void setTransactionTable(String value) {
        this.transactionTable = value;
    }

    public boolean isSetTransactionTable() {
        return (this.transactionTable != null);
    }

    // No child is a binding type, so there is nothing to fill or clean, and both bodies are empty.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public JmsJdbcStoreType cloneJmsJdbcStoreType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JmsJdbcStoreType instance;
        try {
            // Needs a no-argument constructor reachable by reflection. A subclass without one
            // fails here, and the failure is rethrown unchecked because only JAXBException is
            // declared.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsJdbcStoreType();
    }

    public JmsJdbcStoreType cloneType(JmsJdbcStoreType instance) throws JAXBException {
        // This only adds entries. Keys already in the target's map stay, unless this map holds the
        // same key.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Each set field is copied as the same String, which is enough because String is
        // immutable. A null field is skipped, so the target keeps its own value. For example, a
        // fresh target ends up with nulls in exactly the fields that are null here.
        if (isSetDestinationTable()) {
            instance.setDestinationTable(getDestinationTable());
        }
        if (isSetDurableSubscriptionTable()) {
            instance.setDurableSubscriptionTable(getDurableSubscriptionTable());
        }
        if (isSetMessageTable()) {
            instance.setMessageTable(getMessageTable());
        }
        if (isSetSubscriptionMessageTable()) {
            instance.setSubscriptionMessageTable(getSubscriptionMessageTable());
        }
        if (isSetTransactionTable()) {
            instance.setTransactionTable(getTransactionTable());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jms-jdbc-store";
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

    // equals and hashCode both use the value helpers. Change them together so that equal objects
    // keep equal hash codes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
