/*
 * Abstract base for session bean containers that turns a bean description into working client
 * views and bean instances. The constructor adapts legacy SessionBean classes: it registers
 * setSessionContext injection and ejbCreate, ejbRemove, ejbActivate and ejbPassivate as lifecycle
 * callbacks. It also maps each business interface method to the bean method that serves it.
 * startService then builds interceptors, pools and business homes, and binds references into
 * local, remote and cluster naming contexts. Without useDlr it binds one client object per
 * interface; with useDlr it binds the home plus home-backed references and cluster links. Bean
 * contexts are made by newBeanContext and initializeContext, which run PostConstruct under a
 * pushed execution context, and are released by removeBean or discardBean. invoke2 sends
 * asynchronous business methods to AsyncWork tasks kept in asyncWorkList and the request count,
 * which undeploy, removeTimeoutAsyncWork and cancelAllAsyncWork later drain.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.ejb.ConcurrentAccessException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.application.RequestCountInfo;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.InjectionException;
import jeus.container.namingenv.InjectionInfo;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.namingenv.ResourceRef;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.SessionType;
import jeus.ejb.baseimpl.BusinessHomeImpl;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.InterfaceInfo;
import jeus.ejb.baseimpl.RemoteInvokerServer;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.client.EJBLoaderFinder;
import jeus.ejb.client.RemoteBusinessHomeClientHandler;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.container.AsyncWork;
import jeus.ejb.container.ClusterableUnicastRef;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.interceptor.CallbackException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.MethodAttrTable;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.InstancePool;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.ClusteringMessageListener;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.local.JNDIClientClusterManager;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.pool.ThreadPoolExecutor;
import jeus.util.server.JeusEnvironment;
import jeus.webservices.spi.EWSProvider;

/**
 * Subclasses supply context lookup and return, isStateful and the pool hooks; the four
 * SessionIfObjectPool fields and beanContextPool are not assigned in this class, so every accessor
 * and cleanup step here checks them for null.
 */
public abstract class SessionContainer extends SessionEntityContainer {

	/**
	 * life-cycle callback name used internally.
	 */
	protected static final String POSTCONSTRUCT = "PostConstruct";
	protected static final String PREDESTROY = "PreDestroy";
	protected static final String PREPASSIVATE = "PrePassivate";
	protected static final String POSTACTIVATE = "PostActivate";
	protected static final String AROUNDCONSTRUCT = "AroundConstruct";

	public static final String DUMMY_SESSION_ID = "";
	
	/**
	 * Age past which a finished AsyncWork is dropped by removeTimeoutAsyncWork, in the same unit
	 * as the times passed to it; read from the default engine's async access timeout in the
	 * constructor.
	 */
	private long accessTO;

	/**
	 * refer beanInfo.
	 */
	protected SessionBeanInfo beanInfo;
	/**
	 * true if bean class is a javax.ejb.SessionBean.
	 */
	protected boolean isSessionBeanImpl;
	/**
	 * home object(s) for remote business interface(s).
	 */
	protected BusinessHomeImpl remoteBusinessHome;
	/**
	 * home object(s) for local business interface(s).
	 */
	protected BusinessHomeImpl localBusinessHome;
	/**
	 * for remote business interface(s).
	 */
	private RemoteInvokerServer serverSkel;
	/**
	 * business interface info keyed by proxy class.
	 */
	protected Map<Class, InterfaceInfo> proxyInterfaceInfoTable = new HashMap<Class, InterfaceInfo>();
	/**
	 * session context pool.
	 */
	protected InstancePool<SessionContextImpl> beanContextPool;
	/**
	 * pool for remote EJB objects.
	 */
	protected SessionIfObjectPool ejbSessionObjectPool;
	/**
	 * pool for local EJB objects.
	 */
	protected SessionIfObjectPool ejbLocalSessionObjectPool;
	/**
	 * pool for business object.
	 */
	protected SessionIfObjectPool bizObjectPool;
	/**
	 * pool for EJB2.0 interface
	 */
	protected SessionIfObjectPool ejbObjectHandlerPool;
	/**
	 * Looked up by invoke2 with the method, method interface type and invoked interface to decide
	 * whether a business call runs asynchronously.
	 */
	protected MethodAttrTable<Boolean> asyncModeTable;
	/**
	 * Each entry was added by invoke2 right after one increaseRequestCount; removeAsyncWork lowers
	 * the count only when it actually removes an entry. Compound reads and edits lock on the list
	 * itself.
	 */
	private final List<AsyncWork> asyncWorkList = new Vector<AsyncWork>();

	// Bean Model
	RangeStatisticHolder methodReadyCount = new RangeStatisticHolder("MethodReadyCount",
			"bean", "the number of beans in the method-ready state");

	/**
	 * Home names are set in initializeBusinessHome and stay null when the matching view is absent,
	 * or, for the remote name, when the domain is a web profile or there is no current domain.
	 */
	private String localHomeJndiName;
	private String remoteHomeJndiName;
	private String remoteBusinessObjectJndiName;

	/**
	 * life-cycle callback used internally.
	 */
	protected Method removeMethodOnBean;


