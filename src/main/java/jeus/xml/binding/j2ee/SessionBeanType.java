package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for session-beanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-beanType", propOrder = {
    "ejbName",
    "mappedName",
    "home",
    "remote",
    "localHome",
    "local",
    "businessLocal",
    "businessRemote",
    "localBean",
    "serviceEndpoint",
    "ejbClass",
    "sessionType",
    "statefulTimeout",
    "timeoutMethod",
    "timer",
    "concurrencyManagementType",
    "concurrentMethod",
    "dependsOn",
    "initMethod",
    "removeMethod",
    "asyncMethod",
    "transactionType",
    "afterBeginMethod",
    "beforeCompletionMethod",
    "afterCompletionMethod",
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
    "postActivate",
    "prePassivate",
    "securityRoleRef",
    "securityIdentity",
    "passivationCapable"
})
public class SessionBeanType
    implements Serializable
{

    // The fields must stay in step with propOrder: a bound field missing from it, or a name in it
    // with no field, makes JAXB reject the class when the context is built. That order is also the
    // element order written on marshal.
    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;
    // mapped-name is a single XsdStringType, null when absent.
    @XmlElement(name = "mapped-name")
    protected XsdStringType mappedName;
    // home, remote and local have no XmlElement, so each binds to an element named like its field.
    protected HomeType home;
    protected RemoteType remote;
    @XmlElement(name = "local-home")
    protected LocalHomeType localHome;
    protected LocalType local;
    // business-local and business-remote repeat, one entry per interface class, in document order.
    @XmlElement(name = "business-local")
    protected java.util.List<FullyQualifiedClassType> businessLocal;
    @XmlElement(name = "business-remote")
    protected java.util.List<FullyQualifiedClassType> businessRemote;
    // local-bean has no content; only whether it was present matters, and null means it was not.
    @XmlElement(name = "local-bean")
    protected EmptyType localBean;
    @XmlElement(name = "service-endpoint")
    protected FullyQualifiedClassType serviceEndpoint;
    @XmlElement(name = "ejb-class")
    protected EjbClassType ejbClass;
    // Null when session-type is absent; isSetSessionType tests just that.
    @XmlElement(name = "session-type")
    protected SessionTypeType sessionType;
    @XmlElement(name = "stateful-timeout")
    protected StatefulTimeoutType statefulTimeout;
    // The bean-level timeout method; each timer entry carries its own timeout-method as well.
    @XmlElement(name = "timeout-method")
    protected NamedMethodType timeoutMethod;
    // No XmlElement here: the repeated elements are named timer.
    protected java.util.List<TimerType> timer;
    @XmlElement(name = "concurrency-management-type")
    protected ConcurrencyManagementTypeType concurrencyManagementType;
    @XmlElement(name = "concurrent-method")
    protected java.util.List<ConcurrentMethodType> concurrentMethod;
    // depends-on is a single element, null when absent, not a list.
    @XmlElement(name = "depends-on")
    protected DependsOnType dependsOn;
    // init-method and remove-method repeat; each list keeps document order.
    @XmlElement(name = "init-method")
    protected java.util.List<InitMethodType> initMethod;
    @XmlElement(name = "remove-method")
    protected java.util.List<RemoveMethodType> removeMethod;
    @XmlElement(name = "async-method")
    protected java.util.List<AsyncMethodType> asyncMethod;
    // transaction-type is null when absent; there is no isSet method for it.
    @XmlElement(name = "transaction-type")
    protected TransactionTypeType transactionType;
    // The three synchronization callbacks are single elements, each null when absent.
    @XmlElement(name = "after-begin-method")
    protected NamedMethodType afterBeginMethod;
    @XmlElement(name = "before-completion-method")
    protected NamedMethodType beforeCompletionMethod;
    @XmlElement(name = "after-completion-method")
    protected NamedMethodType afterCompletionMethod;
    // around-invoke entries are kept in the order they were read.
    @XmlElement(name = "around-invoke")
    protected java.util.List<AroundInvokeType> aroundInvoke;
    // env-entry through persistence-unit-ref are repeated reference elements, each in its own list
    // in document order.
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
    // post-construct, pre-destroy, post-activate and pre-passivate all use LifecycleCallbackType;
    // only the element name, and so the field, tells them apart.
    @XmlElement(name = "post-construct")
    protected java.util.List<LifecycleCallbackType> postConstruct;
    @XmlElement(name = "pre-destroy")
    protected java.util.List<LifecycleCallbackType> preDestroy;
    // data-source through administered-object are repeated resource definitions, each kept in
    // document order.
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
    @XmlElement(name = "post-activate")
    protected java.util.List<LifecycleCallbackType> postActivate;
    @XmlElement(name = "pre-passivate")
    protected java.util.List<LifecycleCallbackType> prePassivate;
    // security-role-ref repeats; security-identity below is single and null when absent.
    @XmlElement(name = "security-role-ref")
    protected java.util.List<SecurityRoleRefType> securityRoleRef;
    @XmlElement(name = "security-identity")
    protected SecurityIdentityType securityIdentity;
    // Boxed so that an absent passivation-capable (null) can be told from an explicit false.
    @XmlElement(name = "passivation-capable")
    protected Boolean passivationCapable;

    // ejb-name has no isSet method; a null return means the element was absent.
    public EjbNameType getEjbName() {
        return ejbName;
    }

    public XsdStringType getMappedName() {
        return mappedName;
    }

    // Only tests the field for null.
    public boolean isSetMappedName() {
        return (this.mappedName!= null);
    }

    public HomeType getHome() {
        return home;
    }

    public RemoteType getRemote() {
        return remote;
    }

    public LocalHomeType getLocalHome() {
        return localHome;
    }

    public LocalType getLocal() {
        return local;
    }

    // Never returns null: an absent list is created empty on first call. The live list is
    // returned, so changes to it change this bean. The other list getters here work the same way.
    public java.util.List<FullyQualifiedClassType> getBusinessLocal() {
        if (businessLocal == null) {
            businessLocal = new java.util.ArrayList<FullyQualifiedClassType>();
        }
        return this.businessLocal;
    }

    public java.util.List<FullyQualifiedClassType> getBusinessRemote() {
        if (businessRemote == null) {
            businessRemote = new java.util.ArrayList<FullyQualifiedClassType>();
        }
        return this.businessRemote;
    }

    public EmptyType getLocalBean() {
        return localBean;
    }

    public FullyQualifiedClassType getServiceEndpoint() {
        return serviceEndpoint;
    }

    public EjbClassType getEjbClass() {
        return ejbClass;
    }

    public SessionTypeType getSessionType() {
        return sessionType;
    }

    public boolean isSetSessionType() {
        return (this.sessionType!= null);
    }

    public StatefulTimeoutType getStatefulTimeout() {
        return statefulTimeout;
    }

    public NamedMethodType getTimeoutMethod() {
        return timeoutMethod;
    }

    public java.util.List<TimerType> getTimer() {
        if (timer == null) {
            timer = new java.util.ArrayList<TimerType>();
        }
        return this.timer;
    }

    // False both when no list was created and when it is empty, so calling getTimer first does not
    // make this true.
    public boolean isSetTimer() {
        return ((this.timer!= null)&&(!this.timer.isEmpty()));
    }

    public ConcurrencyManagementTypeType getConcurrencyManagementType() {
        return concurrencyManagementType;
    }

    public java.util.List<ConcurrentMethodType> getConcurrentMethod() {
        if (concurrentMethod == null) {
            concurrentMethod = new java.util.ArrayList<ConcurrentMethodType>();
        }
        return this.concurrentMethod;
    }

    public DependsOnType getDependsOn() {
        return dependsOn;
    }

    public java.util.List<InitMethodType> getInitMethod() {
        if (initMethod == null) {
            initMethod = new java.util.ArrayList<InitMethodType>();
        }
        return this.initMethod;
    }

    public java.util.List<RemoveMethodType> getRemoveMethod() {
        if (removeMethod == null) {
            removeMethod = new java.util.ArrayList<RemoveMethodType>();
        }
        return this.removeMethod;
    }

    public java.util.List<AsyncMethodType> getAsyncMethod() {
        if (asyncMethod == null) {
            asyncMethod = new java.util.ArrayList<AsyncMethodType>();
        }
        return this.asyncMethod;
    }

    public TransactionTypeType getTransactionType() {
        return transactionType;
    }

    public NamedMethodType getAfterBeginMethod() {
        return afterBeginMethod;
    }

    public NamedMethodType getBeforeCompletionMethod() {
        return beforeCompletionMethod;
    }

    public NamedMethodType getAfterCompletionMethod() {
        return afterCompletionMethod;
    }

    public java.util.List<AroundInvokeType> getAroundInvoke() {
        if (aroundInvoke == null) {
            aroundInvoke = new java.util.ArrayList<AroundInvokeType>();
        }
        return this.aroundInvoke;
    }

    // Same null-or-empty test as isSetTimer.
    public boolean isSetAroundInvoke() {
        return ((this.aroundInvoke!= null)&&(!this.aroundInvoke.isEmpty()));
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

    public java.util.List<LifecycleCallbackType> getPostConstruct() {
        if (postConstruct == null) {
            postConstruct = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.postConstruct;
    }

    public boolean isSetPostConstruct() {
        return ((this.postConstruct!= null)&&(!this.postConstruct.isEmpty()));
    }

    public java.util.List<LifecycleCallbackType> getPreDestroy() {
        if (preDestroy == null) {
            preDestroy = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.preDestroy;
    }

    public boolean isSetPreDestroy() {
        return ((this.preDestroy!= null)&&(!this.preDestroy.isEmpty()));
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

    public java.util.List<LifecycleCallbackType> getPostActivate() {
        if (postActivate == null) {
            postActivate = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.postActivate;
    }

    public boolean isSetPostActivate() {
        return ((this.postActivate!= null)&&(!this.postActivate.isEmpty()));
    }

    public java.util.List<LifecycleCallbackType> getPrePassivate() {
        if (prePassivate == null) {
            prePassivate = new java.util.ArrayList<LifecycleCallbackType>();
        }
        return this.prePassivate;
    }

    public boolean isSetPrePassivate() {
        return ((this.prePassivate!= null)&&(!this.prePassivate.isEmpty()));
    }

    public java.util.List<SecurityRoleRefType> getSecurityRoleRef() {
        if (securityRoleRef == null) {
            securityRoleRef = new java.util.ArrayList<SecurityRoleRefType>();
        }
        return this.securityRoleRef;
    }

    public SecurityIdentityType getSecurityIdentity() {
        return securityIdentity;
    }

    // Returns the Boolean itself: null when passivation-capable is absent, and unboxing that
    // throws NullPointerException. Check isSetPassivationCapable first.
    public Boolean isPassivationCapable() {
        return passivationCapable;
    }

    public boolean isSetPassivationCapable() {
        return (this.passivationCapable!= null);
    }
}
