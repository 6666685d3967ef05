/*
 * Hosts stateful session beans by storing each bean's SessionContextImpl as the object of a
 * session held by a session manager, and by handing out interface objects (EJB object, local
 * object, handler or business object) from pools keyed by session ID. A bean is born in
 * createObject, which builds a context through createBean, wraps it in a new session and, for EJB
 * 2.x views, runs the matching ejbCreate method. Each business call reaches its context through
 * getSessionContext, which either takes the session's write lock or rejects concurrent access.
 * executeSessionReplication ends that access, releases the lock and replicates the session. The
 * session manager reports creation, destruction, activation and passivation back through the
 * notify methods. Removal requested inside a transaction is deferred to afterCompletion, and most
 * session manager calls run between a push and a pop of executionContextForSessionManager.
 */
package jeus.ejb.container3;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import javax.ejb.ConcurrentAccessException;
import javax.ejb.ConcurrentAccessTimeoutException;
import javax.ejb.EJBException;
import javax.ejb.Handle;
import javax.ejb.NoSuchEJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionSynchronization;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.persistence.PersistenceContextType;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.container.namingenv.InjectionException;
import jeus.container.namingenv.PersistenceContextRef;
import jeus.descriptor.sessionmanager.DistributedSessionManagerDescriptor;
import jeus.descriptor.sessionmanager.LightSessionManagerDescriptor;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBStatus;
import jeus.ejb.ReplicationMode;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.bean.objectbase.IIOPHandleImpl;
import jeus.ejb.bean.objectbase.IIOPObject;
import jeus.ejb.bean.objectbase.RMIHandleImpl;
import jeus.ejb.client.RemoteBusinessObjectClientHandler;
import jeus.ejb.client.RemoteEJBObjectClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.CallbackException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.AccessTimeoutHolder;
import jeus.ejb.metadata.EJBMetadataProcessor;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.session.EJBSession;
import jeus.ejb.session.EJBSessionConfig;
import jeus.ejb.session.EJBSessionFactory;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.util.InstancePoolHandler;
import jeus.ejb.util.SimpleInstancePool;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.StatefulSessionBean;
import jeus.persistence.container.PersistenceUnit;
import jeus.persistence.container.PhysicalEntityManagerWrapper;
import jeus.service.archive.ArchiveClassLoader;
import jeus.sessionmanager.LifeCycle;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionActivationListener;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.SessionListener;
import jeus.sessionmanager.SessionManager;
import jeus.sessionmanager.SessionManagerFactory;
import jeus.sessionmanager.SessionMonitoring;
import jeus.sessionmanager.distributed.DistributedJkRouter;
import jeus.sessionmanager.session.ObjectSession;
import jeus.sessionmanager.session.Session;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.properties.JeusEJBProperties;

/**
 * Container for stateful session beans.
 * The bean contexts are kept as objects of sessions in a SessionManager,
 * and the EJB objects are taken from the object pools per session.
 */
public class StatefulSessionContainer extends SessionContainer implements SessionListener, SessionActivationListener {
  /**
   * Holds this container under the key "jeus.ejb.container"; it is pushed onto ExecutionContext
   * before calls into the session manager and popped again in a finally block after them.
   */
  protected ExecutionContext executionContextForSessionManager = new ExecutionContext();

  /**
   * True when the bean class implements SessionSynchronization or declares annotated
   * synchronization methods; set once in the constructor, and afterBegin, beforeCompletion and
   * afterCompletion skip their bean callbacks when it is false.
   */
  private boolean isSessionSync = false;

  /**
   * Copied from beanInfo.isPoolingBeans() in readPoolingInfo. When true, contexts are fetched from
   * and returned to beanContextPool, which initializeContextPool creates only in that case; when
   * false, every bean gets a fresh context.
   */
  private boolean poolingBeans = false;

  /**
   * Set by readPoolingInfo: 0 when nothing is configured, -1 when a configured value is zero or
   * negative, otherwise the configured value. It is copied into every new session and passed to
   * checkPassivation when a session is destroyed.
   */
  private long passivationTimeout;

  /**
   * Stateful timeout converted to whole seconds for setMaxInactiveInterval; -1 is kept as-is and
   * larger values are clamped to Integer.MAX_VALUE.
   */
  private int evictionTOInt; // in seconds. -1: everlasting

  /**
   * Key under which the session manager is created in initializeSessionManager and destroyed in
   * undeploy, so both calls must use the same value.
   */
  private String sessionManagerId;

  /**
   * Thread IDs of callers currently inside createSession. resetSessionCount counts them, so a
   * session still being created keeps the count non-zero before the manager reports it; the set's
   * own monitor also serializes resetSessionCount.
   */
  private final Set<String> creatingSessions = Collections.synchronizedSet(new HashSet<String>());

  /**
   * Remote invoker handlers by session ID; notifySessionDestruction removes the entry for the
   * session's internal ID.
   */
  private ConcurrentHashMap<String, RemoteInvokerHandler> handlerMap = new ConcurrentHashMap<String, RemoteInvokerHandler>();

  /* EJB 2.0/1.1 */
  private EJBSessionIfObject objectHandler; // EJBObject (EJB2), Bean Interface (EJB3)

  /**
   * Null until preStartService runs initializeSessionManager; stopService checks for null because
   * stopping can happen after a failed start.
   */
  private SessionManager sessionManager;

