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
 * <p>Java class for external-sourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "external-sourceType", propOrder = {"connector", "jmsSource"})
public class ExternalSourceType implements Serializable, JeusBindingInterface {

    protected List<ConnectorType> connector;
    @XmlElement(name = "jms-source")
    protected List<JmsSourceType> jmsSource;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the connector property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ConnectorType> getConnector() {
        // The list is created on first access. Reading an unset object therefore leaves a non-null
        // empty list behind, which still counts as unset.
        if (connector == null) {
            connector = new ArrayList<ConnectorType>();
        }
        return this.connector;
    }

    // Unset means null or empty; both cases are skipped when filling, cleaning and cloning.
    public boolean isSetConnector() {
        return ((this.connector != null) && (!this.connector.isEmpty()));
    }

    // Lists handed out earlier stay usable but are detached from this object once it is unset.
    public void unsetConnector() {
        this.connector = null;
    }

    /**
     * Gets the value of the jmsSource property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JmsSourceType> getJmsSource() {
        if (jmsSource == null) {
            jmsSource = new ArrayList<JmsSourceType>();
        }
        return this.jmsSource;
    }

    public boolean isSetJmsSource() {
        return ((this.jmsSource != null) && (!this.jmsSource.isEmpty()));
    }

    public void unsetJmsSource() {
        this.jmsSource = null;
    }

    // Connectors are processed before JMS sources. The two lists are independent, so the order
    // only affects which exception surfaces first.
    public void fillDefault() throws JAXBException {
        if (isSetConnector()) {
            for (ConnectorType item : getConnector()) {
                item.fillDefault();
            }
        }
        if (isSetJmsSource()) {
            for (JmsSourceType item : getJmsSource()) {
                item.fillDefault();
            }
        }
    }

    // Only the nested items are cleaned; this type records no defaults of its own.
    public void cleanDefault() {
        if (isSetConnector()) {
            for (ConnectorType item : getConnector()) {
                item.cleanDefault();
            }
        }
        if (isSetJmsSource()) {
            for (JmsSourceType item : getJmsSource()) {
                item.cleanDefault();
            }
        }
    }

    public ExternalSourceType cloneExternalSourceType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ExternalSourceType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneExternalSourceType();
    }

    // Both lists are deep-copied item by item and appended to whatever the instance already holds.
    // For example, 2 connectors here and 1 in the instance leave 3 in the instance.
    public ExternalSourceType cloneType(ExternalSourceType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConnector()) {
            List<ConnectorType> dest = instance.getConnector();
            for (ConnectorType item : getConnector()) {
                dest.add(item.cloneConnectorType());
            }
        }
        if (isSetJmsSource()) {
            List<JmsSourceType> dest = instance.getJmsSource();
            for (JmsSourceType item : getJmsSource()) {
                dest.add(item.cloneJmsSourceType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root name is always "external-source".
    public String getRootName(String dummy) {
        return "external-source";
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
