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
 * <p>Java class for connectorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectorType", propOrder = {"connectionPool", "resourceAdapterModuleId", "workerPool"})
public class ConnectorType implements Serializable, JeusBindingInterface {

    // There is no setter. Callers add pools through getConnectionPool. An empty list counts as not
    // set.
    @XmlElement(name = "connection-pool")
    protected List<ConnectorConnectionPoolType> connectionPool;
    @XmlElement(name = "resource-adapter-module-id")
    protected String resourceAdapterModuleId;
    @XmlElement(name = "worker-pool")
    protected JcaWorkerPoolType workerPool;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the connectionPool property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ConnectorConnectionPoolType> getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ArrayList<ConnectorConnectionPoolType>();
        }
        return this.connectionPool;
    }

    public boolean isSetConnectionPool() {
        // Empty counts as unset, so fillDefault, cleanDefault and cloneType skip an empty list,
        // and its copy stays null.
        return ((this.connectionPool != null) && (!this.connectionPool.isEmpty()));
    }

    public void unsetConnectionPool() {
        // After this, getConnectionPool creates a new empty list. Lists handed out earlier are
        // detached.
        this.connectionPool = null;
    }

    public String getResourceAdapterModuleId() {
        return resourceAdapterModuleId;
    }

    public void setResourceAdapterModuleId(String value) {
        this.resourceAdapterModuleId = value;
    }

    public boolean isSetResourceAdapterModuleId() {
        return (this.resourceAdapterModuleId != null);
    }

    public JcaWorkerPoolType getWorkerPool() {
        return workerPool;
    }

    public void setWorkerPool(JcaWorkerPoolType value) {
        this.workerPool = value;
    }

    public boolean isSetWorkerPool() {
        return (this.workerPool != null);
    }

    // The call is passed to every pool, which is where pool-destroy-timeout gets its default. This
    // type has no defaults of its own.
    public void fillDefault() throws JAXBException {
        if (isSetConnectionPool()) {
            for (ConnectorConnectionPoolType item : getConnectionPool()) {
                item.fillDefault();
            }
        }
        if (isSetWorkerPool()) {
            getWorkerPool().fillDefault();
        }
    }

    public void cleanDefault() {
        // Each pool clears only the defaults it marked itself.
        if (isSetConnectionPool()) {
            for (ConnectorConnectionPoolType item : getConnectionPool()) {
                item.cleanDefault();
            }
        }
        if (isSetWorkerPool()) {
            getWorkerPool().cleanDefault();
        }
    }

    public ConnectorType cloneConnectorType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ConnectorType instance;
        try {
            // A subclass is copied as itself. It needs an accessible no-argument constructor, or
            // the error is rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneConnectorType();
    }

    public ConnectorType cloneType(ConnectorType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConnectionPool()) {
            // Each pool is deep-copied along with its own fill record. Copies are appended after
            // any pools already in the target.
            List<ConnectorConnectionPoolType> dest = instance.getConnectionPool();
            for (ConnectorConnectionPoolType item : getConnectionPool()) {
                dest.add(item.cloneConnectorConnectionPoolType());
            }
        }
        if (isSetResourceAdapterModuleId()) {
            instance.setResourceAdapterModuleId(getResourceAdapterModuleId());
        }
        if (isSetWorkerPool()) {
            instance.setWorkerPool(getWorkerPool().cloneJcaWorkerPoolType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        // The argument is ignored; the name is always connector.
        return "connector";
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
        // equals and hashCode both go through JeusBindingInterface. Change them together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
