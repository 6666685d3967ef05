package jeus.ejb.container3;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionAttributeType;
import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.connector.ManagedResourceAdapter;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.InjectionInfo;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.namingenv.ResourceRef;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBStatus;
import jeus.ejb.MDBConstants;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.connector.EJBMessageEndpointFactory;
import jeus.ejb.connector.InflowXAResource;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.InstantRecyclerControlable;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.container.MDServerSessionPoolImpl;
import jeus.ejb.container3.wrapper.XAQueueConnectionFactoryWrapper;
import jeus.ejb.container3.wrapper.XATopicConnectionFactoryWrapper;
import jeus.ejb.ejbserver.containerinfo.MessageDrivenContainerInfo;
import jeus.ejb.generator.CodeGenerationException;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.ejb.generator.GeneratedInterfaceProvider;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.server.JeusServerException;
import jeus.server.ResourceLeakManager;
import jeus.server.identity.JeusEngineType;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.transaction.logging.InboundConnectorXAResourceFactory;
import jeus.util.ExecutionContext;
import jeus.util.UserLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB5;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ThreadPoolExecutor;

/**
 * MessageDrivenContainer class is a container for Message Driven beans.
 */

public class MessageDrivenContainer extends BaseBeanContainer implements
        InstantRecyclerControlable {
	/**
	 * Logger for the resource adapter delivery path, used by beforeDelivery and afterDelivery,
	 * while the other paths log through the inherited logger.
	 */
	private static final JeusLogger jcaLogger = JeusLogger.getLogger("jeus.ejb.connector");

    protected MessageDrivenBeanInfo beanInfo;
    /**
     * True only when the bean class implements MessageDrivenBean; in that case the constructor
     * registers the setMessageDrivenContext injection and ejbRemove as a PreDestroy callback.
     */
    protected boolean isMessageDrivenBeanImpl;

    /**
     * JMS connection opened by initializeConnection on the non-adapter path; whether it is a queue
     * or topic connection, and XA or not, decides which kind of session createServerSession
     * creates. stopService closes it after the consumer.
     */
    private Connection connection;

	/**
	 * Server session pool handed to the ConnectionConsumer; it is built by createServerSessionPool
	 * before the consumer exists, and its elements come from createPoolElement.
	 */
	protected MDServerSessionPoolImpl ejbMDBeanPool;
    /**
     * True when the looked-up destination is a Queue; any other destination is treated as a Topic
     * by the casts in initializeConnection and createServerSession.
     */
    private boolean isQueue;
    private ConnectionConsumer conConsumer = null;

    /**
     * Passed as the resource type argument to the XA factory wrappers in initializeConnection, one
     * value for queues and one for topics.
     */
    private static final int RESOURCE_TYPE_XA_QCF = 5;
    private static final int RESOURCE_TYPE_XA_TCF = 6;

    /**
     * One entry per public method of the listener interface, filled by initMessageListenerInfo;
     * the attribute stays null for bean-managed transactions, and getTxAttrForMethod maps null to
     * NOT_SUPPORTED.
     */
    private HashMap<Method, ListenerMethodInfo> listenerMethodInfo;
    /**
     * Set when the listener interface is javax.jms.MessageListener or a subtype; createEJBBean
     * then wraps every new bean in a MessageListenerWrapper.
     */
    private boolean isJMSMessageListener;
    private boolean isJMSMessageListenerImpl;

    /**
     * Set only for JMS listeners, from the bean class's onMessage(Message); txAttr is its
     * attribute, which drives isTxRequired and the onMessage transaction interceptor, and it stays
     * null otherwise.
     */
    private Method onMessageMethod;
    private TransactionAttributeType txAttr;
    
    private EJBMessageEndpointFactory messageEndpointFactory;
    private ManagedResourceAdapter managedRA;
    private ActivationSpec activationSpec;

    /**
     * Registered on the management model in setBeanModel next to the bean count statistics.
     */
    public CountStatisticHolder messageCount = 
        new CountStatisticHolder("messages", "MessageCount", "message", "the number of messages received"); 

    /**
     * Transactions that already have a synchronization registered by preInvokeTx; afterCompletion
     * removes them, and every access locks the set itself.
     */
    protected final HashSet<Transaction> txList = new HashSet<Transaction>();

    /**
     * Created with the server session pool and sized by the descriptor's thread pool maximum;
     * execute hands sessions to it, and undeploy shuts it down.
     */
    private ThreadPoolExecutor threadPool;

    /**
     * Set once an XA connection is created, so that createServerSession opens XA sessions instead
     * of plain ones.
     */
    private boolean isXa;    
    
    /**
     * Both generated classes are set only when the listener interface has no methods;
     * createMessageBeanProxy uses them instead of a plain proxy of the listener interface.
     */
    private Class _generated_messageBeanListenerInterface;
    private Class _generated_messageBeanSubclassForEndpoint;    
    
    /**
     * Decided once in the constructor and read by start, stop and statistics to choose between the
     * adapter path and the JMS path.
     */
    private boolean useResourceAdaptor = false;

	public MessageDrivenContainer(MessageDrivenBeanInfo beanInfo,
			ArchiveClassLoader loader, String securityDomain) throws ContainerException, EJBDeploymentException {
        
        super(beanInfo, loader, securityDomain);
        this.beanInfo = beanInfo;
        
        // An adapter mapped to the listener interface name turns on the adapter path even when the
        // descriptor does not ask for one.
        ManagedResourceAdapter mappedManagedResourceAdapter = 
            ResourceAdapterModuleDeployer.getManagedResourceAdapterMappedToMessageListener(beanInfo.getListenerInterface().getName());
        
        useResourceAdaptor = beanInfo.useResourceAdapter() || mappedManagedResourceAdapter != null;
        // Logs only when the mapping alone enabled the adapter path; mappedManagedResourceAdapter
        // is non-null here because useResourceAdaptor can only be true through it.
        if (useResourceAdaptor && !beanInfo.useResourceAdapter() &&
            logger.isLoggable(JeusMessage_EJB5._3996_LEVEL)) {
            logger.log(JeusMessage_EJB5._3996_LEVEL, JeusMessage_EJB5._3996,
                       mappedManagedResourceAdapter.getModuleId(),
                       beanInfo.getListenerInterface().getName());
        }
        
        // Classes are generated before the listener info is built; initMessageListenerInfo then
        // reads the listener interface's methods and its JMS type.
        generateClasses();
        initMessageListenerInfo();

		// For beans that implement MessageDrivenBean, the context setter becomes an injection
		// target and ejbRemove becomes a PreDestroy callback, so the interface lifecycle runs
		// through the same callback machinery as annotated beans.
		if (MessageDrivenBean.class.isAssignableFrom(beanClass)) {
            isMessageDrivenBeanImpl = true;
            try {
                Method setContext = beanClass.getMethod("setMessageDrivenContext",
                        MessageDrivenContext.class);
                NamingEnvironment beanClassNamingEnv = beanInfo.getBeanNamingEnvironment();
                // The entry is added only when none is declared yet for setMessageDrivenContext,
                // so an explicit declaration is not duplicated; its name comes from the method's
                // default entry name.
                if (beanClassNamingEnv.getInjectionInfo(setContext) == null) {
                    String name = EnvironmentAnnotationProcessor.getDefaultEntryName(setContext);
                    ResourceRef entry = new ResourceRef(name, MessageDrivenContext.class);
                    InjectionInfo injection = new InjectionInfo(name, setContext);
                    beanClassNamingEnv.addEntry(beanClass, entry);
                    beanClassNamingEnv.addInjectionInfo(injection);
                }

                // The interface declares ejbRemove, so a NoSuchMethodException here aborts
                // deployment with an EJBDeploymentException.
                Method ejbRemove = beanClass.getMethod("ejbRemove");
                beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(
                        CallbackType.PRE_DESTROY, ejbRemove);
            } catch (NoSuchMethodException ex) {
                throw new EJBDeploymentException(ex);
            }
		}
        // ejbCreate is optional for every bean: when present it is registered as PostConstruct,
        // and when absent the bean simply has no such callback.
        try {
            Method ejbCreate = beanClass.getMethod("ejbCreate");
            beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_CONSTRUCT, ejbCreate);
        } catch (NoSuchMethodException ex) {
            // ignored
        }
		// Persistent timers are only prepared here; postStartService starts them after the service
		// is running.
		preparePersistentTimers();
	}

	@Override
	public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
		EJB mo;
		// The created management bean is kept as realMBean, and setBeanModel attaches this
		// container's statistics to it.
		mo = (EJB) jeus.management.j2ee.MessageDrivenBean.createMBean(beanName, parent, this);
		realMBean = mo;
		setBeanModel(mo);
		return mo;
	}

	/**
	 * Fails deployment when a JMS listener bean has no public onMessage(Message), since txAttr and
	 * the onMessage interceptor chain depend on that method.
	 */
	private void initMessageListenerInfo() throws EJBDeploymentException {
        Class messageListenerInterface = beanInfo.getListenerInterface();

        if (MessageListener.class.isAssignableFrom(messageListenerInterface)) {
            isJMSMessageListener = true;
            if (MessageListener.class.isAssignableFrom(beanClass)) {
                isJMSMessageListenerImpl = true;
            }
            try {
                onMessageMethod = beanClass.getMethod("onMessage", Message.class);
                txAttr = beanInfo.getTxAttrTable().get(onMessageMethod, null);
            } catch (NoSuchMethodException ex) {
                throw new EJBDeploymentException(JeusMessageBundles.getMessage(
                        JeusMessage_EJB12._9433, moduleId, beanName,
                        beanClass.getName()));
            }
        }

        // getMethods on an interface also returns inherited methods; a listener interface without
        // methods leaves the map empty, so every lookup falls back to NOT_SUPPORTED.
        Method[] methods = messageListenerInterface.getMethods();
        listenerMethodInfo = new HashMap<Method, ListenerMethodInfo>();
        for (Method method : methods) {
            ListenerMethodInfo info = new ListenerMethodInfo();
            // Under bean-managed transactions no attribute is stored, so isTransactedMethod
            // returns false for every method.
            if (beanInfo.isContainerManagedTx()) {
                info.setTxAttr(beanInfo.getTxAttrTable().get(method, null));
            }
            listenerMethodInfo.put(method, info);
        }

        if (logger.isLoggable(JeusMessage_EJB5._3959_LEVEL)) {
            logger.logp(JeusMessage_EJB5._3959_LEVEL, "MessageDrivenContainer", "initMessageListenerInfo",
                    JeusMessage_EJB5._3959);
        }
    }

	public final TransactionAttributeType getTxAttr() {
        return txAttr;
    }

    @Override
    protected void startService() throws ContainerException {	
        super.startService();

        // Interceptors are installed before any delivery source is opened, so the first message
        // already finds its chain.
        initInterceptors();
        
        try {
            if (useResourceAdaptor) {
                activateEndpoint();
            }
            else {
                try {
                    initializeConnection();
                } catch (NameNotFoundException e) {
                    // When the destination or factory is not bound yet, MDBLazyConnector may take
                    // the container and connect later; start then succeeds without a connection,
                    // and only a refused registration rethrows the naming error.
                    if (!MDBLazyConnector.register(this)) {
                        throw e;
                    }
                }
            }
        }
        catch (Throwable th) {
            // A ContainerException passes through unchanged; any other failure is wrapped with the
            // module id.
            if (th instanceof ContainerException) {
                throw (ContainerException)th;
            }
            throw new ContainerException(th, JeusMessage_EJB5._3961,
                                         new String[]{
                                             beanInfo.getModuleId()
                                         });
        }
    }

    @Override
    protected void postStartService() throws ContainerException {
        try {
            // Timers are started only after startService has set up delivery; any non-container
            // failure is wrapped as a ContainerException.
            startNonpersistentTimers();
            startPersistentTimers();
        }
        catch (Throwable th) {
            if (th instanceof ContainerException) {
                throw (ContainerException)th;
            }
            throw new ContainerException("Failed to start the timer.", th);
        }
    }

    private void activateEndpoint() throws ContainerException {
        try {
            try {
                // The adapter named in the descriptor is tried first; any failure falls back to
                // the adapter mapped to the listener interface, and only when none is mapped is
                // the first error rethrown and then wrapped at the outer catch.
                String resourceAdapterName = beanInfo.getCorrespondResourceAdapter();
                managedRA = ResourceAdapterModuleDeployer.getManagedResourceAdapter(resourceAdapterName);
            }
            catch (Throwable throwable) {
                managedRA = ResourceAdapterModuleDeployer.getManagedResourceAdapterMappedToMessageListener(
                    beanInfo.getListenerInterface().getName());

                if (managedRA == null) {
                    throw throwable;
                }
            }

            String messagingType = beanInfo.getListenerInterface().getName();
            
            // The activation spec class depends on the messaging type; it is built with its
            // no-argument constructor, and every activation-config property is then set through
            // its String setter.
            Class specClass = managedRA.getActivationSpecClass(messagingType);
            activationSpec = (ActivationSpec)specClass.newInstance();

            for (String propertyName : beanInfo.getActivationConfigPropertyKeys()) {
                setActivationSpecProperty(specClass, propertyName,
                                          beanInfo.getActivationConfigPropertyValue(propertyName));
            }
            
            // The factory is kept in a field because stopService needs it for deactivation and the
            // statistics methods read instance counts from it.
            messageEndpointFactory = new EJBMessageEndpointFactory(this, beanInfo, activationSpec, specClass.getName() );
            managedRA.endpointActivation(messageEndpointFactory, activationSpec);
        }
        catch (Throwable th) {
            if (th instanceof ContainerException) {
                throw (ContainerException)th;
            }
            throw new ContainerException(th, JeusMessage_EJB5._3967,
                                         new String[]{
                                             beanInfo.getModuleId()
                                         });
        }
    }

    /**
     * Any failure of lookup or invocation, including a missing setter, is reported as a
     * ContainerException naming the property and the spec class.
     */
    private void setActivationSpecProperty(Class specClass, String propertyName, Object value) throws ContainerException {
        try {
            Method setMethod = getSetMethod(specClass, propertyName);
            setMethod.invoke(activationSpec, value);
        }
        catch (Exception ex) {
            throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB5._3965,
                                                                       propertyName,
                                                                       specClass.getName()),
                                         ex);
        }
    }

    /**
     * Builds a bean-style setter name, e.g. "destinationType" becomes setDestinationType(String);
     * only String parameters match, and an empty property name throws from substring, which the
     * caller wraps.
     */
    private Method getSetMethod(Class specClass, String propertyName) throws NoSuchMethodException {
        return specClass.getMethod("set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1),
                                   String.class);
    }

    void initializeConnection() throws NamingException, JMSException, ContainerException, JeusDeploymentException {
        String initialCtxFactory = beanInfo.getInitialContextFactory();
        // With one of the two named context factories the XA factories are used as found; with any
        // other factory they are wrapped before use.
        boolean isJEUSJndiContext = false;
        if (initialCtxFactory.equals("jeus.jndi.JNSContextFactory") || initialCtxFactory.equals("jeus.jndi.JEUSContextFactory"))
            isJEUSJndiContext = true;
        
        InitialContext ctx = getInitialContext(beanInfo);

        String cfJndiName = beanInfo.getConnectionFactoryName();
        String jndiName = beanInfo.getDestination();
        QueueConnectionFactory qf;
        TopicConnectionFactory tf;

        Destination dest;
        // If the destination is missing, the JMS engine is started when allowed and the lookup is
        // retried once; a second NameNotFoundException propagates, which startService may pass to
        // MDBLazyConnector.
        try {
        	dest = (Destination) ctx.lookup(jndiName);
        } catch (NameNotFoundException nfe) {
            try {
                if (J2EEServer.isJMSEngineOn() || J2EEServer.isEngineInitOnStartup()) {
                    // the JMS engine is already available
                } else if (J2EEServer.useJMSEngine()) {
                    J2EEServer.createAndStartEngine(JeusEngineType.JMS);
                } else {
                    throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Deploy._502,
                            beanName, JeusEngineType.JMS));
                }
            } catch (Exception e) {
                throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._504,
                        beanName, JeusEngineType.JMS), e);
            }
            
            // retry the destination lookup
        	dest = (Destination) ctx.lookup(jndiName);
        }

        isQueue = dest instanceof Queue;		

		if (isQueue) {
            if (logger.isLoggable(JeusMessage_EJB5._3972_LEVEL)) {
                logger.logp(JeusMessage_EJB5._3972_LEVEL, "MessageDrivenContainer", "initializeConnection",
                        JeusMessage_EJB5._3972, jndiName);
            }
            // Without a configured factory name, container-managed REQUIRED picks the XA factory,
            // e.g. a CMT queue bean with REQUIRED looks up "XAQueueConnectionFactory"; any other
            // case uses "QueueConnectionFactory".
            if (cfJndiName == null) {
				if (isTxRequired() && !isBeanManagedTx()) {
					cfJndiName = "XAQueueConnectionFactory";
				} else {
					cfJndiName = "QueueConnectionFactory";
				}
			}
            qf = (QueueConnectionFactory) ctx.lookup(cfJndiName);
            if (!isJEUSJndiContext && qf instanceof XAQueueConnectionFactory) {
                qf = new XAQueueConnectionFactoryWrapper(qf, cfJndiName, false, RESOURCE_TYPE_XA_QCF, beanInfo.getVendor());
            }

			// Container-managed REQUIRED delivery needs an XA connection; a plain factory fails
			// start here instead of delivering outside a transaction.
			if (isTxRequired() && !isBeanManagedTx()) {
                if (!(qf instanceof XAQueueConnectionFactory)) {
                    throw new ContainerException("The transaction attribute of an MDB is required. Use the XA connection factory.");
                }
                XAQueueConnectionFactory xaQf = (XAQueueConnectionFactory) qf;
				connection = xaQf.createXAQueueConnection();
				isXa = true;
			} else {
				connection = qf.createQueueConnection();
			}

            // The pool must exist before createConnectionConsumer, which receives it as the server
            // session pool, together with the descriptor's maximum number of messages per session.
            createServerSessionPool();
            conConsumer = ((QueueConnection) connection).createConnectionConsumer(
                    (Queue) dest, beanInfo.getMessageSelector(),
                    ejbMDBeanPool, beanInfo.getMaxMessage());
            if (logger.isLoggable(JeusMessage_EJB5._3976_LEVEL)) {
                logger.logp(JeusMessage_EJB5._3976_LEVEL, "MessageDrivenContainer", "initializeConnection",
                        JeusMessage_EJB5._3976);
            }
		} else {
            if (logger.isLoggable(JeusMessage_EJB5._3977_LEVEL)) {
                logger.logp(JeusMessage_EJB5._3977_LEVEL, "MessageDrivenContainer", "initializeConnection",
                        JeusMessage_EJB5._3977, jndiName);
            }
            if (cfJndiName == null) {
				if (isTxRequired() && !isBeanManagedTx()) {
					cfJndiName = "XATopicConnectionFactory";
				} else {
					cfJndiName = "TopicConnectionFactory";
				}
			}
            tf = (TopicConnectionFactory) ctx.lookup(cfJndiName);
            if (!isJEUSJndiContext && tf instanceof XATopicConnectionFactory) {
                tf = new XATopicConnectionFactoryWrapper(tf, cfJndiName, false, RESOURCE_TYPE_XA_TCF, beanInfo.getVendor());
            }

			if (isTxRequired() && !isBeanManagedTx()) {
                if (!(tf instanceof XATopicConnectionFactory)) {
                    throw new ContainerException("The transaction attribute of an MDB is required. Use the XA connection factory.");
                }

                XATopicConnectionFactory xaTcf = (XATopicConnectionFactory) tf;
				connection = xaTcf.createXATopicConnection();
				isXa = true;
			} else {
				connection = tf.createTopicConnection();
			}

            // A durable subscription needs a client id; it is set only when the connection has
            // none, and before any consumer is created, since JMS refuses setClientID once the
            // connection has been used.
            if (beanInfo.isDurable() && connection.getClientID() == null)
                connection.setClientID(beanInfo.getClientId());

            createServerSessionPool();
            // Non-durable subscribers use a plain connection consumer; durable ones are bound to
            // the configured subscription name.
            if (!beanInfo.isDurable()) {
                conConsumer = ((TopicConnection) connection).createConnectionConsumer(
                        (Topic) dest, beanInfo.getMessageSelector(),
                        ejbMDBeanPool, beanInfo.getMaxMessage());
                if (logger.isLoggable(JeusMessage_EJB5._3981_LEVEL)) {
                    logger.logp(JeusMessage_EJB5._3981_LEVEL, "MessageDrivenContainer", "initializeConnection",
                            JeusMessage_EJB5._3981);
                }
            } else {
                conConsumer = connection.createDurableConnectionConsumer(
                        (Topic) dest, beanInfo.getSubscriptionName(),
                        beanInfo.getMessageSelector(), ejbMDBeanPool,
                        beanInfo.getMaxMessage());
                if (logger.isLoggable(JeusMessage_EJB5._3983_LEVEL)) {
                    logger.logp(JeusMessage_EJB5._3983_LEVEL, "MessageDrivenContainer", "initializeConnection",
                            JeusMessage_EJB5._3983);
                }
            }
		}

		// The connection is started last, so delivery begins only once the pool and the consumer
		// are in place.
		connection.start();
        if (logger.isLoggable(JeusMessage_EJB5._3985_LEVEL)) {
            logger.logp(JeusMessage_EJB5._3985_LEVEL, "MessageDrivenContainer", "initializeConnection",
                    JeusMessage_EJB5._3985);
        }
	}

    /**
     * Only REQUIRED counts; NOT_SUPPORTED and a null attribute for non-JMS listeners both yield
     * false.
     */
    private boolean isTxRequired() {
        return txAttr == TransactionAttributeType.REQUIRED;
    }

    private InitialContext getInitialContext(MessageDrivenBeanInfo dd)
            throws NamingException {
        String initialCtxFactory = dd.getInitialContextFactory();
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
        // The provider URL is added only when configured, so the context factory's default applies
        // otherwise.
        if (dd.getProviderURL() != null)
            env.put(Context.PROVIDER_URL, dd.getProviderURL());
        return new InitialContext(env);
    }

    private void createServerSessionPool() throws ContainerException {
		// The pool starts at the descriptor size, grows up to its maximum and uses the resizing
		// period for shrinking; the thread pool is named "MDB-" plus the ejb id.
		ejbMDBeanPool = new MDServerSessionPoolImpl(
                beanInfo.getEJBBeanPoolSize(), beanInfo.getEJBBeanPoolMax(),
                beanInfo.getEJBBeanResizingPeriod(), this);
        threadPool = (ThreadPoolExecutor) ManagedThreadPoolFactory.createManagedThreadPool(
                "MDB-" + ejbId, beanInfo.getThreadPoolMax());
	}

	/**
	 * Creates a server session backed by a new bean instance.
	 * 
	 * @exception ContainerException
	 */
	ServerSession createServerSession() throws ContainerException {
		// Each session owns one bean instance created first; if session creation fails that
		// instance is not attached to any session.
		MessageDrivenContextImpl ejbCon = createEJBBean();

        try {
            // The thread-local flag marks session creation as running on an MDB internal thread,
            // and the finally block clears it even when creation fails.
            MDBConstants.onMDBInternalThread.set(true);

            Session session;
            if (isXa) {
                if (isQueue) {
                    session = ((XAQueueConnection) connection)
                            .createXAQueueSession();
                } else {
                    session = ((XATopicConnection) connection)
                            .createXATopicSession();
                }
            } else {
                // Non-XA sessions are non-transacted and use the descriptor's acknowledge mode; XA
                // sessions take no acknowledge arguments.
                if (isQueue) {
                    session = ((QueueConnection) connection).createQueueSession(
                            false, beanInfo.getAckMode());
                } else {
                    session = ((TopicConnection) connection).createTopicSession(
                            false, beanInfo.getAckMode());
                }
            }

            return new MDServerSessionImpl(session, ejbCon, this, beanInfo.isUseAccessControl());
        }
        catch (JMSException ex) {
            // JMS failures and a missing method during session setup are wrapped with distinct
            // message codes.
            throw new ContainerException(ex, JeusMessage_EJB5._3994, new String[]{});
        } catch (NoSuchMethodException e) {
            throw new ContainerException(e, JeusMessage_EJB5._3995, new String[]{});
        } finally {
            MDBConstants.onMDBInternalThread.set(false);
        }
    }

	/**
	 * create EJB Object.
	 * 
	 * @exception ContainerException
	 */
    public MessageDrivenContextImpl createEJBBean() throws ContainerException {
        // The execution context is popped in the finally block only if it was pushed, so a failure
        // in bean instantiation does not pop someone else's context.
        boolean contextPushed = false;

        // the current transaction is suspended while the bean is created
        GTID id = TMService.suspendCurrentTransaction();
		// The caller's transaction was suspended above so that bean construction and PostConstruct
		// run outside it; the finally block resumes it on every path.
		MessageDrivenContextImpl context;
        try {
            context = new MessageDrivenContextImpl(this);

            if (logger.isLoggable(JeusMessage_EJB6._4087_LEVEL)) {
                logger.log(JeusMessage_EJB6._4087_LEVEL, JeusMessage_EJB6._4087, context);
            }

            newBeanInstance(context);

            if (isJMSMessageListener) {
                MessageListenerWrapper msgListener = new MessageListenerWrapper(this, context);
                context.setMessageListenerInstance(msgListener);
            }

            pushExecutionContext(context);
            contextPushed = true;

            invokeCallback(CallbackType.POST_CONSTRUCT, context);
            createCount.increase();
            // The bean becomes READY and is counted as created only after PostConstruct completed;
            // any throwable instead ends as a ContainerException.
            context.setStatus(BeanState.READY);
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new ContainerException(ex, JeusMessage_EJB6._4004, new String[]{});
        } finally {
            if (contextPushed) {
                popExecutionContext();
            }
            TMService.resumeCurrentTransaction(id);
        }
        return context;
    }

	/**
	 * Stop container.
	 */
    @Override
    protected void stopService(long gracefulTimeMillis) {
        try {
            // Either the adapter endpoint is deactivated, or the consumer is closed before its
            // connection; errors are only logged so that super.stopService still runs.
            if (useResourceAdaptor) {
                if( managedRA != null ) {
                    managedRA.endpointDeactivation(messageEndpointFactory, activationSpec);
                }
            }
            else {
                if (conConsumer != null)
                    conConsumer.close();
                if (connection != null)
                    connection.close();
            }
        }
        catch( Throwable th ) {
            if( logger.isLoggable( JeusMessage_EJB6._4012_LEVEL ) ) {
                logger.log( JeusMessage_EJB6._4012_LEVEL, JeusMessage_EJB6._4012, beanInfo.getModuleId(), th );
            }
        }

        try {
            super.stopService(gracefulTimeMillis);
        }
        catch( Throwable th ) {
            if( logger.isLoggable( JeusMessage_EJB6._4012_LEVEL ) ) {
                logger.log( JeusMessage_EJB6._4012_LEVEL, JeusMessage_EJB6._4012, beanInfo.getModuleId(), th );
            }
        }
	}

	@Override
	protected void undeploy() {
        if (logger.isLoggable(JeusMessage_EJB6._4007_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4007_LEVEL, "MessageDrivenContainer", "undeploy",
                    JeusMessage_EJB6._4007);
        }

        // Unregistering first keeps a deferred connection attempt from starting a container that
        // is being removed.
        MDBLazyConnector.unregister(this);

        // close server session pool
        if (ejbMDBeanPool != null) {
			// Clearing the pool destroys the pooled sessions; sessions still in use are handled
			// later by handleIncomingObjectAtCleared.
			ejbMDBeanPool.clear();
        }

        try {
            if (threadPool != null) {
                // Each teardown step has its own catch, so a failing thread pool shutdown does not
                // skip super.undeploy.
                threadPool.shutdownNow();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
			super.undeploy();
        } catch (Exception ex) {
			ex.printStackTrace();
		}

        if (logger.isLoggable(JeusMessage_EJB6._4017_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4017_LEVEL, "MessageDrivenContainer", "undeploy",
                    JeusMessage_EJB6._4017);
        }
    }

    /**
	 * Registers a synchronization on the current transaction, once per
	 * transaction. Skipped for bean managed transactions.
	 * 
	 *@exception EJBException
	 *                   fails to register the synchronization.
	 */
	private void preInvokeTx(Transaction currentTx) throws EJBException {
        // Bean-managed beans, a missing transaction and the transaction manager's null transaction
        // all skip registration.
        if (isBeanManagedTx()) {
            return;
        }

		if (currentTx == null || currentTx == TMService.nullTransaction) {
            return;
        }

        // register each transaction only once.
        synchronized (txList) {
            if (!txList.contains(currentTx)) {
                try {
                    Synchronization sync = new EJB3SynchronizationImpl(this, null, currentTx);
					currentTx.registerSynchronization(sync);

					// The transaction is recorded only after registration succeeded, so a failed
					// registration is tried again on the next delivery in that transaction.
					txList.add(currentTx);
                } catch (Exception e) {
                    throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4021), e);
                }

                if (logger.isLoggable(JeusMessage_EJB6._4022_LEVEL)) {
                    logger.logp(JeusMessage_EJB6._4022_LEVEL, "MessageDrivenContainer", "preInvokeTx",
                            JeusMessage_EJB6._4022);
                }
            }
        }
    }

	public void leaveUserLog(Throwable ex) {
		// A null throwable is ignored, and failures of the user log notifier are swallowed so that
		// logging cannot disturb delivery.
		if (ex == null) {
            return;
        }
		if (engine.isUserLoggingOn()) {
			try {
				UserLogger.notifyEvent(engine.getName() + " " + ejbId, ex);
			} catch (Throwable t) {
				// ignored
			}
		}
	}

	/**
	 * passivator service. this will be called by the passivator thread.
	 * 
	 */
    @Override
	public void passivate(long timeStamp) throws ContainerException {
        if (logger.isLoggable(JeusMessage_EJB6._4027_LEVEL)) {
            logger.logp(JeusMessage_EJB6._4027_LEVEL, "MessageDrivenContainer", "passivator",
                    JeusMessage_EJB6._4027);
        }

        try {
            // The container's execution context is pushed so that beans destroyed by the shrink
            // run their PreDestroy in this container's context; the finally block pops it even if
            // the shrink throws.
            ExecutionContext.push(getExecutionContext());
            // try to shrink the server session pool.
            if (ejbMDBeanPool != null)
                ejbMDBeanPool.tryShrink();
        } finally {
            ExecutionContext.pop();
        }
	}

	public void getContainerInfo(MessageDrivenContainerInfo conInfo) {
        super.getContainerInfo(conInfo);

        // numRequest is read under statSync, the same lock beforeDelivery uses to increment it.
        synchronized (statSync) {
            conInfo.setRequest(numRequest);
        }

        // Active equals total minus available, e.g. 10 instances with 3 available report 7 active;
        // the connection and thread figures below simply mirror these bean counts.
        if (useResourceAdaptor) {
            conInfo.setPooledEJBBean(messageEndpointFactory.getInstanceSize());
            conInfo.setActiveEJBBean(messageEndpointFactory.getInstanceSize() - 
                                     messageEndpointFactory.getAvailableInstanceSize());
        }
        else if (ejbMDBeanPool != null) {
            conInfo.setPooledEJBBean(ejbMDBeanPool.size());
            conInfo.setActiveEJBBean(ejbMDBeanPool.size()
                    - ejbMDBeanPool.available());
        }

        conInfo.setPooledConnect(conInfo.getPooledEJBBean());
        conInfo.setActiveConnect(conInfo.getActiveEJBBean());
        conInfo.setPooledThread(conInfo.getPooledEJBBean());
        conInfo.setActiveThread(conInfo.getActiveEJBBean());
	}

    @Override
    public void beforeStatistic() {
        // Statistics are refreshed only while running, because the pool or endpoint factory may
        // not exist yet, and any failure leaves the previous values.
        if (getStatus() != EJBStatus.RUNNING) {
            return;
        }

        try {
            if (useResourceAdaptor) {
                totalEJBBeanCount.set(messageEndpointFactory.getInstanceSize());
                activeEJBBeanCount.set(messageEndpointFactory.getInstanceSize() - 
                                       messageEndpointFactory.getAvailableInstanceSize());
            } else {
                totalEJBBeanCount.set(ejbMDBeanPool.size());
                activeEJBBeanCount.set(ejbMDBeanPool.size()
                        - ejbMDBeanPool.available());
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * Must be paired with afterDelivery, passing the returned transaction: under NOT_SUPPORTED it
     * is the suspended caller transaction to resume, and under REQUIRED null means this method
     * began the transaction and afterDelivery must finish it.
     */
    public Transaction beforeDelivery(InflowXAResource inflowXAResource, Method method)
            throws EJBException {
        // Delivery is refused while a default engine exists but is not running.
        if (EJBEngine.getDefaultEngine() != null && !EJBEngine.getDefaultEngine().isRunning()) {
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4039));
        }

        Transaction inflowTx;
		try {
			inflowTx = txManager.getTransaction();
        } catch (SystemException e) {
            throw new EJBException(e);
        }

        TransactionAttributeType txAttr = getTxAttrForMethod(method);
        try {
            if (jcaLogger.isLoggable(JeusMessage_EJB6._4040_LEVEL)) {
                jcaLogger.log(JeusMessage_EJB6._4040_LEVEL, JeusMessage_EJB6._4040, method.toString(), txAttr.toString());
            }

            // Only NOT_SUPPORTED and REQUIRED are accepted for inbound delivery; any other
            // attribute rejects the message.
            switch (txAttr) {
            case NOT_SUPPORTED:
                if (inflowTx != null) {
                    if (jcaLogger.isLoggable(JeusMessage_EJB6._4041_LEVEL)) {
                        jcaLogger.log(JeusMessage_EJB6._4041_LEVEL, JeusMessage_EJB6._4041);
                    }
                    // inflowTx now holds the suspended transaction, which afterDelivery resumes.
                    inflowTx = txManager.suspend();
                }
                break;
            case REQUIRED:
                if (inflowTx == null) {
                    if (jcaLogger.isLoggable(JeusMessage_EJB6._4042_LEVEL)) {
                        jcaLogger.log(JeusMessage_EJB6._4042_LEVEL, JeusMessage_EJB6._4042);
                    }
                    // A transaction begun here enlists the adapter's XA resource, so the message
                    // source takes part in the commit or rollback done by afterDelivery.
                    txManager.begin();
                    if (inflowXAResource != null) { /* TX */
                        txManager.getTransaction().enlistResource(
                                inflowXAResource);

                        /* If there is logXARecoveryInformation attribute in activation-config-property and it is true, */
                        /* then set the filled InboundConnectorXAResourceFactory to JeusInflowXAResource's XAResourceFactory, */
                        /* to log the XAResourceReference. */

                        if (beanInfo.isLogXARecoveryInformation()) {
                            // With XA recovery logging enabled, the resource is given a factory
                            // built from the endpoint factory's recovery reference.
                            InboundConnectorXAResourceFactory xaResourceFactory = new InboundConnectorXAResourceFactory(
                                    messageEndpointFactory.getXARecoveryReference());
                            inflowXAResource.setXAResourceFactory(xaResourceFactory);
                        }
                    }
                } else {
                    if (jcaLogger.isLoggable(JeusMessage_EJB6._4043_LEVEL)) {
                        jcaLogger.log(JeusMessage_EJB6._4043_LEVEL, JeusMessage_EJB6._4043);
                    }
                }
                break;
            default:
                throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4044,
                        beanInfo.getModuleId(), beanInfo.getBeanName(),
                        method.getName(), txAttr.toString()));
            }
        } catch (Exception e) {
            // Undoes the transaction work with a failed outcome, rolling back a begun transaction
            // or resuming a suspended one, and passes isPush false because nothing was pushed yet.
            afterDelivery(inflowXAResource, method, false, inflowTx, false);
            
            if (e instanceof EJBException)
                throw (EJBException)e;

            throw new EJBException("Processing the MDB transaction failed.", e);
		}

        boolean isPush;
        // The request is counted under statSync before the remaining setup, so a delivery that
        // fails later is still counted.
        synchronized (statSync) {
            numRequest++;
            requestCount.increase();
            isPush = false;
        }

        try {
            // Registration applies to whatever inflowTx holds, so a transaction begun above, for
            // which inflowTx is null, gets no synchronization from this call.
            preInvokeTx(inflowTx);
            ResourceLeakManager.preInvoke(true);
            ExecutionContext.push(executionContextMap);
            // isPush turns true only after the push, so a failure before it makes afterDelivery
            // skip both the pop and the leak-manager post-invoke.
            isPush = true;

            return inflowTx;
        }
        catch (Exception e) {
            afterDelivery(inflowXAResource, method, false, inflowTx, isPush);
            if (e instanceof EJBException)
                throw (EJBException)e;
            throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4045), e);
        }
    }

    /**
     * Methods not in the listener interface count as non-transacted; otherwise only REQUIRED
     * counts.
     */
    public boolean isTransactedMethod(Method method) {
        ListenerMethodInfo info = listenerMethodInfo.get(method);
        if (info == null) {
            return false;
        }
        return info.isTransactedMethod();
    }

    /**
     * A missing entry or a null attribute, as under bean-managed transactions, becomes
     * NOT_SUPPORTED, so such deliveries never begin a transaction.
     */
    public TransactionAttributeType getTxAttrForMethod(Method method) {
        ListenerMethodInfo info = listenerMethodInfo.get(method);
        if (info == null || info.getTxAttr() == null) {
            return TransactionAttributeType.NOT_SUPPORTED;
        }
        return info.getTxAttr();
    }

	/**
	 * Called when the pool has to create a new element.
	 * 
	 * @return Object instance should be registered Pool.
	 */
	public Object createPoolElement() throws ContainerException {
		// Every pool element is a fresh bean instance plus its own JMS session.
		return createServerSession();
	}

	public void handleIncomingObjectAtCleared(Object obj) {
        // A session that returns after the pool was cleared is destroyed directly, with the same
        // transaction suspension that brackets a shrink.
        Object id = beforeShrink();
        beforeRemove(obj);
        afterShrink(id);
    }

	/**
	 * Called before elements are removed from the pool.
	 * 
	 */
    public Object beforeShrink() {
        // The suspended transaction id is the opaque state the pool hands back to afterShrink for
        // resuming.
        return TMService.suspendCurrentTransaction();
    }

    public void afterShrink(Object shrinkState) {
        TMService.resumeCurrentTransaction((GTID)shrinkState);
    }

    public void beforeRemove(Object obj) {
        // Runs PreDestroy, marks the bean NOT_READY, destroys the session and counts the removal;
        // any throwable is dropped so the pool can go on removing elements.
        MDServerSessionImpl svrSession = (MDServerSessionImpl) obj;
		try {
            MessageDrivenContextImpl context = svrSession.getEjbContext();

            pushExecutionContext(context);

            Object bean = context.getBean();
            invokeCallback(CallbackType.PRE_DESTROY, context);
			context.setStatus(BeanState.NOT_READY);

            svrSession.destroy();

			removeCount.increase();
            if (logger.isLoggable(JeusMessage_EJB6._4088_LEVEL)) {
                logger.log(JeusMessage_EJB6._4088_LEVEL, JeusMessage_EJB6._4088, bean);
			}
        } catch (Throwable ex) {
		} finally {
            popExecutionContext();
        }
    }

	/**
	 * Always returns null; the given throwable is not converted.
	 * 
	 */
	public Exception throwException(Throwable ex) {
        return null;
	}

    public void afterDelivery(XAResource resource, Method method, boolean isSucceeded, Transaction inflowTx) {
        // This overload assumes the execution context was pushed, so it fits only after a
        // beforeDelivery that returned normally.
        afterDelivery(resource, method, isSucceeded, inflowTx, true);
    }

	/**
	 * called after a message is delivered.
	 * 
	 */
    public void afterDelivery(XAResource resource, Method method,
            boolean isSucceeded, Transaction inflowTx, boolean isPush) {
        // Pops the execution context and ends the leak manager invocation only when beforeDelivery
        // pushed them.
        if (isPush) {
            ExecutionContext.pop();
		    ResourceLeakManager.postInvoke();
		}

        TransactionAttributeType txAttr = getTxAttrForMethod(method);

        try {
            switch (txAttr) {
                // Resumes the caller transaction that beforeDelivery suspended; a null inflowTx
                // means there was nothing to suspend.
                case NOT_SUPPORTED:
                if (inflowTx != null) {
                    txManager.resume(inflowTx);
                }
                break;
                case REQUIRED:
                Transaction tx;
				try {
                    tx = txManager.getTransaction();
                } catch (Exception e) {
					e.printStackTrace();
                    break;
				}
                // A succeeded delivery commits after delisting with TMSUCCESS; a failure, or a
                // success whose transaction is marked rollback-only, delists with TMFAIL and rolls
                // back, e.g. isSucceeded true with STATUS_MARKED_ROLLBACK still rolls back.
                if (inflowTx == null) {
                    // the transaction was begun in beforeDelivery,
                    // so it must be committed or rolled back here.
                    if (isSucceeded && tx.getStatus() != Status.STATUS_MARKED_ROLLBACK) {
                        if (resource != null) // TX
                            tx.delistResource(resource, XAResource.TMSUCCESS);
                        tx.commit();
                    } else {
                        if (resource != null)
                            tx.delistResource(resource, XAResource.TMFAIL);
                        tx.rollback();
                    }
                } else {
                    // the transaction belongs to the caller; only mark it rollback-only on failure.
                    if (isSucceeded && tx.getStatus() != Status.STATUS_MARKED_ROLLBACK) {
                        return;
                    }
                    if (jcaLogger.isLoggable(JeusMessage_EJB6._4083_LEVEL)) {
                        jcaLogger.log(JeusMessage_EJB6._4083_LEVEL, JeusMessage_EJB6._4083);
                    }
                    tx.setRollbackOnly();
                }
                break;
                default:
                if (jcaLogger.isLoggable(JeusMessage_EJB6._4044_LEVEL)) {
                    jcaLogger.log(JeusMessage_EJB6._4044_LEVEL, JeusMessage_EJB6._4044, new Object[]{
                            beanInfo.getModuleId(), beanInfo.getBeanName(), method.getName(), txAttr.toString()});
                }
            }
        } catch (Throwable ex) {
            // Errors from resume, commit or rollback are only logged, so afterDelivery never
            // throws to the adapter.
            if (jcaLogger.isLoggable(JeusMessage_EJB6._4085_LEVEL)) {
                jcaLogger.log(JeusMessage_EJB6._4085_LEVEL, JeusMessage_EJB6._4085,
						beanInfo.getModuleId(), beanInfo.getBeanName(), method.getName(), ex);
            }
        }
    }

    public void execute(MDServerSessionImpl mdServerSession) throws InterruptedException {
        // Server sessions run on the container's thread pool, which exists only on the JMS path.
        threadPool.execute(mdServerSession);
    }

    /**
     * Holds the transaction attribute of one listener method; it is null under bean-managed
     * transactions.
     */
    private class ListenerMethodInfo {
        private TransactionAttributeType txAttr;

        public TransactionAttributeType getTxAttr() {
            return txAttr;
        }

        public void setTxAttr(TransactionAttributeType txAttr) {
            this.txAttr = txAttr;
        }

        public boolean isTransactedMethod() {
            // Only REQUIRED makes a method transacted.
            return txAttr == TransactionAttributeType.REQUIRED;
        }
        
    }

    @Override
    public void setBeanModel(EJB mo) {
        super.setBeanModel(mo);

        // The bean count statistics are the ones beforeStatistic refreshes.
        mo.setStatistic(messageCount);
        mo.setStatistic(totalEJBBeanCount);
        mo.setStatistic(activeEJBBeanCount);
    }

    @Override
    public void afterCompletion(
    	EJBContextImpl ejbContext, Transaction tx, boolean committed) {
        // Removing the completed transaction keeps txList from growing and lets preInvokeTx
        // register a synchronization for it again if it is ever seen anew.
        afterEJBTransaction(committed);
        synchronized (txList) {
            txList.remove(tx);
        }
    }

    /**
     * getActiveThreadRatio method return current ThreadPool Active Utilization
     * ratio
     * 
     * @return float type current thread pool util ratio
     */
    public float getActiveThreadRatio() {
        // Active threads over pool size, e.g. 3 of 4 gives 0.75; with no threads yet the float
        // division 0f/0f yields NaN rather than throwing.
        int total = threadPool.getPoolSize();
        return ((float) threadPool.getActiveCount() / (float) total);
    }

	/**
	 * initialize interceptors.
	 * 
	 *@exception ContainerException
	 */
    protected void initInterceptors() throws ContainerException {
        // The onMessage chain runs the MDB interceptor, then security, then the transaction
        // interceptor built from the bean's onMessage attribute.
        List<Interceptor> itxList = new ArrayList<Interceptor>();

        itxList.add(new MDBInterceptor(this));

        SecurityInterceptor securityItx = new SecurityInterceptor(this);
        itxList.add(securityItx);

        MDBTxInterceptor txItx = new MDBTxInterceptor(this, getTxAttr());
        itxList.add(txItx);

        interceptorTable.put(InvocationType.ONMESSAGE_METHOD, itxList
                .toArray(new Interceptor[itxList.size()]));

        // A timeout chain exists only for timed objects or beans with scheduled methods; it shares
        // the security interceptor instance and uses the timeout transaction type instead of
        // onMessage's.
        if (isTimedObject() || hasScheduledMethods()) {
            List<Interceptor> timeoutInterceptors = new ArrayList<Interceptor>();

            timeoutInterceptors.add(new MDBTimerInterceptor(this));
            timeoutInterceptors.add(securityItx);
            timeoutInterceptors.add(new MDBTxInterceptor(this, ejbTimeoutTxType));
            timeoutInterceptors.add(new TimerTxHandlerInterceptor(this));
            // add user interceptor. it is processed after system interceptor.
            if (userInterceptorManager != null) {
                timeoutInterceptors.add(userInterceptorManager);
            }

            interceptorTable.put(InvocationType.TIMEOUT_METHOD,
                    timeoutInterceptors.toArray(new Interceptor[timeoutInterceptors
                            .size()]));
        }
        if (logger.isLoggable(JeusMessage_EJB12._9024_LEVEL)) {
            logger.log(JeusMessage_EJB12._9024_LEVEL, JeusMessage_EJB12._9024, beanName);
        }
    }

    protected boolean isJMSMessageListenerImpl() {
        return isJMSMessageListenerImpl;
    }

    protected Method getOnMessageMethod() {
        return onMessageMethod;
    }

    public MDServerSessionPoolImpl getEjbMDBeanPool() {
        return ejbMDBeanPool;
    }
    
    public ManagedResourceAdapter getManagedRA() {
        return managedRA;
    }
    
    private void generateClasses() throws CodeGenerationException {
        // Only a listener interface without methods triggers generation of an interface and a
        // subclass derived from the bean class; classes[0] is the interface and classes[1] the
        // subclass.
        if (hasNoMethod(beanInfo.getListenerInterface())) {
            EJBCodeBuilder ejbCodeBuilder = new EJBCodeBuilder(
                    DeploymentContext.currentContext().getClientViewHome(),
                    loader, null);

            Class[] classes = ejbCodeBuilder.generateMessageEndpointInterfaceAndSubClass(beanClass);
            _generated_messageBeanListenerInterface = classes[0];
            _generated_messageBeanSubclassForEndpoint = classes[1];
        }
    }
    public MessageEndpoint createMessageBeanProxy(InvocationHandler handler) throws Exception {
        // With generated classes the proxy implements the generated interface and is stored in a
        // new instance of the generated subclass, which is returned as the endpoint; otherwise the
        // proxy itself implements the listener interface and MessageEndpoint.
        if (_generated_messageBeanListenerInterface != null) {
            Proxy proxy = (Proxy) Proxy.newProxyInstance(loader,
                                    new Class[] { _generated_messageBeanListenerInterface },
                                    handler);
            GeneratedInterfaceProvider provider =
                (GeneratedInterfaceProvider) _generated_messageBeanSubclassForEndpoint.newInstance();
            provider.setGeneratedIntfProxy(proxy);
            
            return (MessageEndpoint) provider;
        }

        return (MessageEndpoint) Proxy.newProxyInstance(loader,
                new Class[] { beanInfo.getListenerInterface(), MessageEndpoint.class },
                                handler);
        
    }
    
    private static boolean hasNoMethod(Class<?> targetClass) {
        // getMethods includes inherited public methods, so an interface that only extends a
        // non-empty one does not count as empty.
        return (targetClass.getMethods().length == 0);
    }
}