  /**
   * Runs before any service phase, so it reads only bean metadata: it derives the session manager
   * key, registers ejbCreate methods, decides session synchronization and reads the timeouts. Any
   * failure after the super call is wrapped in a ContainerException carrying the module and bean
   * names.
   */
  public StatefulSessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain) throws EJBDeploymentException, ContainerException {
    super(beanInfo, loader, securityDomain);

    String applicationIndex = getModuleDeployer().getApplicationIndex();
    // With an application index the key gains a suffix, e.g. index "2" gives ejbId + "/2"; without
    // one the EJB id alone is used.
    sessionManagerId = (applicationIndex == null) ? ejbId : ejbId + "/" + applicationIndex;

    executionContextForSessionManager.put("jeus.ejb.container", this);

    try {
      // Register the ejbCreate<METHOD> methods of the bean class as init methods.
      Method[] methods = beanClass.getMethods();
      for (Method m : methods) {
        // substring(9) strips the nine characters of "ejbCreate", so ejbCreateAccount is
        // registered as createAccount and plain ejbCreate as create; initializeContextForEJB2
        // later looks these up by the home create method's name and parameter types.
        if (m.getName().startsWith("ejbCreate")) {
          String createName = "create" + m.getName().substring(9);
          beanInfo.addInitMethod(createName, m);
        }
      }

      // Read SessionSynchronization or annotated synchronization information
      if (SessionSynchronization.class.isAssignableFrom(beanClass) || beanInfo.annotatedSync()) {
        if (logger.isLoggable(JeusMessage_EJB7._4559_LEVEL)) {
          logger.log(JeusMessage_EJB7._4559_LEVEL, JeusMessage_EJB7._4559, moduleId, beanName, "true");
        }
        isSessionSync = true;
      } else {
        if (logger.isLoggable(JeusMessage_EJB7._4559_LEVEL)) {
          logger.log(JeusMessage_EJB7._4559_LEVEL, JeusMessage_EJB7._4559, moduleId, beanName, "false");
        }
        isSessionSync = false;
      }

      // Get the isPoolingBeans information
      readPoolingInfo();
    } catch (Throwable ex) {
      throw new ContainerException(ex, JeusMessage_EJB6._4401, new String[] { moduleId, beanName });
    }
  }

  /**
   * Stores the handler for a session; a second put for the same ID replaces the first.
   */
  public void putHandler(String sessionId, RemoteInvokerHandler handler) {
    handlerMap.put(sessionId, handler);
  }

  public RemoteInvokerHandler getHandler(String sessionId) {
    return handlerMap.get(sessionId);
  }

  public void removeHandler(String sessionId) {
    handlerMap.remove(sessionId);
  }

  @Override
  public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
    // Keeps the managed object as realMBean and hands it to setBeanModel, which attaches this
    // container's statistics to it.
    EJB mo = (EJB) StatefulSessionBean.createMBean(beanName, applicationTime, parent, this);
    realMBean = mo;
    setBeanModel(mo);
    return mo;
  }

  @Override
  protected void preStartService() throws ContainerException {
    // The session manager is created after the parent's pre-start work and before startService, so
    // that it already exists when the contexts and sessions built in later phases need it.
    super.preStartService();
    initializeSessionManager();
  }

  @Override
  protected void startService() throws ContainerException {
    super.startService();

    try {
      // A ContainerException is rethrown unchanged; any other failure is wrapped with the module
      // and bean names.
      initializeMetaData(null, true, false);
    } catch (ContainerException ex) {
      throw ex;
    } catch (Throwable ex) {
      throw new ContainerException(ex, JeusMessage_EJB6._4401, new String[] { moduleId, beanName });
    }

    if (logger.isLoggable(JeusMessage_EJB12._9405_LEVEL)) {
      logger.log(JeusMessage_EJB12._9405_LEVEL, JeusMessage_EJB12._9405, beanInfo.getModuleId(), beanInfo.getBeanName());
    }
  }

  @Override
  protected void postStartService() throws ContainerException {
    // initialize the context pool
    initializeContextPool();
  }

  /**
   * Stops the session manager, then stops the container.
   */
  @Override
  protected void stopService(long gracefulTimeMillis) {
    // The session manager is stopped inside the pushed execution context; a failure there is only
    // printed, so the parent container is still stopped afterwards.
    ExecutionContext.push(executionContextForSessionManager);
    try {
      if (sessionManager != null) {
        ((LifeCycle) sessionManager).stop();
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    } finally {
      ExecutionContext.pop();
    }

    super.stopService(gracefulTimeMillis);
  }

  @Override
  protected void initInterceptors() throws ContainerException {
    // Business calls pass through the session, security and transaction interceptors and then any
    // user interceptors, in that order. Lifecycle callbacks use only the transaction interceptor
    // plus user interceptors. txItx is always assigned once the try block completes, because any
    // exception is rethrown.
    List<Interceptor> itxList = new ArrayList<Interceptor>();
    SessionTxInterceptor txItx;
    try {
      itxList.add(new SessionInterceptor(this));

      SecurityInterceptor securityItx = new SecurityInterceptor(this);
      itxList.add(securityItx);

      txItx = new StatefulTxInterceptor(this);
      itxList.add(txItx);

      if (userInterceptorManager != null) {
        itxList.add(userInterceptorManager);
      }
    } catch (Exception ex) {
      throw new ContainerException(ex, JeusMessage_EJB6._4402, new String[] { moduleId, beanName });
    }

    // Each table entry gets its own array built from the list.
    interceptorTable.put(InvocationType.BUSINESS_METHOD, itxList.toArray(new Interceptor[itxList.size()]));

    List<Interceptor> lifeCycleInterceptors = new ArrayList<Interceptor>();
    // Lifecycle callbacks share the same StatefulTxInterceptor instance as business methods;
    // invokeCallback reads these entries from interceptorTable by invocation type.
    lifeCycleInterceptors.add(txItx);
    if (userInterceptorManager != null) {
      lifeCycleInterceptors.add(userInterceptorManager);
    }

    interceptorTable.put(InvocationType.POSTCONSTRUCT_METHOD, lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
    interceptorTable.put(InvocationType.PREDESTROY_METHOD, lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
    interceptorTable.put(InvocationType.PREPASSIVATE_METHOD, lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
    interceptorTable.put(InvocationType.POSTACTIVATE_METHOD, lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));
    interceptorTable.put(InvocationType.AROUNDCONSTRUCT_METHOD, lifeCycleInterceptors.toArray(new Interceptor[lifeCycleInterceptors.size()]));

    // Beans with a home interface also need the interceptors of the parent container.
    if (beanInfo.hasEjbHome()) {
      // Beans with a home interface also get the parent's interceptor setup, which runs after the
      // stateful entries are stored.
      super.initInterceptors();
    }
  }

  @Override
  protected void initializePool() throws ContainerException {
    // One SessionIfObjectPool is created per view the bean has. A pool left null means the view is
    // absent, which is why every removal and statistics routine checks each pool for null.
    super.initializePool();

    if (ejbObjectImplClass != null) {
      ejbSessionObjectPool = new SessionIfObjectPool<>(this, true, ejbObjectImplClass);
    }
    if (ejbLocalObjectImplClass != null) {
      ejbLocalSessionObjectPool = new SessionIfObjectPool<>(this, true, ejbLocalObjectImplClass);
    }
    if (beanInfo.hasBusinessView()) {
      bizObjectPool = new SessionIfObjectPool<>(this, true, BusinessObjectHandler.class);
    }
    if ((ejbObjectClass != null) || (ejbLocalObjectClass != null)) {
      ejbObjectHandlerPool = new SessionIfObjectPool<>(this, true, EJBObjectHandler.class);
    }
  }

  @Override
  protected void initializeContextPool() throws ContainerException {
    // Stateful에 대해 contextPool 초기화 - 이게 contextPool을 사용할 때 중요한 정보임
    if (poolingBeans) {
      // Created only when pooling is on; createBean and notifySessionDestruction use it only under
      // the same flag.
      beanContextPool = new SimpleInstancePool<SessionContextImpl>();

      int initSize = 0;
      int spareSize = initSize;
      int maxSpare = 0;
      // maxSpare is 0, so maxSize is 0 as well; only a positive maxSpare would select
      // Integer.MAX_VALUE.
      int maxSize = (maxSpare > 0 ? Integer.MAX_VALUE : 0);
      long period = beanInfo.getEJBBeanResizingPeriod();
      // The pool's handler creates entries through newBeanContext, so pooled contexts get extended
      // persistence contexts just like unpooled ones.
      beanContextPool.initialize(SessionContextImpl.class, initSize, spareSize, maxSpare, maxSize, period, new BeanInstancePoolHandler());
    }
  }

  /**
   * Picks the session manager flavour: an in-memory light manager in embeddable mode, otherwise
   * the engine's distributed descriptor, or a default light descriptor when the engine runs the
   * light version. It then starts the manager, and any failure becomes a ContainerException that
   * aborts preStartService.
   */
  private void initializeSessionManager() throws ContainerException {
    boolean lightVersion = EJBEngine.isLightVersion();
    boolean isEmbeddableMode = false; // Feature to support EJB 3.1's EJBContainer
    SessionFactory ejbSessionFactory = new EJBSessionFactory();
    Router router = new DistributedJkRouter();
    SessionConfig ejbSessionConfig = new EJBSessionConfig(router);
    //
    // When the EJB 3.1 EJBContainer is running at the embedded mode,
    // use a LightSessionManager with a session store in memory.
    //

    DeploymentContext context = DeploymentContext.currentContext();
    // The embeddable flag is read from the current deployment context; a missing context or key
    // leaves it false, and a present value must be a Boolean.
    if (context != null) {
      Object embedMode = context.getContextData("EmbeddableEJBContainerMode");
      if (embedMode != null) {
        isEmbeddableMode = (Boolean) embedMode;
      }
    }

    if (isEmbeddableMode) {
      LightSessionManagerDescriptor lightSessionManagerDescriptor = new LightSessionManagerDescriptor();
      lightSessionManagerDescriptor.setSessionManagerName("embedded");
      lightSessionManagerDescriptor.setFilePath("./");
      // A passivation timeout of 0 turns passivation off for the embedded manager.
      lightSessionManagerDescriptor.setPassivationTimeout(0L); // none passivation

      sessionManager =
        SessionManagerFactory
          .createSessionManager(sessionManagerId,
                                ejbSessionFactory,
                                ejbSessionConfig,
                                lightSessionManagerDescriptor,
                                5);
    } else {
      DistributedSessionManagerDescriptor managerConfig = null;
      try {
        managerConfig = engine.getSessionManagerDescriptor();
      } catch (Throwable t) {
        // A failure to obtain the descriptor aborts startup here, before the descriptor is
        // dereferenced below.
        throw new ContainerException(t, JeusMessage_EJB6._4403, new String[] { moduleId, beanName });
      }

      // The router is rebuilt with the server ID from the descriptor, passed as both constructor
      // arguments.
      ejbSessionConfig.setRouter(new DistributedJkRouter(managerConfig.getServerId(), managerConfig.getServerId()));
      if (logger.isLoggable(JeusMessage_EJB6._4404_LEVEL)) {
        logger.log(JeusMessage_EJB6._4404_LEVEL, JeusMessage_EJB6._4404, moduleId, beanName);
      }

      // The session manager is named with the EJB id, not with the sessionManagerId.
      managerConfig.setSessionManagerName(ejbId);
      // The descriptor's name was set to the EJB id just above, while the manager itself is
      // registered under sessionManagerId.
      managerConfig.printDescriptor();

      // Built on both paths but used only when the engine runs the light version; the trailing
      // argument is 5 for the light descriptor and 3 for the distributed one.
      LightSessionManagerDescriptor lightManagerDescriptor =
        LightSessionManagerDescriptor.getJeusDefaultManagerConfig("embedded", "./", 0L);
      sessionManager = SessionManagerFactory.createSessionManager(sessionManagerId,
                                                                  ejbSessionFactory,
                                                                  ejbSessionConfig,
                                                                  (ManagerConfig) (lightVersion ?
                                                                    lightManagerDescriptor :
                                                                    managerConfig),
                                                                  (lightVersion ? 5 : 3));
    }

    // Starting the manager is the last step; if it throws, the container does not start.
    try {
      ((LifeCycle) sessionManager).start();
    } catch (Throwable t) {
      throw new ContainerException(t, JeusMessage_EJB6._4403, new String[] { moduleId, beanName });
    }

    if (logger.isLoggable(JeusMessage_EJB6._4407_LEVEL)) {
      logger.log(JeusMessage_EJB6._4407_LEVEL, JeusMessage_EJB6._4407, moduleId, beanName);
    }
  }

  /**
   * Reads, in order, the stateful eviction timeout, the passivation timeout and the pooling flag.
   * It runs from the constructor, so the fields it sets are fixed before any session exists.
   */
  private void readPoolingInfo() {
    // 1. Stateful timeout
    if (beanInfo.getStatefulTO() == null) {
      // When beanInfo carries no stateful timeout, the value from getDeprecatedStatefulTimeout is
      // stored back into beanInfo before it is read.
      beanInfo.setStatefulTO(EJBMetadataProcessor.getDeprecatedStatefulTimeout(beanInfo));
    }
    long evictionTimeout = beanInfo.getStatefulTO();
    if (logger.isLoggable(JeusMessage_EJB12._9440_LEVEL)) {
      logger.log(JeusMessage_EJB12._9440_LEVEL, JeusMessage_EJB12._9440, moduleId, beanName, evictionTimeout);
    }
    // The timeout arrives in milliseconds. For example, 1800000 ms becomes 1800 s, 500 ms
    // truncates to 0 s, and anything above Integer.MAX_VALUE seconds is clamped to that maximum.
    // -1 is kept unchanged.
    if (evictionTimeout == -1) {
      // -1: the session never expires
      evictionTOInt = -1;
    } else {
      long evictionTOInSec = evictionTimeout / 1000;
      evictionTOInt = (int) (evictionTOInSec > Integer.MAX_VALUE ? Integer.MAX_VALUE : evictionTOInSec);
    }

    // 2. Passivation timeout: the descriptor value first, then the system properties.
    passivationTimeout = 0L; // none default
    // The descriptor value wins, then EJB_STATEFUL_PASSIVATE_TIMEOUT, then EJB_PASSIVATE_TIMEOUT.
    // In every branch a configured value of zero or less becomes -1, so an explicit 0 means
    // everlasting, while no configuration at all leaves the default 0, meaning no passivation.
    if (beanInfo.getPassivationTimeout() != null) {
      passivationTimeout = beanInfo.getPassivationTimeout();
      if (logger.isLoggable(JeusMessage_EJB12._9045_LEVEL)) {
        logger.log(JeusMessage_EJB12._9045_LEVEL, JeusMessage_EJB12._9045, moduleId, beanName, passivationTimeout);
      }
      if (passivationTimeout <= 0L) {
        passivationTimeout = -1; // -1: everlasting. 0: none.
      }
    } else if (JeusEJBProperties.EJB_STATEFUL_PASSIVATE_TIMEOUT != null) {
      passivationTimeout = JeusEJBProperties.EJB_STATEFUL_PASSIVATE_TIMEOUT;
      if (logger.isLoggable(JeusMessage_EJB12._9046_LEVEL)) {
        logger.log(JeusMessage_EJB12._9046_LEVEL, JeusMessage_EJB12._9046, moduleId, beanName, passivationTimeout);
      }
      if (passivationTimeout <= 0L) {
        passivationTimeout = -1; // -1: everlasting. 0: none.
      }
    } else if (JeusEJBProperties.EJB_PASSIVATE_TIMEOUT != null) {
      passivationTimeout = JeusEJBProperties.EJB_PASSIVATE_TIMEOUT;
      if (logger.isLoggable(JeusMessage_EJB12._9047_LEVEL)) {
        logger.log(JeusMessage_EJB12._9047_LEVEL, JeusMessage_EJB12._9047, moduleId, beanName, passivationTimeout);
      }
      if (passivationTimeout <= 0L) {
        passivationTimeout = -1;// -1: everlasting. 0: none.
      }
    } else {
      // No passivation timeout is configured.
      if (logger.isLoggable(JeusMessage_EJB12._9048_LEVEL)) {
        logger.log(JeusMessage_EJB12._9048_LEVEL, JeusMessage_EJB12._9048, moduleId, beanName);
      }
    }

    // 3. Whether to use the bean pool
    poolingBeans = beanInfo.isPoolingBeans();
  }

  /* EJB 2.0 */
  private void initializeContextForEJB2(EJBIfObjectType type, Method createMethod, Object[] args, SessionContextImpl context) throws Exception {
    // Create method which should be mapped with the ejbCreate method
    if ((type == EJBIfObjectType.EJBOBJECT) || (type == EJBIfObjectType.EJBLOCALOBJECT)
          || (type == EJBIfObjectType.EJBOBJECTHANDLER) || (type == EJBIfObjectType.EJBLOCALOBJECTHANDLER)) {
      // Only EJB 2.x views (EJB object, local object and their handler forms) run ejbCreate;
      // business-object creation skips this method entirely, leaving the context uninitialized
      // here.
      initializeContext(context);

      // Call the ejbCreate method.
      Method initMethod = beanInfo.getInitMethod(createMethod.getName(), createMethod.getParameterTypes());
      // The init method is found by the create method's name and parameter types among those
      // registered in the constructor; a create method with no matching ejbCreate fails the
      // creation.
      if (initMethod == null) {
        throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4405, moduleId, beanName, createMethod));
      }

      // The bean is in the post-construct state while ejbCreate runs.
      context.setStatus(BeanState.POST_CONSTRUCT);
      // While ejbCreate runs, the status is POST_CONSTRUCT and the context is pushed so the bean
      // can reach its environment. The finally block resets the status to NONE, and the caller
      // then sets READY.
      pushExecutionContext(context);
      try {
        initMethod.invoke(context.getBean(), args);
      } catch (InvocationTargetException ex) {
        // The bean's own exception is unwrapped so the caller sees it directly; an Error is
        // wrapped in an Exception because this method may only throw Exception.
        Throwable t = ex.getTargetException();
        throw (t instanceof Error) ? new Exception(t) : (Exception) t;
      } finally {
        popExecutionContext();
        context.setStatus(BeanState.NONE);
      }

      if (logger.isLoggable(JeusMessage_EJB12._9049_LEVEL)) {
        logger.log(JeusMessage_EJB12._9049_LEVEL, JeusMessage_EJB12._9049, moduleId, beanName, initMethod);
      }
    }
  }

  /**
   * Takes a fresh interface object of the requested kind from its pool under the session ID. The
   * pool for that kind must exist, because a null pool here would fail with a
   * NullPointerException. An unsupported type throws.
   */
  private EJBSessionIfObject getObjectFromPool(String sessionID, EJBIfObjectType type) throws Exception {
    EJBSessionIfObject ejbObject;
    switch (type) {
      case EJBOBJECT:
        ejbObject = ejbSessionObjectPool.create(sessionID);

        if (exportIIOP) {
          // Attach the IIOP implementation wrapping the EJB object.
          Constructor constructor = ejbObjectImplIIOPClass.getConstructor(ejbObjectImplClass);
          IIOPObject ejbObjectImplIIOPImpl = (IIOPObject) constructor.newInstance(ejbObject);
          ((EJBObjectBase) ejbObject).setIIOPObjectImpl(ejbObjectImplIIOPImpl);
        }
        return ejbObject;
      case EJBOBJECTHANDLER:
      case EJBLOCALOBJECTHANDLER:
        // Remote and local handler views share one pool, so the requested type is recorded on the
        // handler to tell them apart.
        ejbObject = ejbObjectHandlerPool.create(sessionID);
        ((EJBObjectHandler) ejbObject)._setIfObjectType(type);

        return ejbObject;
      case EJBLOCALOBJECT:
        ejbObject = ejbLocalSessionObjectPool.create(sessionID);
        return ejbObject;
      case BUSINESSOBJECT:
        ejbObject = bizObjectPool.create(sessionID);
        return ejbObject;
      default:
        throw new Exception("The EJB object has not been implemented." + type.name());
    }
  }

  /**
   * Creates a new session bean and returns its interface object.
   *
   * @param type
   * @return EJBIfObject
   * @throws Exception
   */
  @Override
  public EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) throws Exception {
    // Passing a null session ID lets the session manager choose the ID.
    return createObject(type, createMethod, args, null);
  }

  /**
   * Creates a new session bean and returns its interface object.
   *
   * @param type
   * @return EJBIfObject
   * @throws Exception
   */
  public EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args, String sessionId) throws Exception {
    // startAccess and endAccess bracket the whole creation. The caller's transaction is suspended
    // so that session creation and ejbCreate run outside it, and it is resumed in the finally
    // block even when creation fails.
    startAccess();
    try {
      // suspend the current transaction
      GTID id = TMService.suspendCurrentTransaction();
      try {
        try {
          // create a context for the session associated with the instance
          ObjectSession objSession;
          // A caller-supplied ID is handed to the session manager as-is; otherwise the manager
          // assigns one.
          if (sessionId == null) {
            objSession = createBean();
          } else {
            objSession = createBean(sessionId);
          }
          String sessionID = objSession.getId();
          // The context created by createBean is the session's stored object, and
          // notifySessionCreation has already copied the session ID into it.
          SessionContextImpl context = (SessionContextImpl) objSession.getObject();

          // get the interface object from the pool
          EJBSessionIfObject ejbObject = getObjectFromPool(sessionID, type);

          // connect bean and its EJBObjectBase
          context.setEJBSessionIfObject(ejbObject);

          // For EJB 2.x views, initialize the context and call the matching ejbCreate method
          initializeContextForEJB2(type, createMethod, args, context);

          // Set the beanState to READY.
          context.setStatus(BeanState.READY);

          // Only the first interface object ever created is kept in objectHandler; later creations
          // leave it unchanged.
          if (objectHandler == null) {
            objectHandler = ejbObject;
          }

          return ejbObject;
        } catch (Exception ex) {
          // Failures are logged with the module and bean names and rethrown unchanged; the
          // transaction is still resumed by the enclosing finally.
          if (logger.isLoggable(JeusMessage_EJB12._9050_LEVEL)) {
            logger.log(JeusMessage_EJB12._9050_LEVEL, JeusMessage_EJB12._9050, ex, moduleId, beanName);
          }
          throw ex;
        }
      } finally {
        TMService.resumeCurrentTransaction(id);
      }
    } finally {
      endAccess();
    }
  }

