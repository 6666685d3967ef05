package jeus.jndi;

/**
 * Common values used in the JNS framework.
 */
public final class JNSConstants {

    public static final int PROTOCOL_VERSION_1 = 1;
    public static final int PROTOCOL_VERSION_2 = 2;

    /**
     * java naming 접두어
     */
    public static final String PREFIX_JAVA_NAMING = "java.naming";

    /**
     * jeus naming if necessary
     */
    public static final String PREFIX_JEUS_NAMING = "jeus.naming";

    /**
     * jeus jndi
     */
    public static final String PREFIX_JEUS_JNDI = "jeus.jndi";

    /**
     * delegate protocol
     */
    public static final String PREFIX_JEUS_JNDI_DELEGATE = "jeus.jndi.delegate";

    /**
     * jns factory class path.
     */
    public static final String JNS_CONTEXT_FACTORY = "jeus.jndi.JNSContextFactory";

    /**
     * JNS context class name
     */
    public static final String JNS_CONTEXT = "jeus.jndi.JNSContext";

    /**
     * jeus factory class path.
     */
    public static final String JEUS_CONTEXT_FACTORY = "jeus.jndi.JEUSContextFactory";

    /**
     * Package prefix for URL context factories; under the JNDI convention, the factory for a URL
     * scheme is looked up below such prefixes.
     */
    public static final String JNS_URL_PKG_PREFIX = "jeus.jndi.jns.url";

    /**
     * link selection policy names
     */
    public static final String LOCAL_LINK_PREFERRENCE_SELECTION = "locallinkPreference";
    public static final String ROUND_ROBIN_SELECTION = "roundrobin";
    public static final String RANDOM_SELECTION = "random";

    /**
     * used values ( boolean values )
     */
    public static final String TRUEV = "true";
    public static final String FALSEV = "false";

    /**
     * environment key of the CORBA ORB
     */
    public static final String CORBA_ORB_KEY = "java.naming.corba.orb";

    /**
     * Indexes in request message arrays
     */
    public static final int FIRST = 0;
    /**
     * Each index names one slot of a request message array, running without gaps from FIRST at 0
     * to SECURITY_TOKEN at 14, so an array using every slot needs length 15.
     */
    public static final int SECOND = 1;
    public static final int EVENT_SOURCE = 2;
    public static final int NEW_BD = 3;
    public static final int OLD_BD = 4;
    public static final int ATTRS = 5;
    public static final int ATTR_IDS = 6;
    public static final int MODS = 7;
    public static final int CONS = 8;
    public static final int LISTENER_ID = 9;
    public static final int LISTENER_TYPE = 10;
    public static final int FILTER_EXPR = 11;
    public static final int FILTER_ARGS = 12;
    public static final int SCOPE = 13;
    public static final int SECURITY_TOKEN = 14;

    /**
     * Equals SECOND + 1, so an array of this length holds just the FIRST and SECOND slots.
     */
    public static final int DEFAULT_ITEM_LENGTH = 2;

    /**
     * Context URLs
     */
    public static final String JAVA_CONTEXT_ROOT = "java:";
    /**
     * Standard naming scopes from widest to narrowest: java:global, java:app, java:module and
     * java:comp, each with an env subcontext.
     */
    public static final String JAVA_GLOBAL_CONTEXT_ROOT = "java:global";
    public static final String JAVA_GLOBAL_ENV_CONTEXT_ROOT = "java:global/env";
    public static final String JAVA_APP_CONTEXT_ROOT = "java:app";
    public static final String JAVA_APP_ENV_CONTEXT_ROOT = "java:app/env";
    public static final String JAVA_MODULE_CONTEXT_ROOT = "java:module";
    public static final String JAVA_MODULE_ENV_CONTEXT_ROOT = "java:module/env";
    public static final String JAVA_COMP_CONTEXT_ROOT = "java:comp";
    public static final String JAVA_COMP_ENV_CONTEXT_ROOT = "java:comp/env";

