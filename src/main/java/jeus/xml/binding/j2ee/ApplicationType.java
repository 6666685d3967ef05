package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for applicationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = {
    "applicationName",
    "initializeInOrder",
    "module",
    "libraryDirectory",
    "envEntry",
    "ejbRef",
    "ejbLocalRef",
    "serviceRef",
    "resourceRef",
    "resourceEnvRef",
    "messageDestinationRef",
    "persistenceContextRef",
    "persistenceUnitRef",
    "messageDestination",
    "dataSource",
    "jmsConnectionFactory",
    "jmsDestination",
    "mailSession",
    "connectionFactory",
    "administeredObject"
})
public class ApplicationType
    implements Serializable
{

    // String is this package's String type, not java.lang.String. The version attribute names
    // java.lang.String explicitly.
    @XmlElement(name = "application-name")
    protected String applicationName;
    // GenericBooleanType, not a Java boolean. Null means the element was absent, which
    // isSetInitializeInOrder reports.
    @XmlElement(name = "initialize-in-order")
    protected GenericBooleanType initializeInOrder;
    // No @XmlElement, so this binds to elements named module. propOrder must list it under the
    // same field name.
    protected java.util.List<ModuleType> module;
    @XmlElement(name = "library-directory")
    protected PathType libraryDirectory;
    @XmlElement(name = "env-entry")
    protected java.util.List<EnvEntryType> envEntry;
    @XmlElement(name = "ejb-ref")
    protected java.util.List<EjbRefType> ejbRef;
    @XmlElement(name = "ejb-local-ref")
    protected java.util.List<EjbLocalRefType> ejbLocalRef;
    @XmlElement(name = "service-ref")
    protected java.util.List<ServiceRefType> serviceRef;
    @XmlElement(name = "resource-ref")
    protected java.util.List<ResourceRefType> resourceRef;
    @XmlElement(name = "resource-env-ref")
    protected java.util.List<ResourceEnvRefType> resourceEnvRef;
    @XmlElement(name = "message-destination-ref")
    protected java.util.List<MessageDestinationRefType> messageDestinationRef;
    @XmlElement(name = "persistence-context-ref")
    protected java.util.List<PersistenceContextRefType> persistenceContextRef;
    @XmlElement(name = "persistence-unit-ref")
    protected java.util.List<PersistenceUnitRefType> persistenceUnitRef;
    @XmlElement(name = "message-destination")
    protected java.util.List<MessageDestinationType> messageDestination;
    @XmlElement(name = "data-source")
    protected java.util.List<DataSourceType> dataSource;
    @XmlElement(name = "jms-connection-factory")
    protected java.util.List<JmsConnectionFactoryType> jmsConnectionFactory;
    @XmlElement(name = "jms-destination")
    protected java.util.List<JmsDestinationType> jmsDestination;
    @XmlElement(name = "mail-session")
    protected java.util.List<MailSessionType> mailSession;
    @XmlElement(name = "connection-factory")
    protected java.util.List<ConnectionFactoryResourceType> connectionFactory;
    @XmlElement(name = "administered-object")
    protected java.util.List<AdministeredObjectType> administeredObject;
    // version is the only member here with a setter. Every list is populated by adding to what its
    // getter returns.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    public String getApplicationName() {
        return applicationName;
    }

    // isSet methods exist only for single-valued members. For list members, check isEmpty on the
    // getter's result instead.
    public boolean isSetApplicationName() {
        return (this.applicationName!= null);
    }

    public GenericBooleanType getInitializeInOrder() {
        return initializeInOrder;
    }

    public boolean isSetInitializeInOrder() {
        return (this.initializeInOrder!= null);
    }

    // The first call stores an empty ArrayList, so later calls never return null and the same live
    // list comes back each time. Entries added to it are marshalled in list order. The other list
    // getters below follow this pattern.
    public java.util.List<ModuleType> getModule() {
        if (module == null) {
            module = new java.util.ArrayList<ModuleType>();
        }
        return this.module;
    }

    // Returns null when library-directory is absent. Check isSetLibraryDirectory before
    // dereferencing.
    public PathType getLibraryDirectory() {
        return libraryDirectory;
    }

    public boolean isSetLibraryDirectory() {
        return (this.libraryDirectory!= null);
    }

    public java.util.List<EnvEntryType> getEnvEntry() {
        if (envEntry == null) {
            envEntry = new java.util.ArrayList<EnvEntryType>();
        }
        return this.envEntry;
    }

    public java.util.List<EjbRefType> getEjbRef() {
        if (ejbRef == null) {
            ejbRef = new java.util.ArrayList<EjbRefType>();
        }
        return this.ejbRef;
    }

    public java.util.List<EjbLocalRefType> getEjbLocalRef() {
        if (ejbLocalRef == null) {
            ejbLocalRef = new java.util.ArrayList<EjbLocalRefType>();
        }
        return this.ejbLocalRef;
    }

    public java.util.List<ServiceRefType> getServiceRef() {
        if (serviceRef == null) {
            serviceRef = new java.util.ArrayList<ServiceRefType>();
        }
        return this.serviceRef;
    }

    public java.util.List<ResourceRefType> getResourceRef() {
        if (resourceRef == null) {
            resourceRef = new java.util.ArrayList<ResourceRefType>();
        }
        return this.resourceRef;
    }

    public java.util.List<ResourceEnvRefType> getResourceEnvRef() {
        if (resourceEnvRef == null) {
            resourceEnvRef = new java.util.ArrayList<ResourceEnvRefType>();
        }
        return this.resourceEnvRef;
    }

    public java.util.List<MessageDestinationRefType> getMessageDestinationRef() {
        if (messageDestinationRef == null) {
            messageDestinationRef = new java.util.ArrayList<MessageDestinationRefType>();
        }
        return this.messageDestinationRef;
    }

    public java.util.List<PersistenceContextRefType> getPersistenceContextRef() {
        if (persistenceContextRef == null) {
            persistenceContextRef = new java.util.ArrayList<PersistenceContextRefType>();
        }
        return this.persistenceContextRef;
    }

    public java.util.List<PersistenceUnitRefType> getPersistenceUnitRef() {
        if (persistenceUnitRef == null) {
            persistenceUnitRef = new java.util.ArrayList<PersistenceUnitRefType>();
        }
        return this.persistenceUnitRef;
    }

    public java.util.List<MessageDestinationType> getMessageDestination() {
        if (messageDestination == null) {
            messageDestination = new java.util.ArrayList<MessageDestinationType>();
        }
        return this.messageDestination;
    }

    public java.util.List<DataSourceType> getDataSource() {
        if (dataSource == null) {
            dataSource = new java.util.ArrayList<DataSourceType>();
        }
        return this.dataSource;
    }

    public java.util.List<JmsConnectionFactoryType> getJmsConnectionFactory() {
        if (jmsConnectionFactory == null) {
            jmsConnectionFactory = new java.util.ArrayList<JmsConnectionFactoryType>();
        }
        return this.jmsConnectionFactory;
    }

    public java.util.List<JmsDestinationType> getJmsDestination() {
        if (jmsDestination == null) {
            jmsDestination = new java.util.ArrayList<JmsDestinationType>();
        }
        return this.jmsDestination;
    }

    public java.util.List<MailSessionType> getMailSession() {
        if (mailSession == null) {
            mailSession = new java.util.ArrayList<MailSessionType>();
        }
        return this.mailSession;
    }

    public java.util.List<ConnectionFactoryResourceType> getConnectionFactory() {
        if (connectionFactory == null) {
            connectionFactory = new java.util.ArrayList<ConnectionFactoryResourceType>();
        }
        return this.connectionFactory;
    }

    public java.util.List<AdministeredObjectType> getAdministeredObject() {
        if (administeredObject == null) {
            administeredObject = new java.util.ArrayList<AdministeredObjectType>();
        }
        return this.administeredObject;
    }

    public java.lang.String getVersion() {
        return version;
    }

    // Passing null clears the attribute, and JAXB then omits it when marshalling.
    public void setVersion(java.lang.String value) {
        this.version = value;
    }
}