	/**
	 * Reflection lookups run here, so a legacy bean class lacking ejbRemove, ejbActivate or
	 * ejbPassivate fails deployment with EJBDeploymentException instead of failing at call time.
	 */
	protected SessionContainer(SessionBeanInfo beanInfo, ArchiveClassLoader loader, String securityDomain) throws EJBDeploymentException, ContainerException {
		super(beanInfo, loader, securityDomain);
		this.beanInfo = beanInfo;
		try {
			// The following sets up lifecycle callback listener method in bean
			// class
			if (SessionBean.class.isAssignableFrom(beanClass)) {
				isSessionBeanImpl = true;
				// The session context reaches a legacy bean through setSessionContext; a resource
				// entry and injection are added only when the naming environment has no injection
				// for that method, so an explicit one is kept.
				Method setContext = beanClass.getMethod("setSessionContext", SessionContext.class);
				NamingEnvironment beanClassNamingEnv = beanInfo.getBeanNamingEnvironment();
				if (beanClassNamingEnv.getInjectionInfo(setContext) == null) {
					String name = EnvironmentAnnotationProcessor.getDefaultEntryName(setContext);
					ResourceRef entry = new ResourceRef(name, SessionContext.class);
					InjectionInfo injection = new InjectionInfo(name, setContext);
					beanClassNamingEnv.addEntry(beanClass, entry);
					beanClassNamingEnv.addInjectionInfo(injection);
				}

				// ejbCreate is optional: when it is missing a message is logged and no
				// PostConstruct method is set on the bean class.
				Method ejbCreate = null;
				try {
					ejbCreate = beanClass.getMethod("ejbCreate");
				} catch (NoSuchMethodException ex) {
					if (logger.isLoggable(JeusMessage_EJB13._10116_LEVEL)) {
						logger.log(JeusMessage_EJB13._10116_LEVEL, JeusMessage_EJB13._10116);
					}
				}
				// These three are required; a missing one throws NoSuchMethodException, which the
				// outer catch turns into EJBDeploymentException.
				Method ejbRemove = beanClass.getMethod("ejbRemove", null);
				Method ejbActivate = beanClass.getMethod("ejbActivate", null);
				Method ejbPassivate = beanClass.getMethod("ejbPassivate", null);
				// Each method is registered both as a callback for its phase and in the bean-class
				// slot for the same phase.
				beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.PRE_DESTROY, ejbRemove);
				beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_ACTIVATE, ejbActivate);
				beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.PRE_PASSIVATE, ejbPassivate);
				if (ejbCreate != null) {
					beanInfo.getBeanClassInterceptorInfo().setPostConstructOnBeanClass(ejbCreate);
				}
				beanInfo.getBeanClassInterceptorInfo().setPreDestroyOnBeanClass(ejbRemove);
				beanInfo.getBeanClassInterceptorInfo().setPostActivateMethod(ejbActivate);
				beanInfo.getBeanClassInterceptorInfo().setPrePassivateMethod(ejbPassivate);
			}

			// Base JNDI names are stored on beanInfo here, before any home is built, because
			// getHomeBaseJndiName reads them back during startService.
			initializeBusinessViewJndiNames();
			initializeBusinessInterfaceInfo();
			asyncModeTable = beanInfo.getAsyncModeTable();
			accessTO = EJBEngine.getDefaultEngine().getAsyncAccessTimeout();
		} catch (NoSuchMethodException e) {
			throw new EJBDeploymentException(e);
		}


	}
	
	public Class getNoInterfaceClientObject() throws ClassNotFoundException {
		return beanInfo.getNoInterfaceClientObject();
	}

	/**
	 * Init interface info table for business view.
	 *
	 * @throws EJBDeploymentException
	 */
	private void initializeBusinessInterfaceInfo() throws EJBDeploymentException {
		Class intf;
		Class proxy;
		InterfaceInfo bizIntfInfo;

		if (beanInfo.hasLocalBusinessView()) {
			for (BusinessInterface bizIntf : beanInfo.getLocalBusinessInterfaces()) {
				intf = bizIntf.getAsClassInstance();

				// Each interface gets a dynamic proxy class from the bean's loader; its info is
				// stored by interface name and by proxy class, the latter read by
				// getBusinessInterfaceInfoForProxy.
				proxy = Proxy.getProxyClass(loader, intf);
				bizIntfInfo = new InterfaceInfo(intf, false, proxy);

				// Only the interface whose name equals beanInfo's generated interface name is
				// flagged as generated.
				if (intf.getName().equals(beanInfo.getGenInterfaceName())) {
					bizIntfInfo.setGeneratedIntf(true);
				}
				interfaceInfoTable.put(intf.getName(), bizIntfInfo);
				proxyInterfaceInfoTable.put(proxy, bizIntfInfo);

				prepareBeanMethodMap(bizIntf);
			}
		}

		if (beanInfo.hasRemoteBusinessView()) {
			for (BusinessInterface bizIntf : beanInfo.getRemoteBusinessInterfaces()) {
				intf = bizIntf.getAsClassInstance();

				proxy = Proxy.getProxyClass(loader, intf);
				// Remote interfaces use the same scheme with the remote flag set; since they are
				// put after the local ones, a same-named entry in interfaceInfoTable ends up
				// holding the remote info.
				bizIntfInfo = new InterfaceInfo(intf, true, proxy);

				interfaceInfoTable.put(intf.getName(), bizIntfInfo);
				proxyInterfaceInfoTable.put(proxy, bizIntfInfo);

				prepareBeanMethodMap(bizIntf);
			}
		}
	}

	/**
	 * get the target bean method from client domain business interface method.
	 * <ul>
	 * <li>Client domain Business Interface</li>
	 * <li>public (abstract) List	listAccount(String customer) throws
	 * AccountException;</li>
	 * </ul>
	 * <ul>
	 * <li>Bean class</li>
	 * <li>public LinkedList listAccount(String customer) throws
	 * AccountException;</li>
	 * </ul>
	 * <ul>
	 * <li>Method signature for target bean method.</li>
	 * <li>"listAccount(Ljava.lang.String;)L" +
	 * beanClass.getName().replace('.', '/') + ";"</li>
	 * </ul>
	 * 
	 * @param targetInterface
	 * @throws EJBDeploymentException
	 */
	private void prepareBeanMethodMap(BusinessInterface targetInterface)
			throws EJBDeploymentException {
		try {
			// getMethods includes inherited public methods, and each one needs a public bean
			// method of the same name with the parameter types the BusinessInterface reports; a
			// miss fails deployment with message _9432 naming the module, bean and class.
			Class interfaceClass = targetInterface.getAsClassInstance();

			// public abstract List	listAccount(String customer) throws AccountException;
			for (Method m : interfaceClass.getMethods()) {
				// public LinkedList listAccount(String customer) throws
				// AccountException;
				Method beanMethod = beanClass.getMethod(m.getName(),
						targetInterface.getActualParameterTypes(m));
				// The two signatures differ when the bean narrows a return type, as in the List
				// versus LinkedList example above.
				String sig = MethodUtils.getSignature(beanMethod);
				String sigOfInterface = MethodUtils.getSignature(m);

				// store the bean method under both the bean's and the
				// interface's signature
				beanMethodTable.put(sig, beanMethod);
				beanMethodTable.put(sigOfInterface, beanMethod);

				// These are for business interface
				interface2beanMethodTable.put(m, beanMethod);
			}
		} catch (NoSuchMethodException e) {
			throw new EJBDeploymentException(JeusMessageBundles.getMessage(
					 JeusMessage_EJB12._9432, 
					 moduleId, beanName,
					 beanClass.getName(), e));
		}
	}

	/**
	 * Lookup is by the object's runtime class, so it returns null for anything that is not an
	 * instance of a proxy class built in initializeBusinessInterfaceInfo.
	 */
	public InterfaceInfo getBusinessInterfaceInfoForProxy(Object proxy) {
		return proxyInterfaceInfoTable.get(proxy.getClass());
	}

	protected void startService() throws ContainerException {
		super.startService();

		// Order after the base service: interceptors, then pools, then business homes and their
		// bindings, then the EJBHome.
		initInterceptors();
		initializePool();

		initializeBusinessHome();

		// Singletons do not register an EJBHome here.
		if (beanInfo.getSessionType() != SessionType.SINGLETON) {
			// Singleton beans skip this registration.
			registerEJBHome();
		}
	}

	protected void postStartService() throws ContainerException {
		// Context pool filling and timer start happen only after the service has started; a timer
		// failure is rethrown as ContainerException, unchanged when it already is one.
		initializeContextPool();

		try {
			startNonpersistentTimers();
			startPersistentTimers();
		} catch (Throwable th) {
			if (th instanceof ContainerException) {
				throw (ContainerException)th;
			} else {
				throw new ContainerException("Failed to start the timer.",th);
			}
		}

		// Listener leak checks apply only to clustered containers without useDlr, the same
		// condition under which undeploy removes the listener and unicast ref.
		if (isClustered() && !useDlr) {
			checkListenerLeak();
		}
	}

	private void checkListenerLeak() {
		JNDIClientClusterManager jndiClientClusterManager = JNDIClientClusterManager.getInstance();
		String clusterName = JeusEnvironment.currentServerContext().getClusterName();
		int domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
		// The check is keyed by cluster name, this ejbId and the domain id; a leak is only logged.
		boolean leak = jndiClientClusterManager.checkListenerLeak(clusterName, ejbId, domainId);
		if (leak && logger.isLoggable(JeusMessage_EJB13._10103_LEVEL)) {
			logger.log(JeusMessage_EJB13._10103_LEVEL, JeusMessage_EJB13._10103);
		}
	}
	
	/**
	 * Deletes the stored listener for this cluster, ejbId and domain only when getOldListener
	 * finds one.
	 */
	private void removeJNDIClientListener(int domainId, String clusterName) {
		JNDIClientClusterManager jndiClientClusterManager = JNDIClientClusterManager.getInstance();
		ClusteringMessageListener oldListener = jndiClientClusterManager.getOldListener(clusterName, ejbId, domainId);
		if(oldListener != null) {
			jndiClientClusterManager.deleteOldListener(clusterName, ejbId, domainId);
		}
	}

	private void removeClusterableUnicastRef(int domainId, String clusterName) {
		ClusterableUnicastRef.removeClusterableUnicastRef(domainId, clusterName, ejbId);
	}

	/**
	 * Waits up to gracefulTimeMillis for in-flight calls; on timeout or interruption the current
	 * ActiveManager is asked to interrupt threads for this container. With no requestCountInfo it
	 * does nothing.
	 */
	public void checkRequestCount(long gracefulTimeMillis) {
		try {
			if (requestCountInfo != null) {
				// returns false if time is out.
				if (!requestCountInfo.waitUntilCompleteCall(gracefulTimeMillis)) {
					ActiveManager activeManager = ActiveManager.currentActiveManager();
					activeManager.interruptThread(this);
				}
			}
		} catch (InterruptedException e) {
			ActiveManager activeManager = ActiveManager.currentActiveManager();
			activeManager.interruptThread(this);
		}
	}

	/**
	 * Requires setRequestCountInfo to have been called first, since it reads that counter
	 * directly.
	 */
	public int getRequestCount() {
		return requestCountInfo.getRequestCount();
	}

	/**
	 * Also registers this container with the counter, so the argument must not be null.
	 */
	public void setRequestCountInfo(RequestCountInfo requestCountInfo) {
		this.requestCountInfo = requestCountInfo;
		this.requestCountInfo.addSessionContainer(this);
	}

	/**
	 * Virtual method. The sub class should create the appropriate chain of
	 * interceptor for each invocation type and invoke this method.
	 * 
	 * @throws ContainerException
	 * @see Invocation
	 * @see InvocationType
	 */
	protected void initInterceptors() throws ContainerException {
		// No security checking in embeddable container mode.
		if(DeploymentContext.currentContext().getModuleDeployer() instanceof EJBModuleDeployer
				&& ((EJBModuleDeployer) DeploymentContext.currentContext().getModuleDeployer()).isEmbeddableContainerMode()) {
			// In embeddable container mode no interceptor chain is stored for EJBOBJECT_METHOD at
			// all.
			return;
		}

		// general & method checking
		List<Interceptor> itxList = new ArrayList<Interceptor>();
		try {
			
			// The array keeps list order, so the security interceptor comes before the EJBObject
			// interceptor.
			itxList.add(new SecurityInterceptor(this));
			itxList.add(new EJBObjectInterceptor(this));
			
		} catch (Exception ex) {
			throw new ContainerException(ex.getMessage(), ex);
		}
		
		interceptorTable.put(InvocationType.EJBOBJECT_METHOD, itxList.toArray(new Interceptor[itxList.size()]));
	}

	/**
	 * Sets the base JNDI names of the remote and local business views.
	 * 
	 * @throws ConfigurationException
	 */
	private void initializeBusinessViewJndiNames() throws ConfigurationException {
		if (beanInfo.hasRemoteBusinessView()) {
			String jndiName = EJBServerUtils.getRemoteViewJndiName(beanInfo);
			beanInfo.setRemoteBusinessBaseJndiName(jndiName);
		}
		if (beanInfo.hasLocalBusinessView()) {
			String jndiName = EJBServerUtils.getLocalViewJndiName(beanInfo);
			beanInfo.setLocalBusinessBaseJndiName(jndiName);
		}
	}

	/**
	 * Creates the client object bound into jndi for a stateful bean's business
	 * interface, backed by a handler with a fixed session id.
	 * 
	 * @throws Exception
	 */
	private Object createEmptyStatefulSessionBean(BusinessInterface bizInterface, boolean isRemote) throws Exception {
		// skeleton and stub sharing stateful bean's context
		String proxySessionId = "bridgeHandler_sessionId";

		// BridgeHandler to act as a skeleton.
		BusinessObjectHandler proxyBean = new BusinessObjectHandler();
		// The handler is activated with one fixed session id, so all clients reached through the
		// bound object share this single handler.
		proxyBean._activate(this, proxySessionId);

		RemoteInvoker rmiStub = null;
		if (isRemote) {
			// serverSkel is overwritten on each call, keeping the server of the last remote
			// interface exported.
			serverSkel = new RemoteInvokerServer(proxyBean, this);
			rmiStub = serverSkel.export();

			Class interfaceClass = bizInterface.getAsClassInstance();
			EJB3ObjectClientProxyHandler proxyHandler = new EJB3ObjectClientProxyHandler(
					ejbId, proxySessionId, interfaceClass, rmiStub, this, false);
			// Besides the remote stub, the client handler gets the handler itself for calls made
			// in the same process.
			proxyHandler.setLocalCallHandler(interfaceClass, proxyBean);

			return getInterfaceInfo(bizInterface.getAsClassInstance()).newProxyInstance(proxyHandler);
		} else {
			// Local case: the handler's own client proxy for the interface name is bound, with no
			// export.
			return proxyBean.getClientProxy(bizInterface.getName());
		}
	}

	/**
	 * Create business home to manage business object. Create and bind into jndi
	 * for each interface. The detail see BusinessHomeImpl
	 * 
	 * @throws ContainerException
	 * @see BusinessHomeImpl
	 */
	protected void initializeBusinessHome() throws ContainerException {
		DeploymentContext context = DeploymentContext.currentContext();
		assert (context != null);

		try {
			if (beanInfo.hasLocalBusinessView()) {
				createLocalInitialContext();

				// JNDI name for Local Business Interface
				String localhomeBaseJndiName = getHomeBaseJndiName(false);
				// Example: a base name "Acct" yields the home name "Acct#_local_biz_home".
				localHomeJndiName = localhomeBaseJndiName + "#_local_biz_home";

				localBusinessHome = new BusinessHomeImpl(this, false, localHomeJndiName);

				if (logger.isLoggable(JeusMessage_EJB12._9028_LEVEL)) {
					logger.log(JeusMessage_EJB12._9028_LEVEL, JeusMessage_EJB12._9028, moduleId, beanName);
				}

				// Without useDlr each interface gets a created client object (the fixed-session
				// one for stateful beans, otherwise one from the home), and a reference to it is
				// bound; with useDlr the home itself is bound and references come from the home
				// per interface name.
				if (!useDlr) {
					for (BusinessInterface bizInterface : beanInfo
							.getLocalBusinessInterfaces()) {
						String interfaceName = bizInterface.getName();
						Object localBizObj;
						if (isStateful()) {
							localBizObj = createEmptyStatefulSessionBean(
									bizInterface, false);
						} else {
							localBizObj = localBusinessHome.create(interfaceName);
						}
						Reference reference = localBusinessHome.getReferenceForNewClustering(localBizObj);
						String baseJndiName = beanInfo.getLocalBusinessBaseJndiName();
						if (baseJndiName != null) {
							// bind into context with a matching name.
							// (jndiname + interface name)
							String bizJndiName = beanInfo
									.getLocalBusinessJndiName(interfaceName);
							localBind(bizJndiName, reference, interfaceName);
							// With exactly one local interface, the base name also resolves to
							// that interface.
							if (beanInfo.hasSingleLocalBusinessView()) {
								localBind(baseJndiName, reference, interfaceName);
							}
						}
						// bind into context in global (global/${application
						// name}/${module name}/${bean name}#{interface name})
						String globalName_interface = beanInfo.getLocalGlobalJndiName(interfaceName);
						localBind(globalName_interface, reference, interfaceName);

						// jndiNameInGlobal takes the local reference only when there is one local
						// interface and no remote view; the remote branch uses the mirror
						// condition, so at most one branch binds that name.
						if (beanInfo.hasSingleLocalBusinessView() && !(beanInfo.hasRemoteView())) {
							localBind(jndiNameInGlobal, reference,
									interfaceName);
						}

					}
				} else { // DLR-enabled
					localHomeBind(localHomeJndiName);

					for (BusinessInterface bizInterface : beanInfo.getLocalBusinessInterfaces()) {
						String interfaceName = bizInterface.getName();
						Reference reference = localBusinessHome.getReference(interfaceName);
	
						String baseJndiName = beanInfo.getLocalBusinessBaseJndiName();
						if (baseJndiName != null) {
							// bind into context with a matching name.
							// (jndiname + interface name)
							String bizJndiName = beanInfo.getLocalBusinessJndiName(interfaceName);
							localBind(bizJndiName, reference, interfaceName);
							if (beanInfo.hasSingleLocalBusinessView()) {
								localBind(baseJndiName, reference, interfaceName);
							}
						}
						
						// bind into context in global (global/${application name}/${module name}/${bean name}#{interface name})
						String globalName_interface = beanInfo.getLocalGlobalJndiName(interfaceName);
						localBind(globalName_interface, reference, interfaceName);
	
						if (beanInfo.hasSingleLocalBusinessView()
								&& !(beanInfo.hasRemoteView())) {
							localBind(jndiNameInGlobal, reference, interfaceName);
						}
					}
				}

				closeLocalInitialContext();
			}

			// Remote views are skipped when there is no current domain; in a web profile domain
			// only a message is logged, leaving remoteBusinessHome null.
			if (beanInfo.hasRemoteBusinessView() && JeusEnvironment.currentDomain() != null) {
				if (JeusEnvironment.currentDomain().isWebProfile()) {
					if (logger.isLoggable(JeusMessage_EJB13._10113_LEVEL)) {
						logger.log(JeusMessage_EJB13._10113_LEVEL, JeusMessage_EJB13._10113, beanInfo.getBeanName());
					}
				} else {
					createRemoteInitialContext();
					// if clustered, create cluster initial context
					createClusterInitialContext();

					// JNDI name for Remote Business Interface
					String homeBaseJndiName = getHomeBaseJndiName(true);
					remoteHomeJndiName = homeBaseJndiName + "#_remote_biz_home";

					remoteBusinessHome = new BusinessHomeImpl(this, true, remoteHomeJndiName);

					if (!useDlr) {
						for (BusinessInterface bizInterface : beanInfo.getRemoteBusinessInterfaces()) {
							String interfaceName = bizInterface.getName();
							String baseJndiName = beanInfo.getRemoteBusinessBaseJndiName();
							// Every iteration reads the same base name, so this holds the remote
							// base name once the loop has run.
							remoteBusinessObjectJndiName = baseJndiName;

							Object remoteBizObj;
							if (isStateful()) {
								remoteBizObj = createEmptyStatefulSessionBean(bizInterface, true);
							} else {
								remoteBizObj = remoteBusinessHome.create(interfaceName);
							}
							
                            // A client object of this handler type is given the home id, home and
                            // class loader before its reference is made.
                            if (remoteBizObj instanceof EJB3ObjectClientProxyHandler) {
                                ((EJB3ObjectClientProxyHandler) remoteBizObj)
                                        .setHomeHandle(getHomeId(), remoteBusinessHome, getClassLoader());
                            }
                            
							Reference reference = remoteBusinessHome.getReferenceForNewClustering(remoteBizObj);

							if (baseJndiName != null) {
								// bind into context with a matching name.
								// (jndiname + interface name)
								String bizJndiName = beanInfo.getRemoteBusinessJndiName(interfaceName);
								remoteBind(bizJndiName, reference, interfaceName);
								if (beanInfo.hasSingleRemoteBusinessView()) {
									remoteBind(baseJndiName, reference, interfaceName);
								}
							}
							// bind into context in global
							// (global/${application
							// name}/${module name}/${bean name}#{interface
							// name})
							String globalName_interface = beanInfo
									.getRemoteGlobalJndiName(interfaceName);
							remoteBind(globalName_interface, reference, interfaceName);
							if (beanInfo.hasSingleRemoteBusinessView()
									&& !(beanInfo.hasLocalView())) {
								remoteBind(jndiNameInGlobal, reference, interfaceName);
							}

							// if clustered, create cluster info.
							if (isClustered()) {
								// Runs once per remote interface when clustered.
								liveRefBind(false);
							}
						}
					} else { // DLR-enabled
						// With useDlr each name is bound under the actual name from
						// getActualJndiName; when clustered, clusterBind puts the exported name
						// into the cluster context as a link to that actual name.
						String actualHomeJndiName = getActualJndiName(remoteHomeJndiName);

						// The exported home is bound as a client handler object, not as a
						// Reference.
						RemoteBusinessHomeClientHandler remoteHomeClientHandler = (RemoteBusinessHomeClientHandler) remoteBusinessHome.export();

						if (logger.isLoggable(JeusMessage_EJB12._9032_LEVEL)) {
							logger.log(JeusMessage_EJB12._9032_LEVEL, JeusMessage_EJB12._9032, moduleId, beanName);
						}

						remoteHomeBind(actualHomeJndiName, remoteHomeClientHandler);

						if (isClustered()) {
							clusterBind(remoteHomeJndiName, actualHomeJndiName);
							if (logger.isLoggable(JeusMessage_EJB12._9033_LEVEL)) {
								logger.log(JeusMessage_EJB12._9033_LEVEL, JeusMessage_EJB12._9033,
										moduleId, beanName, remoteHomeJndiName);
							}
						}

						for (BusinessInterface bizInterface : beanInfo.getRemoteBusinessInterfaces()) {
							String interfaceName = bizInterface.getName();
							Reference reference = remoteBusinessHome.getReference(interfaceName);

							String baseJndiName = beanInfo.getRemoteBusinessBaseJndiName();
							if (baseJndiName != null) {
								// bind into context with a matching name.
								// (jndiname + interface name)
								String bizJndiName = beanInfo.getRemoteBusinessJndiName(interfaceName);
								// Per-interface, single-view and global names all follow the same
								// actual-name-plus-cluster-link pattern.
								String actualBizJndiName = getActualJndiName(bizJndiName);
								remoteBind(actualBizJndiName, reference, interfaceName);
								if (isClustered()) {
									clusterBind(bizJndiName, actualBizJndiName);
								}

								if (beanInfo.hasSingleRemoteBusinessView()) {
									String actualRepresentativeJndiName = getActualJndiName(baseJndiName);
									remoteBind(actualRepresentativeJndiName, reference, interfaceName);
									if (isClustered()) {
										clusterBind(baseJndiName, actualRepresentativeJndiName);
									}
								}
							}
							// bind into context in global
							// (global/${application name}/${module name}/${bean name}#{interface name})
							String globalName_interface = beanInfo.getRemoteGlobalJndiName(interfaceName);
							String actualGlobalName_interface = getActualJndiName(globalName_interface);
							remoteBind(actualGlobalName_interface, reference, interfaceName);
							if (isClustered()) {
								clusterBind(globalName_interface, actualGlobalName_interface);
							}

							if (beanInfo.hasSingleRemoteBusinessView() && !(beanInfo.hasLocalView())) {
								String actualGlobalName = getActualJndiName(jndiNameInGlobal);
								remoteBind(actualGlobalName, reference, interfaceName);
								if (isClustered()) {
									clusterBind(jndiNameInGlobal, actualGlobalName);
								}
							}
						}
					}

					closeRemoteInitialContext();
					closeClusterInitialContext();
				}
			}

		} catch (Exception ex) {
			// Any failure leaves as ContainerException; an existing one passes through unchanged,
			// others are wrapped with message _3000.
			if (ex instanceof ContainerException) {
				throw (ContainerException) ex;
			} else {
				throw new ContainerException(ex, JeusMessage_EJB3._3000, new String[] {moduleId, beanName});
			}
		}
	}

	private String getHomeBaseJndiName(boolean isRemote) {
		String homeBaseJndiName;

		if (isRemote) {
			homeBaseJndiName = beanInfo.getRemoteBusinessBaseJndiName();
		} else {
			homeBaseJndiName = beanInfo.getLocalBusinessBaseJndiName();
		}

		// Fallback when beanInfo has no base name: module "mod" and bean "Bean" give "mod_Bean"
		// when standalone, and "app_mod_Bean" inside application "app".
		if (homeBaseJndiName == null) {
			if (beanInfo.getModuleInfo().isStandalone()) {
				homeBaseJndiName = moduleName + "_" + beanName;
			} else {
				homeBaseJndiName = applicationName + "_" + moduleName + "_" + beanName;
			}
		}

		return homeBaseJndiName;
	}

	private void clusterBind(String exportName, String actualExportName) throws NamingException {
		// rebind replaces any existing cluster entry; the exported name is tracked in
		// boundClusterObjects and registered with EJBLoaderFinder with this loader.
		clusterCtx.rebind(exportName, new DynamicLinkRef("EJBLinkRef", actualExportName));
		if (logger.isLoggable(JeusMessage_EJB3._2997_LEVEL)) {
			logger.log(JeusMessage_EJB3._2997_LEVEL, JeusMessage_EJB3._2997, moduleId, beanName, exportName);
		}
		boundClusterObjects.add(exportName);
		EJBLoaderFinder.addLoader(exportName, loader);
	}

	private void remoteHomeBind(String actualHomeJndiName, RemoteBusinessHomeClientHandler remoteHomeClientHandler) throws NamingException {
		// bind rather than rebind, so a name already bound makes this throw NamingException.
		remoteCtx.bind(actualHomeJndiName, remoteHomeClientHandler);

		if (logger.isLoggable(JeusMessage_EJB12._9033_LEVEL)) {
			logger.log(JeusMessage_EJB12._9033_LEVEL, JeusMessage_EJB12._9033, moduleId, beanName, actualHomeJndiName);
		}

		boundRemoteObjects.add(actualHomeJndiName);

		// When clustered, the loader is registered by clusterBind under the exported home name
		// instead, which initializeBusinessHome calls right after this.
		if (!isClustered()) {
			EJBLoaderFinder.addLoader(actualHomeJndiName, loader);
		}
	}

	private void remoteBind(String exportName, Reference reference, String interfaceName) throws NamingException {
		remoteCtx.bind(exportName, reference);

		if (logger.isLoggable(JeusMessage_EJB12._9030_LEVEL)) {
			logger.log(JeusMessage_EJB12._9030_LEVEL, JeusMessage_EJB12._9030, 
					new Object[]{interfaceName, moduleId, beanName, exportName});
		}
		boundRemoteObjects.add(exportName);
	}

	private void localHomeBind(String homeJndiName) throws NamingException {
		// Binds the home object itself, not a Reference, and tracks the name in boundLocalObjects.
		localCtx.bind(homeJndiName, localBusinessHome);

		if (logger.isLoggable(JeusMessage_EJB12._9029_LEVEL)) {
			logger.log(JeusMessage_EJB12._9029_LEVEL, JeusMessage_EJB12._9029, moduleId, beanName, homeJndiName);
		}
		boundLocalObjects.add(homeJndiName);
	}

	private void localBind(String exportName, Reference reference, String interfaceName) throws NamingException {
		localCtx.bind(exportName, reference);

		if (logger.isLoggable(JeusMessage_EJB12._9030_LEVEL)) {
			logger.log(JeusMessage_EJB12._9030_LEVEL, JeusMessage_EJB12._9030, new Object[]{moduleId, beanName, 
					interfaceName, exportName});
		}
		boundLocalObjects.add(exportName);
	}
	
	/**
	 * getting bean context for requested method call.
	 * 
	 * @return bean context
	 * @throws NoSuchEJBException
	 * @throws ConcurrentAccessException
	 */
	protected abstract SessionContextImpl getSessionContext(EJBSessionIfObject ifObject, Invocation invocation)
			throws NoSuchEJBException, ConcurrentAccessException, ContainerException;

	protected abstract void putSessionContext(SessionContextImpl context);

	/**
	 * make context and pool for preparing the beans.
	 */
	protected void initializePool() throws ContainerException {
	}

	/**
	 * initialize context
	 * 
	 * @throws ContainerException
	 */
	protected void initializeContextPool() throws ContainerException {
	}

	/**
	 * Create SessionContext with sessiontype, statefulfailover attribute clear
	 * only statefulfailover attribute used for fail over feature in stateful
	 * session bean
	 * 
	 * @return SessionContextImpl
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InjectionException
	 * @throws ContainerException
	 */
	protected SessionContextImpl newBeanContext() throws IllegalAccessException, InstantiationException, InjectionException,
			ContainerException {
		// The context carries the session type and the stateful-clustered flag; extended entity
		// managers are created before initializeContext, so they exist when PostConstruct runs.
		SessionContextImpl beanContext = new SessionContextImpl(this,
				beanInfo.getSessionType(), beanInfo.isStatefulClustered());

		if (logger.isLoggable(JeusMessage_EJB12._9035_LEVEL)) {
			logger.log(JeusMessage_EJB12._9035_LEVEL, JeusMessage_EJB12._9035, 
					moduleId, beanName, beanContext.toString());
		}

		createExtendedEMs(beanContext);
		initializeContext(beanContext);
		return beanContext;
	}

	/**
	 * initialize context
	 * 
	 * @param beanContext
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InjectionException
	 */
	protected void initializeContext(SessionContextImpl beanContext)
			throws IllegalAccessException, InstantiationException,
			InjectionException {
		// A context already marked initialized is skipped, so instance creation and PostConstruct
		// do not run again for it.
		if (beanContext.isInitailized()) {
			return;
		}

		try {
			// A callback failure while creating the instance is rethrown as EJBException with
			// message _4241.
			newBeanInstance(beanContext);
		} catch (CallbackException ex) {
			throw new EJBException(
					JeusMessageBundles.getMessage(JeusMessage_EJB6._4241, moduleName, beanName), ex);
		}

		// A provider, when present, injects into the context after the instance exists and before
		// PostConstruct.
		EWSProvider provider = EWSProvider.getProvider();
		if (provider != null) {
			provider.doInjection(beanContext, beanInfo);
		}

		// PostConstruct runs with this context pushed; the finally pops it even when the callback
		// fails.
		pushExecutionContext(beanContext);

		try {
			invokeCallback(CallbackType.POST_CONSTRUCT, beanContext);
			// The create and method-ready counts rise only after PostConstruct succeeds; a failed
			// callback leaves the context neither initialized nor READY.
			createCount.increase();

			methodReadyCount.increase();

			if (logger.isLoggable(JeusMessage_EJB12._9057_LEVEL)) {
				logger.log(JeusMessage_EJB12._9057_LEVEL, JeusMessage_EJB12._9057, 
						moduleName, beanName);
			}
		} catch (CallbackException ex) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4241, moduleName, beanName), ex);
		} finally {
			popExecutionContext();
		}
		
		beanContext.setInitailized(true);
		beanContext.setStatus(BeanState.READY);
	}

	/**
	 * create extended Entity Manager
	 * 
	 * @param beanContext
	 */
	protected void createExtendedEMs(SessionContextImpl beanContext) {
	}

	protected void destroyExtendedEMs(SessionContextImpl beanContext) {
	}

	public void initializeContextForWeld(EJBSessionIfObject ifObject) throws ContainerException {
	}

	/**
	 * internal remove object method. Override for stateful bean.
	 * 
	 * @param context
	 * @throws Exception
	 */
	protected void internalRemoveObject(SessionContextImpl context) throws Exception {
	}

	/**
	 * remove the bean, invoking its PreDestroy callbacks.
	 * 
	 * @throws EJBException
	 */
	protected void removeBean(SessionContextImpl context) throws EJBException {
		removeBean(context, false);
	}

	/**
	 * isPassivated skips PreDestroy; in every case the finally pops the execution context,
	 * destroys extended entity managers and resets the context, even when PreDestroy throws.
	 * Unlike discardBean, methodReadyCount is not lowered here.
	 */
	protected void removeBean(SessionContextImpl context, boolean isPassivated) throws EJBException {
		Object bean = context.getBean();

		pushExecutionContext(context);

		try {
			if (!isPassivated) {
				invokeCallback(CallbackType.PRE_DESTROY, context);
			}
			
		} catch (CallbackException ex) {
			// A callback cause that is an EJBException is rethrown as is; any other cause is
			// wrapped in a new EJBException.
			Throwable cause = ex.getCause();
			if (cause instanceof EJBException) {
				throw (EJBException) cause;
			} else {
				throw new EJBException((Exception) cause);
			}
		} finally {
			popExecutionContext();
			destroyExtendedEMs(context);
			context.reset();
		}

		if (logger.isLoggable(JeusMessage_EJB12._9036_LEVEL)) {
			logger.log(JeusMessage_EJB12._9036_LEVEL, JeusMessage_EJB12._9036, 
					moduleId, beanName, bean);
		}
	}

	/**
	 * discard context
	 */
	protected void discardObject(SessionContextImpl context) {
		discardBean(context);
	}

	/**
	 * Drops a context with no callbacks: entity managers destroyed, context reset and
	 * methodReadyCount lowered by one.
	 */
	protected void discardBean(SessionContextImpl context) {
		// The bean is read before reset so the log names the instance that was discarded.
		Object bean = context.getBean();

		destroyExtendedEMs(context);
		context.reset();

		methodReadyCount.decrease();

		if (logger.isLoggable(JeusMessage_EJB12._9037_LEVEL)) {
			logger.log(JeusMessage_EJB12._9037_LEVEL, JeusMessage_EJB12._9037, 
					moduleId, beanName, bean);
		}
	}

	/**
	 * Unexporting the remote home and stopping the superclass each have their own catch, so a
	 * failure in the first does not skip the second; errors are only printed.
	 */
	protected void stopService(long gracefulTimeMillis) {
		try {
			if (remoteBusinessHome != null) {
				remoteBusinessHome.unexport();
				if (logger.isLoggable(JeusMessage_EJB12._9039_LEVEL)) {
					logger.log(JeusMessage_EJB12._9039_LEVEL, JeusMessage_EJB12._9039, moduleId, beanName);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			super.stopService(gracefulTimeMillis);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	protected void undeploy() {
		// Each pending work is cancelled with interruption and has its handle removed; iterating
		// an array copy lets each work be handled on its own, so one failure does not stop the
		// rest.
		synchronized (asyncWorkList) {
			if (asyncWorkList != null && asyncWorkList.size() > 0) {
				for (AsyncWork asyncWork : asyncWorkList
						.toArray(new AsyncWork[0])) {
					try {
						asyncWork.cancel(true);
						asyncWork.removeHandle();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// The list is cleared directly here, without going through removeAsyncWork.
				asyncWorkList.clear();
			}
		}

		if (ejbSessionObjectPool != null) {
			ejbSessionObjectPool.clear();
		}

		if (ejbLocalSessionObjectPool != null) {
			ejbLocalSessionObjectPool.clear();
		}

		if (ejbObjectHandlerPool != null) {
			ejbObjectHandlerPool.clear();
		}

		if (bizObjectPool != null) {
			bizObjectPool.clear();
		}

		// Cluster listener and unicast ref cleanup mirror the clustered, non-useDlr case checked
		// in postStartService, and run before the superclass undeploys.
		if (isClustered() && !useDlr) {
			String clusterName = JeusEnvironment.currentServerContext().getClusterName();
			
			int domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
			removeJNDIClientListener(domainId, clusterName);
			removeClusterableUnicastRef(domainId, clusterName);
		}

		super.undeploy();
	}

	public void setBeanModel(EJB ejbModel) {
		super.setBeanModel(ejbModel);
		// Adds the method-ready statistic to the model after the superclass has set it up.
		ejbModel.setStatistic(methodReadyCount);
	}

	/**
	 * Each view accessor returns null when its pool does not exist; the key must be a String or
	 * the cast throws ClassCastException.
	 */
	public EJBObjectBase getEJBObject(Object key) {
		if (ejbSessionObjectPool != null) {
			return (EJBObjectBase) ejbSessionObjectPool.getOrCreate((String) key);
		}
		return null;
	}

	public EJBLocalObjectBase getEJBLocalObject(Object key) {
		if (ejbLocalSessionObjectPool != null) {
			return (EJBLocalObjectBase) ejbLocalSessionObjectPool.getOrCreate((String) key);
		}

		return null;
	}

	public EJBObjectHandler getEJBObjectHandler(Object key) {
		if (ejbObjectHandlerPool != null) {
			return (EJBObjectHandler) ejbObjectHandlerPool.getOrCreate((String) key);
		}
		return null;
	}

	public BusinessObjectHandler getBusinessObjectHandler(Object key) {
		if (bizObjectPool != null) {
			return (BusinessObjectHandler) bizObjectPool.getOrCreate((String) key);
		}
		return null;
	}

	public abstract boolean isStateful();

	public boolean isWebserviceProvider() {
		return false;
	}

	/**
	 * Passivation here only shrinks every pool that exists, beanContextPool included.
	 */
	public void passivate(long timeStamp) throws ContainerException {
		if (beanContextPool != null) {
			beanContextPool.shrink();
		}

		if (ejbSessionObjectPool != null) {
			ejbSessionObjectPool.shrink();
		}

		if (ejbLocalSessionObjectPool != null) {
			ejbLocalSessionObjectPool.shrink();
		}

		if (bizObjectPool != null) {
			bizObjectPool.shrink();
		}

		if (ejbObjectHandlerPool != null) {
			ejbObjectHandlerPool.shrink();
		}
	}

	/**
	 * Only works with a positive finished time are candidates; unfinished works stay listed
	 * whatever their age.
	 */
	public void removeTimeoutAsyncWork(long currentTime) {
		synchronized (asyncWorkList) {
			if (asyncWorkList != null && !asyncWorkList.isEmpty()) {
				if (logger.isLoggable(JeusMessage_EJB12._9443_LEVEL)) {
					logger.log(JeusMessage_EJB12._9443_LEVEL, JeusMessage_EJB12._9443, new String[]{moduleId, beanName,
							String.valueOf(accessTO), String.valueOf(currentTime)});
				}

				// Candidates are gathered first and removed in a second pass, because removing
				// from the Vector while the for-each walks it would throw
				// ConcurrentModificationException.
				List<AsyncWork> worksToBeRemoved = new ArrayList<AsyncWork>(asyncWorkList.size());
				for (AsyncWork work : asyncWorkList) {
					// Example: accessTO 30000, finished at 100000 and currentTime 140000 gives
					// 40000 > 30000, so the work is removed; at currentTime 120000 the gap is
					// 20000 and it stays.
					if (work.getFinishedTime() > 0 && currentTime - work.getFinishedTime() > accessTO) {
						worksToBeRemoved.add(work);
						if (logger.isLoggable(JeusMessage_EJB12._9444_LEVEL)) {
							logger.log(JeusMessage_EJB12._9444_LEVEL, JeusMessage_EJB12._9444, 
									work, work.getFinishedTime(), (currentTime - work.getFinishedTime()));
						}
					} else {
						if (logger.isLoggable(JeusMessage_EJB12._9442_LEVEL)) {
							logger.log(JeusMessage_EJB12._9442_LEVEL, JeusMessage_EJB12._9442, 
									work, work.getFinishedTime());
						}
					}
				}

				for (AsyncWork work : worksToBeRemoved) {
					// removeAsyncWork takes the same monitor again, which Java allows for the
					// thread already holding it, and lowers the request count once per removed
					// work.
					work.removeHandle();
					removeAsyncWork(work);
				}
			}
		}
	}

	/**
	 * Unlike undeploy, each work's calling thread is interrupted first and removal goes through
	 * removeAsyncWork, so the request count drops once per work.
	 */
	public void cancelAllAsyncWork() {
		synchronized (asyncWorkList) {
			if (asyncWorkList != null && !asyncWorkList.isEmpty()) {
				List<AsyncWork> worksToBeRemoved = new ArrayList<AsyncWork>(asyncWorkList.size());
				for (AsyncWork work : asyncWorkList) {
					worksToBeRemoved.add(work);
				}

				for (AsyncWork work : worksToBeRemoved) {
					work.interruptCallThread();
					work.cancel(true);
					work.removeHandle();
					removeAsyncWork(work);
				}
			}
		}
	}

	/**
	 * A BUSINESS_METHOD flagged in asyncModeTable is wrapped in AsyncWork with the caller's
	 * Subject, submitted to the engine's async executor and answered at once with a handle; every
	 * other request runs synchronously through invoke.
	 */
	public Object invoke2(InvocationRequest request) throws Exception {
		if (request.getType() == InvocationType.BUSINESS_METHOD
				&& asyncModeTable.get(request.getMethod(), request
						.getMethodInterfaceType(), request
						.getInvokedInterface())) {
			
			if (logger.isLoggable(JeusMessage_EJB12._9445_LEVEL)) {
				logger.log(JeusMessage_EJB12._9445_LEVEL, JeusMessage_EJB12._9445, new String[]{ moduleId, beanName,
						request.getMethod().getName(), request.getInvokedInterface().getName()});
			}

			Subject callerSubject = SecurityCommonService.getCurrentSubject();
			AsyncWork asyncWork = new AsyncWork(this, request, callerSubject);
			request.setAsyncWork(asyncWork);
			// The count is raised and the work listed before submission; if submit throws,
			// removeAsyncWork undoes both before the EJBException is thrown.
			increaseRequestCount();
			synchronized (asyncWorkList) {
				asyncWorkList.add(asyncWork);
			}
			try {
				Future future = getEngine().getAsyncDispatchExecutor().submit(asyncWork);
				asyncWork.setSubmittedFuture(future);
			} catch (Exception e) {
				removeAsyncWork(asyncWork);
				throw new EJBException("Unable to dispatch the asynchronous method.", e);
			}

			// The invoked interface must have info from initializeBusinessInterfaceInfo; remote
			// interfaces receive the remote handle, local ones the plain handle.
			InterfaceInfo bizIntf = getInterfaceInfo(request.getInvokedInterface());
			if (bizIntf.isRemote()) {
				return asyncWork.getRemoteHandle();
			} else {
				return asyncWork.getHandle();
			}
		} else {
			if (logger.isLoggable(JeusMessage_EJB12._9446_LEVEL)) {
				logger.log(JeusMessage_EJB12._9446_LEVEL, JeusMessage_EJB12._9446, new String[]{ moduleId, beanName,
						request.getMethod().getName(), request.getInvokedInterface().getName()});
			}

			return invoke(request);
		}
	}

	/**
	 * A second call for the same work finds nothing to remove and leaves the request count
	 * unchanged.
	 */
	public void removeAsyncWork(AsyncWork asyncWork) {
		synchronized (asyncWorkList) {
			if (asyncWorkList.remove(asyncWork)) {
				decreaseRequestCount();
			}
		}
	}

	/**
	 * Casts the engine's async executor to the pool ThreadPoolExecutor and removes the work's
	 * runnable from it; the work stays in asyncWorkList and the count is unchanged.
	 */
	public void removeAsyncWorkFromQueue(AsyncWork asyncWork) {
		((ThreadPoolExecutor) getEngine().getAsyncDispatchExecutor()).remove(asyncWork.getRunnable());
	}

	public String getGlobalJndiName() {
		return jndiNameInGlobal;
	}

	public String getLocalHomeJndiName() {
		return localHomeJndiName;
	}

	public String getRemoteHomeJndiName() {
		return remoteHomeJndiName;
	}


	/**
	 * Set only by the remote loop without useDlr, so it stays null with useDlr or when there is no
	 * remote business view.
	 */
	public String getRemoteBusinessObjectJndiName() {
		return remoteBusinessObjectJndiName;
	}
}