    /**
     * Standard names that bind the application name, the module name, and whether code runs inside
     * an application client container.
     */
    public static final String JAVA_APP_NAME_ATTR = "java:app/AppName";
    public static final String JAVA_MODULE_NAME_ATTR = "java:module/ModuleName";
    public static final String APP_CLIENT_CONTAINER_PROPERTY = "java:comp/InAppClientContainer";

    public static final String RESOURCE = "!RESOURCE";
    public static final String RESOURCE_APP = "!RESOURCE_APP";
    public static final String RESOURCE_MODULE = "!RESOURCE_MODULE";

    /**
     * Standard java:comp names of container-provided objects: UserTransaction, ORB,
     * HandleDelegate, EJBContext, TimerService, TransactionSynchronizationRegistry, the bean
     * validator and its factory, and the CDI BeanManager.
     */
    public static final String USERTRANSACTION_URL = "java:comp/UserTransaction";
    public static final String ORB_URL = "java:comp/ORB";
    public static final String HANDLEDELEGATE_URL = "java:comp/HandleDelegate";
    public static final String EJBCONTEXT_URL = "java:comp/EJBContext";
    public static final String TIMERSERVICE_URL = "java:comp/TimerService";
    public static final String TSR_URL = "java:comp/TransactionSynchronizationRegistry";
    public static final String BEAN_VALIDATOR_URL = "java:comp/Validator";
    public static final String BEAN_VALIDATORFACTORY_URL = "java:comp/ValidatorFactory";
    public static final String BEAN_MANAGER_URL = "java:comp/BeanManager";

    /**
     * Transaction-related names outside java:comp, under the java:/ root or under the
     * java:appserver and java:wsit prefixes.
     */
    public static final String USERTRANSACTION_URL_FOR_CLIENT = "java:/UserTransaction";
    public static final String TRANSACTIONMANAGER_URL = "java:/TransactionManager";
    public static final String GLASSFISH_TRANSACTIONMANAGER_URL = "java:appserver/TransactionManager";
    public static final String WSIT_TRANSACTIONMANAGER_URL = "java:wsit/TransactionManager";
    public static final String USERWORKAREA_URL = "java:comp/UserWorkArea";

    /**
     * Standard default resources: data source, JMS connection factory, managed executor, scheduled
     * executor, thread factory and context service; the last four also make up CU_RESOURCES.
     */
    public static final String DEFAULT_COMP_DATA_SOURCE = "java:comp/DefaultDataSource";
    public static final String DEFAULT_COMP_JMS_CONNECTION_FACTORY = "java:comp/DefaultJMSConnectionFactory";
    public static final String DEFAULT_MANAGED_EXECUTOR_SERVICE = "java:comp/DefaultManagedExecutorService";
    public static final String DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE = "java:comp/DefaultManagedScheduledExecutorService";
    public static final String DEFAULT_MANAGED_THREAD_FACTORY = "java:comp/DefaultManagedThreadFactory";
    public static final String DEFAULT_MANAGED_CONTEXT_SERVICE = "java:comp/DefaultContextService";

    ////////////////////////////////////////////////////////////////////////////// For Hibernate only
    public static final String TRANSACTIONMANAGER_URL_FOR_HIBERNATE = "javax.transaction.TransactionManager";
    /**
     * Plain javax.transaction interface names used as lookup names rather than java: URLs.
     */
    public static final String USERTRANSACTION_URL_FOR_HIBERNATE = "javax.transaction.UserTransaction";
    ////////////////////////////////////////////////////////////////////////////// For Hibernate only

    public static final String[] CU_RESOURCES = {
        DEFAULT_MANAGED_EXECUTOR_SERVICE,
        DEFAULT_MANAGED_SCHEDULED_EXECUTOR_SERVICE,
        DEFAULT_MANAGED_THREAD_FACTORY,
        DEFAULT_MANAGED_CONTEXT_SERVICE
    };

    //Cluster uses jeusserver origin address
    public static final String JEUS_URL = "jeus://";
}
