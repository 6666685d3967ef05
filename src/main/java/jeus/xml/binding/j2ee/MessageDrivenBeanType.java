package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for message-driven-beanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-driven-beanType", propOrder = {
    "ejbName",
    "mappedName",
    "ejbClass",
    "messagingType",
    "timeoutMethod",
    "timer",
    "transactionType",
    "messageSelector",
    "acknowledgeMode",
    "messageDrivenDestination",
    "messageDestinationType",
    "messageDestinationLink",
    "activationConfig",
    "aroundInvoke",
    "envEntry",
    "ejbRef",
    "ejbLocalRef",
    "serviceRef",
    "resourceRef",
    "resourceEnvRef",
    "messageDestinationRef",
    "persistenceContextRef",
    "persistenceUnitRef",
    "postConstruct",
    "preDestroy",
    "dataSource",
    "jmsConnectionFactory",
    "jmsDestination",
    "mailSession",
    "connectionFactory",
    "administeredObject",
    "securityRoleRef",
    "securityIdentity"
})
public class MessageDrivenBeanType
    implements Serializable
{

    // JAXB reads and writes these fields directly, and every field name must appear in propOrder.
    // That list also fixes the order elements are written in, so a new field goes there in schema
    // position.
    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    @XmlElement(name = "ejb-class")
    protected EjbClassType ejbClass;
    @XmlElement(name = "messaging-type")
    protected FullyQualifiedClassType messagingType;
    // At most one timeout method, unlike timer, which may repeat.
    @XmlElement(name = "timeout-method")
    protected NamedMethodType timeoutMethod;
    // Without @XmlElement the element name is the field name, timer; renaming the field changes
    // the XML.
    protected java.util.List<TimerType> timer;
    @XmlElement(name = "transaction-type")
    protected TransactionTypeType transactionType;
    // message-selector, acknowledge-mode and message-driven-destination come from the EJB 2.0
    // descriptors; where an activation-config property of the same name is given, it is used instead.
    @XmlElement(name = "message-selector")
    protected java.lang.String messageSelector;
    // Null when the descriptor has no acknowledge-mode.
    @XmlElement(name = "acknowledge-mode")
    protected AcknowledgeModeType acknowledgeMode;
    @XmlElement(name = "message-driven-destination")
    protected MessageDrivenDestinationType messageDrivenDestination;
    @XmlElement(name = "message-destination-type")
    protected MessageDestinationTypeType messageDestinationType;
    @XmlElement(name = "message-destination-link")
    protected MessageDestinationLinkType messageDestinationLink;
    // Null when there is no activation-config element.
    @XmlElement(name = "activation-config")
    protected ActivationConfigType activationConfig;
    // around-invoke entries keep document order, and the list returns them in that order.
    @XmlElement(name = "around-invoke")
    protected java.util.List<AroundInvokeType> aroundInvoke;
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
    // post-construct and pre-destroy share LifecycleCallbackType; only the element name decides
    // which list an entry joins.
    @XmlElement(name = "post-construct")
    protected java.util.List<LifecycleCallbackType> postConstruct;
    @XmlElement(name = "pre-destroy")
    protected java.util.List<LifecycleCallbackType> preDestroy;
    // The resource definitions from data-source to administered-object are plain lists with no
    // isSet checks.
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
    @XmlElement(name = "security-role-ref")
    protected java.util.List<SecurityRoleRefType> securityRoleRef;
    // At most one security-identity; null when absent.
    @XmlElement(name = "security-identity")
    protected SecurityIdentityType securityIdentity;

    public EjbNameType getEjbName() {
        return ejbName;
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    // False when mapped-name is absent.
    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    public EjbClassType getEjbClass() {
        return ejbClass;
    }

    public FullyQualifiedClassType getMessagingType() {
        return messagingType;
    }

    public NamedMethodType getTimeoutMethod() {
        return timeoutMethod;
    }

    // Never null: the first call creates an empty live list, so items added through it are
    // marshalled.
    public java.util.List<TimerType> getTimer() {
        if (timer == null) {
            timer = new java.util.ArrayList<TimerType>();
        }
        return this.timer;
    }

    // True only for a non-empty list; calling getTimer first still leaves it false.
    public boolean isSetTimer() {
        return ((this.timer!= null)&&(!this.timer.isEmpty()));
    }

    public TransactionTypeType getTransactionType() {
        return transactionType;
    }

    // Null when the descriptor has no message-selector element.
    public java.lang.String getMessageSelector() {
        return messageSelector;
    }

    public AcknowledgeModeType getAcknowledgeMode() {
        return acknowledgeMode;
    }

    public MessageDrivenDestinationType getMessageDrivenDestination() {
        return messageDrivenDestination;
    }

    public MessageDestinationTypeType getMessageDestinationType() {
        return messageDestinationType;
    }

    public MessageDestinationLinkType getMessageDestinationLink() {
        return messageDestinationLink;
    }

    public ActivationConfigType getActivationConfig() {
        return activationConfig;
    }

    // Never null and live, like getTimer.
    public java.util.List<AroundInvokeType> getAroundInvoke() {
        if (aroundInvoke == null) {
            aroundInvoke = new java.util.ArrayList<AroundInvokeType>();
        }
        return this.aroundInvoke;
    }

    // Same rule as isSetTimer: an empty list counts as unset.
    public boolean isSetAroundInvoke() {
        return ((this.aroundInvoke!= null)&&(!this.aroundInvoke.isEmpty()));
    }

    // There is no isSet check, so a missing env-entry list and an empty one look the same. The
    // same holds for the reference lists down to getPersistenceUnitRef.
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

    // Never null and live; entries keep document order.
    public java.util.List<LifecycleCallbackType> getPostConstruct() {
        if (postConstruct == null) {
            postConstruct = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.postConstruct;
    }

    // Same rule as isSetTimer: an empty list counts as unset.
    public boolean isSetPostConstruct() {
        return ((this.postConstruct!= null)&&(!this.postConstruct.isEmpty()));
    }

    public java.util.List<LifecycleCallbackType> getPreDestroy() {
        if (preDestroy == null) {
            preDestroy = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.preDestroy;
    }

    // Same rule as isSetTimer: an empty list counts as unset.
    public boolean isSetPreDestroy() {
        return ((this.preDestroy!= null)&&(!this.preDestroy.isEmpty()));
    }

    // Never null; the same lazy, live pattern holds for the other resource lists through
    // getAdministeredObject.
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

    // Never null and live; a missing security-role-ref list reads as empty.
    public java.util.List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new java.util.ArrayList<SecurityRoleRefType>();
        }
        return this.securityRoleRef;
    }

    // Null when the descriptor has no security-identity.
    public SecurityIdentityType getSecurityIdentity() {
        return securityIdentity;
    }
}
