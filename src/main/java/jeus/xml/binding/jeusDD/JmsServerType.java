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
 * <p>Java class for jms-serverType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-serverType", propOrder = {"connectionFactory", "persistenceStore", "serviceConfig", "threadPool"})
public class JmsServerType implements Serializable, JeusBindingInterface {

    // JAXB uses these fields directly. A list element missing from the XML stays null until its
    // getter creates it, and a missing single element stays null.
    @XmlElement(name = "connection-factory")
    protected List<ConnectionFactoryType> connectionFactory;
    @XmlElement(name = "persistence-store")
    protected PersistenceStoreType persistenceStore;
    @XmlElement(name = "service-config")
    protected List<JmsServiceConfigType> serviceConfig;
    @XmlElement(name = "thread-pool")
    protected JmsThreadPoolType threadPool;

    // This map is not bound to XML. Cloning merges its entries into the target's map.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the connectionFactory property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ConnectionFactoryType> getConnectionFactory() {
        if (connectionFactory == null) {
            connectionFactory = new ArrayList<ConnectionFactoryType>();
        }
        return this.connectionFactory;
    }

    // Null and empty both count as unset, so the getter's lazy creation alone does not change this
    // result.
    public boolean isSetConnectionFactory() {
        return ((this.connectionFactory != null) && (!this.connectionFactory.isEmpty()));
    }

    // After this call, lists returned earlier no longer affect this object.
    public void unsetConnectionFactory() {
        this.connectionFactory = null;
    }

    public PersistenceStoreType getPersistenceStore() {
        return persistenceStore;
    }

    // No unset method exists for this element. Passing null clears it and makes
    // isSetPersistenceStore false.
    public void setPersistenceStore(PersistenceStoreType value) {
        this.persistenceStore = value;
    }

    public boolean isSetPersistenceStore() {
        return (this.persistenceStore != null);
    }

    /**
     * Gets the value of the serviceConfig property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JmsServiceConfigType> getServiceConfig() {
        if (serviceConfig == null) {
            serviceConfig = new ArrayList<JmsServiceConfigType>();
        }
        return this.serviceConfig;
    }

    public boolean isSetServiceConfig() {
        return ((this.serviceConfig != null) && (!this.serviceConfig.isEmpty()));
    }

    public void unsetServiceConfig() {
        this.serviceConfig = null;
    }

    public JmsThreadPoolType getThreadPool() {
        return threadPool;
    }

    // As with the persistence store, passing null clears the value.
    public void setThreadPool(JmsThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    public void fillDefault() throws JAXBException {
        // Each child is visited only when present, and the guards keep the getters from creating
        // empty lists as a side effect.
        if (isSetConnectionFactory()) {
            for (ConnectionFactoryType item : getConnectionFactory()) {
                item.fillDefault();
            }
        }
        if (isSetPersistenceStore()) {
            getPersistenceStore().fillDefault();
        }
        if (isSetServiceConfig()) {
            for (JmsServiceConfigType item : getServiceConfig()) {
                item.fillDefault();
            }
        }
        if (isSetThreadPool()) {
            getThreadPool().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetConnectionFactory()) {
            for (ConnectionFactoryType item : getConnectionFactory()) {
                item.cleanDefault();
            }
        }
        if (isSetPersistenceStore()) {
            getPersistenceStore().cleanDefault();
        }
        if (isSetServiceConfig()) {
            for (JmsServiceConfigType item : getServiceConfig()) {
                item.cleanDefault();
            }
        }
        if (isSetThreadPool()) {
            getThreadPool().cleanDefault();
        }
    }

    public JmsServerType cloneJmsServerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JmsServerType instance;
        try {
            // The runtime class needs an accessible no-arg constructor. Reflection failures are
            // rethrown unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsServerType();
    }

    public JmsServerType cloneType(JmsServerType instance) throws JAXBException {
        // Entries already in the target survive, and on duplicate keys this object's values
        // overwrite them. The map values themselves are shared.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // Lists are appended to, not replaced, and every child is deep-copied through its own
        // clone method.
        if (isSetConnectionFactory()) {
            List<ConnectionFactoryType> dest = instance.getConnectionFactory();
            for (ConnectionFactoryType item : getConnectionFactory()) {
                dest.add(item.cloneConnectionFactoryType());
            }
        }
        // If this object has no persistence store, the target keeps whatever it already holds.
        if (isSetPersistenceStore()) {
            instance.setPersistenceStore(getPersistenceStore().clonePersistenceStoreType());
        }
        if (isSetServiceConfig()) {
            List<JmsServiceConfigType> dest = instance.getServiceConfig();
            for (JmsServiceConfigType item : getServiceConfig()) {
                dest.add(item.cloneJmsServiceConfigType());
            }
        }
        if (isSetThreadPool()) {
            instance.setThreadPool(getThreadPool().cloneJmsThreadPoolType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The parameter is unused, and the name is constant.
    public String getRootName(String dummy) {
        return "jms-server";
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

    // equals and hashCode are delegated together. Change them as a pair so that equal objects keep
    // equal hashes.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