/**
 * Removes the session bean linked to the given EJBSessionIfObject.
 */
  @Override
  public void removeObject(EJBIfObject object) throws Exception
  {
    if (logger.isLoggable(JeusMessage_EJB6._4456_LEVEL)) {
      logger.logp(JeusMessage_EJB6._4456_LEVEL, StatefulSessionContainer.class.getSimpleName(), "removeWithInstanceKey", JeusMessage_EJB6._4456,
                  moduleId, beanName);
    }

    startAccess();
    SessionContextImpl context = null;
    try {
      // Get the session context from the object
      EJBSessionIfObject ejbObject = (EJBSessionIfObject) object;
      // A null invocation sends getSessionContext down the no-concurrency path, so removing a bean
      // that another call is using fails with ConcurrentAccessException, and an unknown or invalid
      // session fails with NoSuchEJBException.
      context = getSessionContext(ejbObject, null);
      // A bean enlisted in a transaction cannot be removed through this path; RemoveException is
      // thrown before anything is destroyed.
      if (context.getTx() != null) {
        throw new RemoveException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4501, moduleId, beanName));
      }
      internalRemoveObject(context);
      // removeCount rises only when internalRemoveObject returns normally.
      removeCount.increase();
    } catch (Exception ex) {
      if (logger.isLoggable(JeusMessage_EJB6._4466_LEVEL)) {
        logger.log(JeusMessage_EJB6._4466_LEVEL, JeusMessage_EJB6._4466, moduleId, beanName, ex);
      }
      throw ex;
    } finally {
      // Execute this method anyway.
      endAccess();

      // cleanupInstance runs after endAccess whether or not removal succeeded; context is still
      // null here if getSessionContext threw.
      cleanupInstance(context);
    }

    if (logger.isLoggable(JeusMessage_EJB6._4457_LEVEL)) {
      logger.log(JeusMessage_EJB6._4457_LEVEL, JeusMessage_EJB6._4457, moduleId, beanName);
    }
  }

  /**
   * Destroys the session and removes the interface objects from the pools.
   * If a transaction is in progress, the bean is only marked to be removed.
   */
  @Override
  protected void internalRemoveObject(SessionContextImpl context) throws Exception {
    // The session ID and all four interface objects are read before anything is destroyed, because
    // they are needed for pool removal in the finally block even if destruction fails.
    String sessionID = context.getSessionID();
    // To remove from the pool, get the implementation of EJBxxxxObjectBase.
    EJBObjectBase ejbObject = context.getEJBObjectHandler();
    EJBLocalObjectBase ejbLocalObject = context.getEJBLocalObjectHandler();
    EJBObjectHandler ejbObjHandler = context.getEJBSesionObjectHandler();
    BusinessObjectHandler bizObject = context.getBusinessObjectHandler();

    try {
      // Inside a transaction the session is not destroyed; it is only marked, and afterCompletion
      // destroys it when the transaction ends. The interface objects are still removed from the
      // pools below.
      if (context.getTx() != null) {
        context.setToBeRemoved(true);
      } else {

        ExecutionContext.push(executionContextForSessionManager);
        ObjectSession ejbSession = null;
        try {
          // Destruction happens only when the session is found. notifySessionDestruction
          // increments autoRemovedEJBObjectCount, so the decrease here keeps an explicit removal
          // that is reported through that listener from counting as automatic.
          ejbSession = (ObjectSession) getSession(sessionID);
        } finally {
          if (ejbSession != null) {
            destroySession(ejbSession);
            autoRemovedEJBObjectCount.decrease();
          }
          ExecutionContext.pop();
        }
      }

    } finally {
      // remove instances
      if (ejbSessionObjectPool != null) {
        // Each existing pool drops this session's object; a view the bean lacks has a null pool
        // and is skipped.
        ejbSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbObject);
      }
      if (ejbLocalSessionObjectPool != null) {
        ejbLocalSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbLocalObject);
      }
      if (ejbObjectHandlerPool != null) {
        ejbObjectHandlerPool.remove(sessionID, ejbObjHandler);
      }
      if (bizObjectPool != null) {
        bizObjectPool.remove(sessionID, bizObject);
      }

      if (logger.isLoggable(JeusMessage_EJB6._4468_LEVEL)) {
        logger.logp(JeusMessage_EJB6._4468_LEVEL, StatefulSessionContainer.class.getSimpleName(), "removeEJBBean", JeusMessage_EJB6._4468,
                    moduleId, beanName, sessionID);
      }
    }

    // Call the remove method of the bean; a failure is only logged.
    try {
      // The bean's remove method runs after the pools are cleared, including when removal was only
      // deferred by a transaction. A failure is logged and not rethrown.
      if (removeMethodOnBean != null) {
        removeMethodOnBean.invoke(context.getBean());
      }
    } catch (Exception e) {
      if (logger.isLoggable(JeusMessage_EJB6._4476_LEVEL)) {
        logger.log(JeusMessage_EJB6._4476_LEVEL, JeusMessage_EJB6._4476, e);
      }
    }
  }

  /**
   * Discards the session and its interface objects after a failure.
   */
  @Override
  protected void discardObject(SessionContextImpl context) {
    // Tears down a bean whose state can no longer be trusted. Unlike internalRemoveObject, it
    // ignores any transaction and never calls the bean's remove method. It sets exceptionalRemove,
    // which makes notifySessionDestruction use discardBean and keeps the context out of the reuse
    // pool.
    String sessionID = context.getSessionID();

    // To remove from the pool, get the implementation of EJBxxxxObjectBase.
    EJBObjectBase ejbObject = context.getEJBObjectHandler();
    EJBLocalObjectBase ejbLocalObject = context.getEJBLocalObjectHandler();
    EJBObjectHandler ejbObjectHandler = context.getEJBSesionObjectHandler();
    BusinessObjectHandler bizObject = context.getBusinessObjectHandler();
    try {
      // A getSession failure still reaches the finally block, so the pools are cleared even when
      // the session could not be looked up.
      ExecutionContext.push(executionContextForSessionManager);
      try {
        EJBSession ejbSession = (EJBSession) getSession(sessionID);
        if (ejbSession != null) {
          ejbSession.setExceptionalRemove(true);
          destroySession(ejbSession);
        }
      } finally {
        ExecutionContext.pop();
      }
    } finally {
      // remove instances
      if (ejbSessionObjectPool != null) {
        ejbSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbObject);
      }
      if (ejbLocalSessionObjectPool != null) {
        ejbLocalSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbLocalObject);
      }
      if (ejbObjectHandlerPool != null) {
        ejbObjectHandlerPool.remove(sessionID, ejbObjectHandler);
      }
      if (bizObjectPool != null) {
        bizObjectPool.remove(sessionID, bizObject);
      }
    }

    // The remove method of the bean is not called here.
    if (logger.isLoggable(JeusMessage_EJB6._4089_LEVEL)) {
      logger.log(JeusMessage_EJB6._4089_LEVEL, JeusMessage_EJB6._4089, sessionID);
    }
  }

  /**
   * Undeploy the EJB Container.
   */
  @Override
  protected void undeploy() {
    /* 1. Release the context pool */
    try {
      // Steps run in a fixed order: context pool, session manager, parent container. Each failure
      // is printed and does not stop the next step.
      if (beanContextPool != null) {
        beanContextPool.clear(true);
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    if (logger.isLoggable(JeusMessage_EJB6._4425_LEVEL)) {
      logger.log(JeusMessage_EJB6._4425_LEVEL, JeusMessage_EJB6._4425, moduleId, beanName);
    }

    /* 2. Destroy the session manager */
    try {
      SessionManagerFactory.destroySessionManager(sessionManagerId);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    /* 3. Undeploy the parent container */
    try {
      super.undeploy();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    if (logger.isLoggable(JeusMessage_EJB6._4426_LEVEL)) {
      logger.log(JeusMessage_EJB6._4426_LEVEL, JeusMessage_EJB6._4426, moduleId, beanName);
    }
  }

  @Override
  public boolean isStateful() {
    return true;
  }

  /**
   * Create an EJB Bean and SessionContext.
   *
   * @return the new session
   * @throws ContainerException
   */
  public EJBSession createBean() throws ContainerException {
    // A null ID lets the session manager assign one.
    return createBean(null);
  }

  /**
   * Obtains a context, pooled or new, and wraps it in a new session that carries this container's
   * eviction and passivation timeouts. When the bean is clustered, the session is also replicated.
   * Any failure, including an empty pool, is wrapped in a ContainerException.
   */
  public EJBSession createBean(String sessionId) throws ContainerException {
    SessionContextImpl context = null;
    EJBSession ejbSession = null;
    try {
      if (poolingBeans) {
        // get a SessionContextImpl from beanContextPool
        // (the pool calls newBeanContext() when needed)
        context = beanContextPool.fetch();

        if (context == null) {
          throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4504, moduleId, beanName));
        }
      } else {
        context = newBeanContext();
      }

      // create a new session, and put it into sessionManager
      ExecutionContext.push(executionContextForSessionManager);
      try {
        if (sessionId == null) {
          ejbSession = createSession(context);
        } else {
          ejbSession = createSession(sessionId, context);
        }
        // Eviction uses seconds (-1 means never), while the passivation value is passed unchanged
        // from readPoolingInfo. needUpdate marks the new session for callUpdateSession.
        ejbSession.setMaxInactiveInterval(evictionTOInt);
        ejbSession.setPassivateTO(passivationTimeout);
        ejbSession.setNeedUpdate(true);

        // replicate the new session
        try {
          // The bean-level replication mode applies; a replication failure is logged with the
          // internal ID and the session is returned anyway.
          callUpdateSession(beanInfo.getReplicationModeOfBean(), ejbSession);
        } catch (Exception e) {
          if (logger.isLoggable(JeusMessage_EJB12._9051_LEVEL)) {
            logger.log(JeusMessage_EJB12._9051_LEVEL, JeusMessage_EJB12._9051, moduleId, beanName, ejbSession.getInternalId());
          }
        }
      } finally {
        ExecutionContext.pop();
      }

      return ejbSession;
    } catch (Throwable ex) {
      throw new ContainerException(ex, JeusMessage_EJB6._4241, new String[] { moduleId, beanName });
    }
  }

  // Updates the session in the session manager when the bean is clustered and replication is not NONE.
  private void callUpdateSession(ReplicationMode modeValue, ObjectSession objSession) throws Exception {
    // Does nothing for NONE or for a bean that is not clustered. A null mode counts as SYNC. For
    // example, a clustered bean with mode ASYNC calls updateSession(session, false), while one
    // with a null mode calls updateSession(session, true).
    if (modeValue != ReplicationMode.NONE) {
      if (beanInfo.isClustered()) {
        boolean sync = false;
        if ((modeValue == ReplicationMode.SYNC) || (modeValue == null)) {
          // default value is sync
          sync = true;
        } else if (modeValue == ReplicationMode.ASYNC) {
          sync = false;
        }

        sessionManager.updateSession(objSession, sync);
      }
    }
  }

  @Override
  protected SessionContextImpl newBeanContext() throws IllegalAccessException, InstantiationException, InjectionException, ContainerException {
    // Each context records the bean's session type and whether it is stateful-clustered, and it
    // gets its extended persistence contexts before it is returned, so pooled contexts receive
    // them once at creation.
    SessionContextImpl beanContext =
      new SessionContextImpl(this, beanInfo.getSessionType(), beanInfo.isStatefulClustered());
    createExtendedEMs(beanContext);
    return beanContext;
  }

  @Override
  protected void createExtendedEMs(SessionContextImpl sc) {
    // Only references of the EXTENDED type are handled. A stateful bean created while another
    // stateful bean is executing shares that caller's physical entity manager and reference
    // counter for the same unit; otherwise a new entity manager with a zero counter is made. The
    // counter is then incremented, e.g. parent at 1, child shares it, counter becomes 2.
    Collection<PersistenceContextRef> refs = beanEnvironment.getNamingEnvManager().getNamingEnvironment().getPersistenceContextReferences();
    for (PersistenceContextRef ref : refs) {
      // extended persistence context only
      if (ref.getContextType() == PersistenceContextType.EXTENDED) {
        PersistenceUnit pu = ref.getPersistenceUnit();
        PhysicalEntityManagerWrapper pc = null;
        AtomicInteger refCount = null;

        // The invoking context is whatever EJB context is current on this thread, which is the
        // creating bean when one bean creates another.
        EJBContextImpl invokingContext = getCurrentEJBContext();
        if ((invokingContext != null) && (invokingContext instanceof SessionContextImpl)) {
          // get extended persistence context from invoking context
          SessionContextImpl invokingSC = (SessionContextImpl) invokingContext;
          if (invokingSC.isStateful()) {
            pc = invokingSC.getExtendedPersistenceContext(pu);
            if (pc != null) {
              refCount = invokingSC.getExtendedPersistenceContextRefCount(pc.getPhysicalEntityManager());
            }
          }
        }

        if (pc == null) {
          // create extended persistence context
          pc =
            new PhysicalEntityManagerWrapper(ref.getSynchronizationType(),
                                             pu.createEntityManager(ref.getSynchronizationType(), ref.getProperties()));
          refCount = new AtomicInteger();
        }

        // associate persistence context with bean instance
        sc.addExtendedPersistenceContext(pu, pc);
        refCount.incrementAndGet();
        sc.addExtendedPersistenceContextRefCount(pc.getPhysicalEntityManager(), refCount);
      }
    }
  }

  /**
   * Binds the bean's extended persistence contexts to the current transaction. It returns at once
   * when there is no transaction or no extended context. A unit with nothing bound gets this
   * bean's context, and a unit already bound to a different physical entity manager causes an
   * EJBException.
   */
  public void associatesExtendedEMsWithTx(SessionContextImpl beanContext) throws EJBException {
    Transaction tx;
    try {
      tx = txManager.getTransaction();
    } catch (SystemException ex) {
      // A SystemException from the transaction manager surfaces as an IllegalStateException.
      throw new IllegalStateException(ex);
    }

    // If a transaction has not started, or there is no Persistence Context;
    // then ignore.
    if (tx == null) {
      return;
    }
    if (!beanContext.hasExtendedPC()) {
      return;
    }

    // validates the consistency of the extendedEMs and associates them with the transaction
    Map<PersistenceUnit, PhysicalEntityManagerWrapper> map = beanContext.getExtendedPersistenceContextMap();

    for (PersistenceUnit pu : map.keySet()) {
      PhysicalEntityManagerWrapper pc = pu.getTxAssociatedPersistenceContext();
      PhysicalEntityManagerWrapper eem = map.get(pu);

      if (pc == null) // associate extendedEM with current tx
      {
        pu.associatePersistenceContextWithTx(eem, PersistenceContextType.EXTENDED);
      } else // check consistency
      {
        // Consistency is judged by identity of the physical entity managers, so two wrappers
        // around the same manager pass.
        if (pc.getPhysicalEntityManager() != eem.getPhysicalEntityManager()) {
          throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4508, moduleId, beanName));
        }
      }
    }
  }

  @Override
  protected void destroyExtendedEMs(SessionContextImpl beanContext) {
    // Each extended context's shared counter is decremented, and the entity manager is closed only
    // when it reaches 0. With a parent and a child sharing one counter at 2, the first destruction
    // leaves 1 and the second closes the manager. A close failure is logged only.
    Collection<PhysicalEntityManagerWrapper> pcs = beanContext.getExtendedPersistenceContexts();

    // physical close them
    if (pcs != null) {
      for (PhysicalEntityManagerWrapper pc : pcs) {
        AtomicInteger refCount = beanContext.getExtendedPersistenceContextRefCount(pc.getPhysicalEntityManager());
        int count = refCount.decrementAndGet();
        if (count == 0) {
          try {
            if (logger.isLoggable(JeusMessage_EJB12._9052_LEVEL)) {
              logger.log(JeusMessage_EJB12._9052_LEVEL, JeusMessage_EJB12._9052, moduleId, beanName, pc);
            }

            pc.getPhysicalEntityManager().close();
          } catch (Throwable ex) {
            if (logger.isLoggable(JeusMessage_EJB12._9053_LEVEL)) {
              logger.log(JeusMessage_EJB12._9053_LEVEL, JeusMessage_EJB12._9053, ex, moduleId, beanName);
            }
          }
        }
      }
    }
  }

  @Override
  public void initializeContextForWeld(EJBSessionIfObject ifObject) throws ContainerException {
    // Performs the same lookup, validation and context initialization as getSessionContext, but
    // takes no lock and records no access, so no executeSessionReplication call has to follow.
    String sessionID = ifObject._getSessionID();
    ObjectSession objSession = null;
    ExecutionContext.push(executionContextForSessionManager);
    try {
      objSession = (ObjectSession) getSession(sessionID);
    } finally {
      ExecutionContext.pop();
    }
    if (objSession == null || !objSession.validate()) {
      throw new NoSuchEJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4511, moduleId, beanName));
    }

    initializeSessionContext(objSession);
  }

  /**
   * Before calling a method in the EJBObject or EJBRemoteObject,
   * the SessionContextImpl instance linked to the session ID is initialized.
   *
   * 1. Initialize the context stored in the session.
   * 2. Access the session, waiting for the write lock or rejecting concurrent access.
   */
  @Override
  protected SessionContextImpl getSessionContext(EJBSessionIfObject ifObject, Invocation invocation) throws NoSuchEJBException, ConcurrentAccessException, ContainerException {
    // Finds the session under the pushed execution context, initializes its stored context, then
    // claims access. A missing or invalid session gives NoSuchEJBException.
    String sessionID = ifObject._getSessionID();
    ObjectSession objSession = null;
    ExecutionContext.push(executionContextForSessionManager);
    try {
      objSession = (ObjectSession) getSession(sessionID);
    } finally {
      ExecutionContext.pop();
    }
    if (objSession == null || !objSession.validate()) {
      throw new NoSuchEJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4511, moduleId, beanName));
    }

    SessionContextImpl context = initializeSessionContext(objSession);

    // Chooses the access mode. A null invocation, or an access timeout of 0, rejects concurrent
    // calls; -1 means wait without limit (Long.MAX_VALUE); any other value is a bounded wait. The
    // initial 1 ms is replaced whenever an invocation is given.
    boolean concurrenctNotAllowed = false;
    long timeout = 1;
    TimeUnit timeunit = TimeUnit.MILLISECONDS;
    if (invocation == null) {
      concurrenctNotAllowed = true;
    } else {
      // The access timeout is looked up by the invoked method and its interface type; this lookup
      // expects an entry for every invoked method.
      AccessTimeoutHolder accessTimeHolder =
        beanInfo.getAccesTimeoutTable().get(invocation.getMethod(), invocation.getMethodInterfaceType());

      timeout = accessTimeHolder.getTimeout();
      timeunit = accessTimeHolder.getTimeUnit();
      if (timeout == 0) {
        concurrenctNotAllowed = true;
      } else if (timeout == -1) // default value: wait forever
      {
        timeout = Long.MAX_VALUE;
      }
    }

    if (!concurrenctNotAllowed) {
      // The session's write lock is taken here and stays held after this method returns;
      // executeSessionReplication releases it on the same thread when the call completes.
      ReentrantReadWriteLock.WriteLock lock = (ReentrantReadWriteLock.WriteLock) objSession.getWriteLock();
      try {
        if (logger.isLoggable(JeusMessage_EJB12._9438_LEVEL)) {
          logger.log(JeusMessage_EJB12._9438_LEVEL,
                     JeusMessage_EJB12._9438,
                     new Object[] { moduleId,
                                   beanName,
                                   objSession.getInternalId(),
                                   invocation.getMethod().getName(),
                                   timeout,
                                   timeunit });
        }

        // For example, a timeout of 5 SECONDS waits up to five seconds for the lock. Success
        // records the access; timing out throws ConcurrentAccessTimeoutException without recording
        // one.
        if (lock.tryLock(timeout, timeunit))
        {
          objSession.access();
          if (logger.isLoggable(JeusMessage_EJB12._9439_LEVEL)) {
            logger.log(JeusMessage_EJB12._9439_LEVEL,
                       JeusMessage_EJB12._9439,
                       new Object[] { moduleId, beanName, objSession.getInternalId(), invocation.getMethod().getName() });
          }
        } else {
          throw new ConcurrentAccessTimeoutException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4499,
                                                                                   moduleId,
                                                                                   beanName,
                                                                                   timeout,
                                                                                   timeunit));
        }
      } catch (InterruptedException e) {
        // if interrupted while wating for a lock, finish the access...
        if (lock.isHeldByCurrentThread()) {
          lock.unlock();
          if (logger.isLoggable(JeusMessage_EJB12._9437_LEVEL)) {
            logger.log(JeusMessage_EJB12._9437_LEVEL, JeusMessage_EJB12._9437, moduleId, beanName, objSession.getInternalId());

          }
        }
        throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4500,
                                                             moduleId,
                                                             beanName,
                                                             objSession.getInternalId()), e);
      }

    } else {
      // The session's monitor makes the access check atomic. access() registers this call; if the
      // count then exceeds 1, another call is still active, so the registration is undone with
      // endAccess() before ConcurrentAccessException is thrown.
      synchronized (objSession) {// session id별로 동시접근을 방지함
        objSession.access();
        if (objSession.getConcurrentAccessCount() > 1) {
          objSession.endAccess();
          throw new ConcurrentAccessException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4429,
                                                                            moduleId,
                                                                            beanName,
                                                                            objSession.getInternalId()));
        }
        if (logger.isLoggable(JeusMessage_EJB6._4431_LEVEL)) {
          logger.log(JeusMessage_EJB6._4431_LEVEL,
                     JeusMessage_EJB6._4431,
                     new Object[] { moduleId, beanName, objSession.getInternalId() });
        }
      }
    }

    // The caller now holds the access and possibly the write lock; executeSessionReplication is
    // the counterpart that ends both.
    return context;
  }

  private SessionContextImpl initializeSessionContext(ObjectSession objSession) throws ContainerException {
    // The context is the session's stored object; initialization failures are wrapped in a
    // ContainerException.
    SessionContextImpl context = (SessionContextImpl) objSession.getObject();
    try {
      initializeContext(context);
    } catch (Throwable ex) {
      throw new ContainerException(ex, JeusMessage_EJB6._4241, new String[] { moduleName, beanName });
    }
    return context;
  }

  /**
   * update the Session (content of the SessionContext) Called when returning from InterceptorInvocation
   * @param sessionId
   * @param thisMethod
   */
  protected void executeSessionReplication(String sessionId, Method thisMethod) {
    // Ends the access begun in getSessionContext. It decrements the access, releases the write
    // lock if this thread holds it, marks the session for update and replicates it with the
    // invoked method's replication mode. If the session is gone, only the execution context is
    // popped, which also happens when getSession throws.
    ExecutionContext.push(executionContextForSessionManager);
    ObjectSession objSession = null;
    try {
      objSession = (ObjectSession) getSession(sessionId);
    } finally {
      if (objSession != null) {
        objSession.endAccess();
        if (logger.isLoggable(JeusMessage_EJB6._4433_LEVEL)) {
          logger.log(JeusMessage_EJB6._4433_LEVEL, JeusMessage_EJB6._4433, new Object[] { moduleId, beanName, objSession.getInternalId() });
        }

        ReentrantReadWriteLock.WriteLock lock = (ReentrantReadWriteLock.WriteLock) objSession.getWriteLock();
        // The lock is held only when getSessionContext took the waiting path, so the ownership
        // check avoids unlocking on the no-concurrency path.
        if (lock.isHeldByCurrentThread()) {
          lock.unlock();
          if (logger.isLoggable(JeusMessage_EJB12._9436_LEVEL)) {
            logger.log(JeusMessage_EJB12._9436_LEVEL, JeusMessage_EJB12._9436, moduleId, beanName, thisMethod.getName());
          }
        }

        objSession.setNeedUpdate(true);
        try {
          // Replication uses the mode configured for this method; a null mode is treated as SYNC
          // in callUpdateSession, and a failure is only logged.
          ReplicationMode modeValue = (ReplicationMode) beanInfo.getReplicationModeOfMethods().getValue(thisMethod);
          callUpdateSession(modeValue, objSession);
        } catch (Exception e1) {
          if (logger.isLoggable(JeusMessage_EJB12._9054_LEVEL)) {
            logger.log(JeusMessage_EJB12._9054_LEVEL, JeusMessage_EJB12._9054, moduleId, beanName, thisMethod.getName());
          }
        }
      }

      // pop execution context
      ExecutionContext.pop();
    }
  }

  /**
   * Contexts live as session objects in the session manager, so there is nothing separate to store
   * here.
   */
  @Override
  protected synchronized void putSessionContext(SessionContextImpl context) {
  }

  /**
   * Rebuilds an interface object for an existing session. The session must exist, be valid and
   * hold a context, or an EJBException is thrown. The ID the session reports is written back into
   * the context and the session is replicated before the object is fetched or created under that
   * ID.
   */
  public EJBSessionIfObject findByInstanceKey(EJBIfObjectType type, String sessionID) {
    try {
      ObjectSession objSession = null;
      ExecutionContext.push(executionContextForSessionManager);
      try {
        objSession = (ObjectSession) getSession(sessionID);
      } finally {
        ExecutionContext.pop();
      }
      if (objSession == null) {
        throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9425, moduleId, beanName, sessionID));
      }
      if (!objSession.validate()) {
        throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9426, moduleId, beanName, sessionID));
      }

      // associate sessionContext with a new session Id
      String newSessionID = objSession.getId();
      SessionContextImpl context = (SessionContextImpl) objSession.getObject();
      if (context == null) {
        throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9427, moduleId, beanName, sessionID));
      }

      // The session's current ID may differ from the one supplied, so the context and the pools
      // are keyed by the ID the session returns.
      context.setSessionID(newSessionID);
      objSession.setNeedUpdate(true);
      try {
        callUpdateSession(beanInfo.getReplicationModeOfBean(), objSession);
      } catch (Exception e) {
        if (logger.isLoggable(JeusMessage_EJB12._9055_LEVEL)) {
          logger.log(JeusMessage_EJB12._9055_LEVEL, JeusMessage_EJB12._9055, moduleId, beanName);
        }
      }

      // get or create the interface object for the session
      EJBSessionIfObject ejbObject = null;
      // Only the EJB object, handler and business views are supported here; any other type,
      // including the local view, ends in the generic EJBException below.
      switch (type) {
        case EJBOBJECT:
          ejbObject = ejbSessionObjectPool.getOrCreate(newSessionID);
          break;
        case EJBOBJECTHANDLER:
          ejbObject = ejbObjectHandlerPool.getOrCreate(newSessionID);
          ((EJBObjectHandler) ejbObject)._setIfObjectType(type);
          break;
        case BUSINESSOBJECT:
          ejbObject = bizObjectPool.getOrCreate(newSessionID);
          break;
        default:
          throw new Exception("The EJB object has not been implemented." + type.name());
      }

      // Update the IfObject instance in the SessionContextImpl
      context.setEJBSessionIfObject(ejbObject);

      return ejbObject;
    } catch (EJBException e) {
      // An EJBException is logged and rethrown as-is; any other failure is replaced by a new
      // EJBException carrying the session ID.
      if (logger.isLoggable(JeusMessage_EJB6._4451_LEVEL)) {
        logger.log(JeusMessage_EJB6._4451_LEVEL, JeusMessage_EJB6._4451, moduleId, beanName, String.valueOf(sessionID), e);
      }
      throw e;
    } catch (Throwable t) {
      if (logger.isLoggable(JeusMessage_EJB6._4452_LEVEL)) {
        logger.log(JeusMessage_EJB6._4452_LEVEL, JeusMessage_EJB6._4452, moduleId, beanName, String.valueOf(sessionID), t);
      }
      throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB6._4452, sessionID));
    }
  }

  @Override
  public void removeObjectWithHandle(Handle handle) throws Exception {
    // Extracts the session ID from the handle. Only an RMI handle carries the dynamic-proxy flag;
    // any other handle is cast to IIOPHandleImpl. The flag selects the handler pool or the EJB
    // object pool, and the object found there goes through the normal removeObject path.
    String sessionID;
    boolean useDynamicProxyForEJB2 = false;
    if (logger.isLoggable(JeusMessage_EJB6._4453_LEVEL)) {
      logger.logp(JeusMessage_EJB6._4453_LEVEL, StatefulSessionContainer.class.getSimpleName(), "removeWithInstanceKey", JeusMessage_EJB6._4453,
                  moduleId, beanName, handle);
    }

    if (handle instanceof RMIHandleImpl) {
      sessionID = ((RMIHandleImpl) handle).sessionID;
      useDynamicProxyForEJB2 = ((RMIHandleImpl) handle).isUseDynamicProxy();
    } else {
      sessionID = ((IIOPHandleImpl) handle).sessionID;
    }

    if (logger.isLoggable(JeusMessage_EJB6._4454_LEVEL)) {
      logger.logp(JeusMessage_EJB6._4454_LEVEL, StatefulSessionContainer.class.getSimpleName(), "removeWithInstanceKey", JeusMessage_EJB6._4454,
                  moduleId, beanName, sessionID);
    }

    EJBIfObject ejbObj;
    if (useDynamicProxyForEJB2) {
      ejbObj = ejbObjectHandlerPool.get(sessionID);
    } else {
      ejbObj = ejbSessionObjectPool.get(sessionID);
    }

    // No pooled object under that ID means the bean is already gone, which is reported as a
    // NoSuchObjectException.
    if (ejbObj == null) {
      throw new NoSuchObjectException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4455, moduleId, beanName, sessionID));
    }

    removeObject(ejbObj);
  }

  /**
   * Rejects beans that are not passivation capable. It then lets the session manager scavenge with
   * the given timestamp under the pushed execution context, runs the parent's passivation, and
   * refreshes the session count.
   */
  @Override
  public void passivate(long timeStamp) throws ContainerException {
    // Passivation is allowed only for passivation capable beans.
    if (!beanInfo.isPassivationCapable()) {
      throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4503, moduleId, beanName));
    }

    ExecutionContext.push(executionContextForSessionManager);
    try {
      sessionManager.scavenge(timeStamp);
    } finally {
      ExecutionContext.pop();
    }

    super.passivate(timeStamp);

    // set session count in order to administrate
    resetSessionCount();
  }

  public boolean isSessionSync() {
    return isSessionSync;
  }

  @Override
  public void afterBegin(EJBContextImpl ctx, Transaction tx) {
    // Runs the bean's afterBegin callback only for synchronizing beans, and not while a lifecycle
    // callback is running on the context. The status is AFTER_BEGIN during the call and is
    // restored afterwards. Annotated beans call their configured method if one exists; others use
    // the interface. Failures surface as EJBException.
    if (!isSessionSync()) {
      // do nothing ...
    } else {
      SessionContextImpl context = (SessionContextImpl) ctx;
      if (context.isCallbackInvoking()) {
        return;
      }

      final Object bean = context.getBean();

      final BeanState prevStatus = context.getStatus();
      context.setStatus(BeanState.AFTER_BEGIN);
      pushExecutionContext(context); // for resource access
      try {
        if (beanInfo.annotatedSync()) {
          // annotated synchronization method
          if (beanInfo.getAfterBegin() != null) {
            invokeMethod(bean, beanInfo.getAfterBegin());
          }
        } else {
          ((SessionSynchronization) bean).afterBegin();
        }

        logger.log(JeusMessage_EJB7._4535_LEVEL, JeusMessage_EJB7._4535, moduleId, beanName);

      } catch (Exception e) {
        logger.log(JeusMessage_EJB7._4534_LEVEL, JeusMessage_EJB7._4534, moduleId, beanName, e);
        if (!(e instanceof EJBException)) {
          throw new EJBException(e);
        } else {
          throw (EJBException) e;
        }
      } finally {
        // for resource access
        popExecutionContext();
        context.setStatus(prevStatus);
      }
    }
  }
    /**
   * Calls the beforeCompletion callback of the bean when the bean uses session synchronization.
   * If the callback fails, the transaction is marked rollback-only and the instance is discarded.
   */
  @Override
  public void beforeCompletion(EJBContextImpl ctx, Transaction tx, boolean throwException) {
    // Skipped for non-synchronizing beans, while a lifecycle callback runs, and for beans already
    // marked for removal. On failure it sets the transaction rollback-only unless it is the null
    // transaction, ignores errors from that, discards the instance and rethrows as an
    // EJBException.
    if (!isSessionSync()) {
      return;
    } else {
      SessionContextImpl context = (SessionContextImpl) ctx;
      if (context.isCallbackInvoking()) {
        return;
      }
      if (!context.isToBeRemoved()) {// Because SFSB is already gone to be removed, it does not need to be called.
        if (logger.isLoggable(JeusMessage_EJB7._4541_LEVEL)) {
          logger.log(JeusMessage_EJB7._4541_LEVEL, JeusMessage_EJB7._4541, moduleId, beanName);
        }
        try {
          final Object bean = context.getBean();
          final BeanState prevStatus = context.getStatus();
          context.setStatus(BeanState.BEFORE_COMPLETION);
          pushExecutionContext(context); // for resource access

          Throwable throwable = null;
          try {
            if (beanInfo.annotatedSync()) {
              if (beanInfo.getBeforeCompletion() != null) {
                invokeMethod(bean, beanInfo.getBeforeCompletion());
              }
            } else {
              ((SessionSynchronization) bean).beforeCompletion();
            }

          } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_EJB7._4544_LEVEL)) {
              logger.log(JeusMessage_EJB7._4544_LEVEL, JeusMessage_EJB7._4544, moduleId, beanName, t);
            }
            throwable = t;
            try {
              if (tx != TMService.nullTransaction) {
                if (logger.isLoggable(JeusMessage_EJB7._4545_LEVEL)) {
                  logger.logp(JeusMessage_EJB7._4545_LEVEL, StatefulSessionContainer.class.getSimpleName(), "beforeCompletion", JeusMessage_EJB7._4545,
                              moduleId, beanName);
                }
                // Marking rollback-only stops the transaction from committing once a bean's
                // beforeCompletion has failed.
                tx.setRollbackOnly();
              }
            } catch (Throwable t2) {
            }
          } finally {
            // for resource access
            popExecutionContext();
            context.setStatus(prevStatus);
          }

          if (throwable != null) {
            // beforeCompletion fails...
            if (logger.isLoggable(JeusMessage_EJB7._4536_LEVEL)) {
              logger.log(JeusMessage_EJB7._4536_LEVEL,
                         JeusMessage_EJB7._4536,
                         new Object[] { moduleId,
                                       beanName,
                                       context.getSessionID(),
                                       "beforeCompletion" },
                         throwable);
            }
            // The instance is discarded before the failure is rethrown, so its session and pooled
            // objects are already gone when the caller sees the exception.
            discardObject(context); // This Instance is tainted
            throw throwable;
          }
        } catch (Throwable ex) {
          if (logger.isLoggable(JeusMessage_EJB7._4547_LEVEL)) {
            logger.log(JeusMessage_EJB7._4547_LEVEL, JeusMessage_EJB7._4547, ex, moduleId, beanName);
          }
          if (ex instanceof Exception) {
            if (!(ex instanceof EJBException)) {
              throw new EJBException((Exception) ex);
            } else {
              throw (EJBException) ex;
            }
          }
        }
      }
    }
  }

  /**
   * Destroys the session if the bean is marked to be removed; otherwise calls the afterCompletion callback
   * of the bean when the bean uses session synchronization.
   */
  @Override
  public void afterCompletion(EJBContextImpl ctx, Transaction tx, boolean committed) {
    // First completes any removal deferred during the transaction: the session is destroyed and
    // the method returns without the bean callback. Otherwise a synchronizing bean gets
    // afterCompletion with the commit flag, and a failure discards the instance and is rethrown as
    // an EJBException.
    if (logger.isLoggable(JeusMessage_EJB7._4548_LEVEL)) {
      logger.log(JeusMessage_EJB7._4548_LEVEL, JeusMessage_EJB7._4548, moduleId, beanName, ctx);
    }

    SessionContextImpl context = (SessionContextImpl) ctx;

    try {
      context.compareAndSetNull(tx);

      // The bean was marked to be removed during the transaction; destroy its session now.
      if (context.isToBeRemoved()) {
        ExecutionContext.push(executionContextForSessionManager);
        try {
          // This is the deferred half of a removal marked by internalRemoveObject or
          // notifySessionDestruction; an EJBException from destruction is only logged.
          ObjectSession ejbSession = (ObjectSession) getSession(context.getSessionID());
          if (ejbSession != null) {
            destroySession(ejbSession);
          }
        } catch (EJBException ex) {
          if (logger.isLoggable(JeusMessage_EJB12._9056_LEVEL)) {
            logger.log(JeusMessage_EJB12._9056_LEVEL, JeusMessage_EJB12._9056, ex, moduleId, beanName);
          }
        } finally {
          ExecutionContext.pop();
        }

        return;
      }

      // Call the afterCompletion callback of the bean
      if (isSessionSync()) {
        if (logger.isLoggable(JeusMessage_EJB7._4549_LEVEL)) {
          logger.logp(JeusMessage_EJB7._4549_LEVEL, StatefulSessionContainer.class.getSimpleName(), "afterCompletion", JeusMessage_EJB7._4549, moduleId, beanName);
        }
        final Object bean = context.getBean();
        final BeanState prevStatus = context.getStatus();
        context.setStatus(BeanState.AFTER_COMPLETION);
        pushExecutionContext(context); // for resource access

        Throwable throwable = null;
        try {
          if (beanInfo.annotatedSync()) {
            if (beanInfo.getAfterCompletion() != null) {
              // Annotated afterCompletion methods receive the commit flag as their single
              // argument, just as the interface method does.
              invokeMethod(bean, beanInfo.getAfterCompletion(), committed);
            }
          } else {
            ((SessionSynchronization) bean).afterCompletion(committed);
          }
        } catch (Throwable t) {
          if (logger.isLoggable(JeusMessage_EJB7._4533_LEVEL)) {
            logger.log(JeusMessage_EJB7._4533_LEVEL, JeusMessage_EJB7._4533, moduleId, beanName, t);
          }
          throwable = t;
        } finally {
          // for resource access
          popExecutionContext();
          context.setStatus(prevStatus);
        }

        if (!context.isToBeRemoved()) {
          if (isClustered() && committed) {
            if (logger.isLoggable(JeusMessage_EJB7._4554_LEVEL)) {
              logger.logp(JeusMessage_EJB7._4554_LEVEL,
                                                              StatefulSessionContainer.class.getSimpleName(),
                                                              "afterCompletion",
                                                              JeusMessage_EJB7._4554,
                                                              moduleId,
                                                              beanName);
            }
          }
        }

        if (throwable != null) {
          // afterCompletion fails...
          if (logger.isLoggable(JeusMessage_EJB7._4536_LEVEL)) {
            logger.log(JeusMessage_EJB7._4536_LEVEL,
                       JeusMessage_EJB7._4536,
                       new Object[] { moduleId,
                                     beanName,
                                     context.getSessionID(),
                                     "afterCompletion" },
                       throwable);
          }
          discardObject(context); // This Instance is tainted.
          throw throwable;
        }
      }

    } catch (Throwable ex) {
      if (logger.isLoggable(JeusMessage_EJB7._4555_LEVEL)) {
        logger.log(JeusMessage_EJB7._4555_LEVEL, JeusMessage_EJB7._4555, moduleId, beanName, ex);
      }
      if (ex instanceof Exception) {
        if (!(ex instanceof EJBException)) {
          throw new EJBException((Exception) ex);
        } else {
          throw (EJBException) ex;
        }
      }
    }
  }

  @Override
  public void invokeTimeoutCallbackMethod(TimerImpl timerImpl) {
    // Stateful beans have no timer service here, so a timeout callback always fails.
    throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4486, moduleId, beanName));
  }

  @Override
  public void notifySessionCreation(Session session)
  {
    // The context exists before its session, so the session's ID is copied into it as soon as the
    // manager reports creation.
    EJBSession ejbSession = (EJBSession) session;
    SessionContextImpl context = (SessionContextImpl) ejbSession.getObject();
    assert (context != null);

    // session은 context를 가리키려고 초기화한다.
    context.setSessionID(ejbSession.getId());
  }

  /**
   * Called when the session is removed from the session manager.
   */
  @Override
  public void notifySessionDestruction(Session session) {
    // Cleans up when the manager destroys a session. A session without a context is only logged.
    // Exceptional removals discard the bean, removals inside a transaction are only marked, and
    // all others remove the bean. The finally block then returns the context to the pool when
    // pooling is on and the removal was not exceptional, clears pools, handlers and client info,
    // and increments the automatic-removal count.
    EJBSession ejbSession = (EJBSession) session;
    SessionContextImpl context = (SessionContextImpl) ejbSession.getObject();

    // No context is attached to the session; nothing to clean up.
    if (context == null) {
      if (logger.isLoggable(JeusMessage_EJB12._9058_LEVEL)) {
        logger.log(JeusMessage_EJB12._9058_LEVEL, JeusMessage_EJB12._9058, new Object[] { moduleId, beanName, session.getInternalId() });
      }
      return;
    } else {
      if (logger.isLoggable(JeusMessage_EJB12._9318_LEVEL)) {
        logger.log(JeusMessage_EJB12._9318_LEVEL, JeusMessage_EJB12._9318, new Object[] { moduleId, beanName, session.getInternalId() });
      }
    }

    String sessionID = context.getSessionID();

    // To remove from the pool, get the implementation of EJBxxxxObjectBase.
    EJBObjectBase ejbObject = context.getEJBObjectHandler();
    EJBLocalObjectBase ejbLocalObject = context.getEJBLocalObjectHandler();
    EJBObjectHandler ejbObjectHandler = context.getEJBSesionObjectHandler();
    BusinessObjectHandler bizObject = context.getBusinessObjectHandler();
    try {
      if (ejbSession.isExceptionalRemove()) {
        discardBean(context);
      }// end exceptionalRemove
      else {
        if (context.getTx() != null) {// TX is in process in case of remove
          // if the transaction is in progress,
          // do not destroy here; the bean is only marked to be removed
          context.setToBeRemoved(true);
          if (logger.isLoggable(JeusMessage_EJB12._9441_LEVEL)) {
            logger.log(JeusMessage_EJB12._9441_LEVEL, JeusMessage_EJB12._9441, new Object[] { moduleId, beanName, session.getInternalId() });
          }
        } else {
          // No transaction: remove the instance immediately.
          boolean isPassivated = false;
          // checkPassivation compares the current time with the passivation timeout, and its
          // result tells removeBean whether the bean counts as passivated.
          if (ejbSession.checkPassivation(System.currentTimeMillis(), passivationTimeout)) {
            isPassivated = true;
          }
          removeBean(context, isPassivated);
        }
      }
    } finally {
      if (!ejbSession.isExceptionalRemove() && poolingBeans) {
        // the "poolingBeans" is true
        // and anyway it is not an exceptional remove case,
        // put the SFSB context in the pool
        context.reset();
        beanContextPool.putback(context);
      }

      // ** reset exceptionalRemove flag
      ejbSession.setExceptionalRemove(false);

      if (ejbSessionObjectPool != null) {
        ejbSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbObject);
      }
      if (ejbLocalSessionObjectPool != null) {
        ejbLocalSessionObjectPool.remove(sessionID, (EJBSessionIfObject) ejbLocalObject);
      }
      if (ejbObjectHandlerPool != null) {
        ejbObjectHandlerPool.remove(sessionID, ejbObjectHandler);
      }
      if (bizObjectPool != null) {
        bizObjectPool.remove(sessionID, bizObject);
      }

      // remove the client information and the handler kept for this session
      String internalSessionId = ejbSession.getInternalId();
      // The internal ID keys the client information of both client handlers and the handler map,
      // so handlers stored through putHandler are found only under that ID.
      assert (internalSessionId != null);
      RemoteBusinessObjectClientHandler.removeEJBInfoInSameJVM(ejbId, internalSessionId);
      RemoteEJBObjectClientHandler.removeEJBInfoInSameJVM(ejbId, internalSessionId);
      removeHandler(internalSessionId);
      autoRemovedEJBObjectCount.increase();
    }
  }

  /**
   * Calls the PostActivate callback of an activated session bean.
   */
  @Override
  public void notifySessionActivation(Session session) {
    // Re-attaches this container to the restored context, then runs the PostActivate callback with
    // the caller's transaction suspended and the context pushed, and sets the bean READY. A
    // callback failure discards the instance and is reported as an EJBException.
    EJBSession ejbSession = (EJBSession) session;
    SessionContextImpl context = (SessionContextImpl) ejbSession.getObject();
    assert (context != null);
    try {
      // re-attach the container to the activated context
      context.setContainer(this);

      // suspend the transaction before calling the callback
      GTID id = TMService.suspendCurrentTransaction();
      try {
        pushExecutionContext(context);
        try {
          invokeCallback(CallbackType.POST_ACTIVATE, context);
          // The passivated count is lowered only after the callback succeeds.
          passivatedBeanCount.decrease();
        } finally {
          popExecutionContext();
        }
        context.setStatus(BeanState.READY);
      } finally {
        TMService.resumeCurrentTransaction(id);
      }

    } catch (CallbackException ex) {
      if (context != null) {
        if (logger.isLoggable(JeusMessage_EJB7._4536_LEVEL)) {
          logger.logp(JeusMessage_EJB7._4536_LEVEL, StatefulSessionContainer.class.getSimpleName(), "preInvokeTx", JeusMessage_EJB7._4536,
                      new Object[] { moduleId, beanName, context.getSessionID(), "activation" }, ex);
        }

        discardObject(context);
      }
      throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4487, moduleId, beanName), ex);
    }
  }

  @Override
  public void notifySessionPassivation(Session session) {
    // Runs the PrePassivate callback with the context pushed and adjusts the passivated and ready
    // counts after it succeeds. Any failure discards the instance and is logged but not rethrown,
    // so the notification itself does not fail.
    EJBSession ejbSession = (EJBSession) session;
    SessionContextImpl context = (SessionContextImpl) ejbSession.getObject();
    assert (context != null);
    try {
      if (logger.isLoggable(Level.WARNING)) {
        logger.logp(Level.WARNING, StatefulSessionContainer.class.getSimpleName(), "passivateEJB", JeusMessage_EJB6._4495,
                                                                                   moduleId,
                                                                                   beanName,
                                                                                   ejbSession.getInternalId());
      }
      pushExecutionContext(context);
      try {
        invokeCallback(CallbackType.PRE_PASSIVATE, context);
        passivatedBeanCount.increase();
        methodReadyCount.decrease();
      } finally {
        popExecutionContext();
      }

      if (logger.isLoggable(JeusMessage_EJB6._4496_LEVEL)) {
        logger.logp(JeusMessage_EJB6._4496_LEVEL, StatefulSessionContainer.class.getSimpleName(), "passivateEJB", JeusMessage_EJB6._4496,
                    moduleId,
                    beanName,
                    ejbSession.getInternalId());
      }
    } catch (Throwable ex) {
      if (logger.isLoggable(JeusMessage_EJB7._4536_LEVEL)) {
        logger.logp(JeusMessage_EJB7._4536_LEVEL, StatefulSessionContainer.class.getSimpleName(), "preInvokeTx", JeusMessage_EJB7._4536,
                    new Object[] { moduleId, beanName, context.getSessionID(), "passivation" }, ex);
      }
      discardObject(context);
    }

    if (logger.isLoggable(JeusMessage_EJB6._4498_LEVEL)) {
      logger.logp(JeusMessage_EJB6._4498_LEVEL, StatefulSessionContainer.class.getSimpleName(), "passivateEJB", JeusMessage_EJB6._4498,
                  moduleId,
                  beanName,
                  ejbSession.getInternalId());

    }
  }

  /**
   * Creates the bean contexts kept in the context pool.
   */
  private class BeanInstancePoolHandler implements InstancePoolHandler<SessionContextImpl> {
    /**
     * Pool entries are built through newBeanContext, the same path as unpooled beans; the other
     * hooks do nothing.
     */
    @Override
    public SessionContextImpl createInstance() throws Exception {
      return newBeanContext();
    }

    @Override
    public void afterCreateInstance(SessionContextImpl object) throws Exception {
      // do nothing
    }

    @Override
    public Object beforeRemoveInstances() {
      // do nothing
      return null;
    }

    @Override
    public void beforeRemoveInstance(SessionContextImpl object) {
      // do nothing
    }

    @Override
    public void afterRemoveInstances(Object userData) {
      // do nothing
    }
  }

  /**
   * Left empty because stateful beans have no timer service; invokeTimeoutCallbackMethod rejects
   * timeouts.
   */
  @Override
  protected void initEJBTimerService() {
    // Not to handle Timer Service in SFSB
  }

  @Override
  public void setBeanModel(EJB mo) {
    // Registers the stateful statistics on the managed object; beforeStatistic refreshes their
    // values.
    super.setBeanModel(mo);

    // set Statistic
    mo.setStatistic(passivatedBeanCount);
    mo.setStatistic(autoRemovedEJBObjectCount);
    mo.setStatistic(totalEJBBeanCount);
    mo.setStatistic(activeEJBBeanCount);
    mo.setStatistic(totalEJBObjectCount);
    mo.setStatistic(activeEJBObjectCount);
    mo.setStatistic(totalThreadCount);
    mo.setStatistic(activeThreadCount);
  }

  @Override
  public void beforeStatistic() {
    // Recomputes the gauges only while the container is RUNNING. For example, active pool sizes 6
    // and 4 give 10 objects; with 3 passivated the active bean count is 7, floored at 0, and with
    // pooling and 4 idle contexts the total bean count is 14. The object totals use full pool
    // sizes.
    if (logger.isLoggable(JeusMessage_EJB7._4500_LEVEL)) {
      logger.logp(JeusMessage_EJB7._4500_LEVEL,
                  StatefulSessionContainer.class.getSimpleName(),
                  "beforeStatistic",
                  JeusMessage_EJB7._4500,
                  moduleId,
                  beanName);
    }

    if (this.getStatus() != EJBStatus.RUNNING) {
      return;
    }

    // pooled Object Count
    int ejbObjectCount = 0;
    if (ejbSessionObjectPool != null) {
      ejbObjectCount += ejbSessionObjectPool.getActiveSize();
    }
    if (ejbLocalSessionObjectPool != null) {
      ejbObjectCount += ejbLocalSessionObjectPool.getActiveSize();
    }
    if (ejbObjectHandlerPool != null) {
      ejbObjectCount += ejbObjectHandlerPool.getActiveSize();
    }
    if (bizObjectPool != null) {
      ejbObjectCount += bizObjectPool.getActiveSize();
    }

    // set total EJBBeanCount
    if (poolingBeans) {
      totalEJBBeanCount.set(ejbObjectCount + beanContextPool.available());
    } else {// do not pool
      totalEJBBeanCount.set(ejbObjectCount);
    }

    // set active EJBBeanCount
    long active = ejbObjectCount - passivatedBeanCount.getCurrent();
    activeEJBBeanCount.set(active > 0 ? active : 0);

    int ejbObjectTotalCount = 0;
    if (ejbSessionObjectPool != null) {
      ejbObjectTotalCount += ejbSessionObjectPool.getPoolSize();
    }
    if (ejbLocalSessionObjectPool != null) {
      ejbObjectTotalCount += ejbLocalSessionObjectPool.getPoolSize();
    }
    if (ejbObjectHandlerPool != null) {
      ejbObjectTotalCount += ejbObjectHandlerPool.getPoolSize();
    }
    if (bizObjectPool != null) {
      ejbObjectTotalCount += bizObjectPool.getPoolSize();
    }

    totalEJBObjectCount.set(ejbObjectTotalCount);
    activeEJBObjectCount.set(ejbObjectCount);
    totalThreadCount.set(beanInfo.getThreadPoolMax());
    activeThreadCount.set(getActiveThreadNum());
  }

  /**
   * Makes a non-public synchronization method accessible for one call and resets accessibility
   * only if this call changed it. Any invocation failure becomes an EJBException naming the
   * method; a failure to reset accessibility is printed.
   */
  private void invokeMethod(Object targetInstance, Method method, Object... arg) {
    boolean turnedOn = false;
    AccessibleObject accessible = method;

    try {
      if (!accessible.isAccessible()) {
        ReflectionUtils.setAccessible(accessible, true);
        turnedOn = true;
      }
      method.invoke(targetInstance, arg);
    } catch (Exception ex) {
      throw new EJBException("Invoking the synchronization method failed." + method.getName(), ex);
    } finally {
      // Set back to the default
      if (turnedOn) {
        try {
          ReflectionUtils.setAccessible(accessible, false);
        } catch (SecurityException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The caller's thread ID stays in creatingSessions while the manager creates the session, so
   * resetSessionCount sees a session in progress. The ID is removed, and the count refreshed, in
   * finally even on failure.
   */
  private EJBSession createSession(String sessionId, Object context) {
    String tid = String.valueOf(Thread.currentThread().getId());
    creatingSessions.add(tid);
    resetSessionCount();
    try {
      return (EJBSession) sessionManager.createSession(sessionId, context);
    } finally {
      creatingSessions.remove(tid);
      resetSessionCount();
    }
  }

  private EJBSession createSession(Object context) {
    String tid = String.valueOf(Thread.currentThread().getId());
    creatingSessions.add(tid);
    resetSessionCount();
    try {
      return (EJBSession) sessionManager.createSession(context);
    } finally {
      creatingSessions.remove(tid);
      resetSessionCount();
    }
  }

  /**
   * The session count is refreshed after every destruction so it reflects the manager's new size.
   */
  private void destroySession(Session session) {
    sessionManager.destroy(session);
    resetSessionCount();
  }

  /**
   * The count is refreshed in finally, even when the lookup throws.
   */
  private Session getSession(String sessionId) {
    try {
      return sessionManager.getSession(sessionId);
    } finally {
      resetSessionCount();
    }
  }

  /**
   * Set session count in order to administrate
   */
  private void resetSessionCount() {
    // Synchronizing on creatingSessions serializes recounts with each other. The session count is
    // decreased when the manager reports no live sessions, no passivated sessions and no creations
    // in progress, and increased otherwise; managers that are not SessionMonitoring are left
    // alone.
    synchronized (creatingSessions) {
      if (sessionManager instanceof SessionMonitoring) {
        if ((((SessionMonitoring) sessionManager).getAllSessionsSize()) <= 0 &&
          (((SessionMonitoring) sessionManager).getPassivateSessionsSize()) <= 0 &&
          (creatingSessions.size() <= 0)) {
          requestCountInfo.decreaseSessionCount(this);
        } else {
          requestCountInfo.increaseSessionCount(this);
        }
      }// end of SessionMonitoring Obj
    }
  }

  @Override
  protected Object invokeCallback(CallbackType type, EJBContextImpl context) throws CallbackException {
    // For the given callback type, finds the bean-class method and checks whether any class-level
    // interceptor, or failing that any CDI interceptor binding, declares that callback. If neither
    // exists, it returns null without invoking anything; otherwise it runs the chain stored for
    // that type by initInterceptors.
    Method callbackMethodOnBeanClass = null;
    String msg = null;
    InvocationType invocationType = null;

    boolean doesInterceptorCallbackExist = false;
    switch (type) {
      case POST_CONSTRUCT:
        callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPostConstructMethod();
        msg = "PostConstruct";
        invocationType = InvocationType.POSTCONSTRUCT_METHOD;

        for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding()) {
          if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.POST_CONSTRUCT).isEmpty()) {
            doesInterceptorCallbackExist = true;
            break;
          }
        }

        if (!doesInterceptorCallbackExist) {
          if (beanInfo.getCDIIntercetorBindings() != null) {
            for (InterceptorInfo interceptorInfo : beanInfo.getCDIIntercetorBindings().getInterceptorList()) {
              if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.POST_CONSTRUCT).isEmpty()) {
                doesInterceptorCallbackExist = true;
                break;
              }
            }
          }
        }
        break;
      case PRE_DESTROY:
        callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPreDestroyMethod();
        msg = "PreDestroy";
        invocationType = InvocationType.PREDESTROY_METHOD;

        for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding()) {
          if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.PRE_DESTROY).isEmpty()) {
            doesInterceptorCallbackExist = true;
            break;
          }
        }

        if (!doesInterceptorCallbackExist) {
          if (beanInfo.getCDIIntercetorBindings() != null) {
            for (InterceptorInfo interceptorInfo : beanInfo.getCDIIntercetorBindings().getInterceptorList()) {
              if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.PRE_DESTROY).isEmpty()) {
                doesInterceptorCallbackExist = true;
                break;
              }
            }
          }
        }
        break;
      case PRE_PASSIVATE:
        callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPrePassivateMethod();
        msg = "PrePassivate";
        invocationType = InvocationType.PREPASSIVATE_METHOD;

        for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding()) {
          if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.PRE_PASSIVATE).isEmpty()) {
            doesInterceptorCallbackExist = true;
            break;
          }
        }

        if (!doesInterceptorCallbackExist) {
          if (beanInfo.getCDIIntercetorBindings() != null) {
            for (InterceptorInfo interceptorInfo : beanInfo.getCDIIntercetorBindings().getInterceptorList()) {
              if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.PRE_PASSIVATE).isEmpty()) {
                doesInterceptorCallbackExist = true;
                break;
              }
            }
          }
        }
        break;
      case POST_ACTIVATE:
        callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getPostActivateMethod();
        msg = "PostActivate";
        invocationType = InvocationType.POSTACTIVATE_METHOD;

        for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding()) {
          if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.POST_ACTIVATE).isEmpty()) {
            doesInterceptorCallbackExist = true;
            break;
          }
        }

        if (!doesInterceptorCallbackExist) {
          if (beanInfo.getCDIIntercetorBindings() != null) {
            for (InterceptorInfo interceptorInfo : beanInfo.getCDIIntercetorBindings().getInterceptorList()) {
              if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.POST_ACTIVATE).isEmpty()) {
                doesInterceptorCallbackExist = true;
                break;
              }
            }
          }
        }
        break;
      case AROUND_CONSTRUCT:
        callbackMethodOnBeanClass = beanInfo.getBeanClassInterceptorInfo().getAroundConstructMethod();
        msg = "AroundConstruct";
        invocationType = InvocationType.AROUNDCONSTRUCT_METHOD;

        for (InterceptorInfo interceptorInfo : beanInfo.getInterceptorInfosInClassInterceptorBinding()) {
          if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.AROUND_CONSTRUCT).isEmpty()) {
            doesInterceptorCallbackExist = true;
            break;
          }
        }

        if (!doesInterceptorCallbackExist) {
          if (beanInfo.getCDIIntercetorBindings() != null) {
            for (InterceptorInfo interceptorInfo : beanInfo.getCDIIntercetorBindings().getInterceptorList()) {
              if (!interceptorInfo.getOrderedCallbackMethods(CallbackType.AROUND_CONSTRUCT).isEmpty()) {
                doesInterceptorCallbackExist = true;
                break;
              }
            }
          }
        }
        break;
    }

    // For example, PRE_PASSIVATE on a bean with no PrePassivate method and no interceptor defining
    // one returns null at once.
    if ((callbackMethodOnBeanClass == null) && !doesInterceptorCallbackExist) {
      return null;
    }

    // 1. Create InvocationContext.
    context.setCallbackInvoking(true);

    if (logger.isLoggable(JeusMessage_EJB12._9409_LEVEL)) {
      logger.log(JeusMessage_EJB12._9409_LEVEL, JeusMessage_EJB12._9409, new Object[] { moduleId, beanName, msg, invocationType });
    }

    // The invocation uses the lifecycle chain registered for this type, the transaction
    // interceptor followed by user interceptors, and it reaches the bean-class method, if any,
    // after them.
    InvocationRequest request = InvocationRequest.create(invocationType, context, callbackMethodOnBeanClass);
    Invocation invocation = new Invocation(request);
    Interceptor[] interceptors = interceptorTable.get(invocationType);
    invocation.initInterceptors(interceptors);

    // 2. Call the callback method.
    pushInvocation(invocation);
    Object result = null;
    try {
      // While callbackInvoking is true, afterBegin and beforeCompletion skip the bean's
      // synchronization callbacks. A CallbackException is rethrown as-is and other exceptions are
      // wrapped in one.
      result = invocation.invokeNext();
    } catch (Exception ex) {
      if (ex instanceof CallbackException) {
        throw (CallbackException) ex;
      } else {
        throw new CallbackException("An exception occurred during the callback.", ex);
      }
    } finally {
      // 3. Erase InvocationContext.
      popInvocation();
      context.setCallbackInvoking(false);
    }

    if (logger.isLoggable(JeusMessage_EJB12._9410_LEVEL)) {
      logger.log(JeusMessage_EJB12._9410_LEVEL, JeusMessage_EJB12._9410, new Object[] { moduleId, beanName, msg, invocationType });
    }

    return result;
  }
}
