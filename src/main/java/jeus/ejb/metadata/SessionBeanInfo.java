/*
 * Holds the deployment metadata for one session bean: its session type, its remote and local
 * business interface sets, JNDI base names, and per-method tables for init, remove, locking,
 * access timeout and asynchronous calls. The client-view predicates combine the home flags
 * inherited from BeanInfo with the interface sets and the localBean and generated-interface
 * settings. getJndiName uses those predicates to choose which name form to return for a requested
 * class name. In local lookups the generated interface name and the bean class name stand in for
 * each other, so local name resolution depends on genInterfaceName having been set.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jeus.deploy.InvalidDescriptorException;
import jeus.ejb.EJBUtils;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.SessionType;
import jeus.ejb.bean.objectbase.SessionCluster;
import jeus.webservices.spi.EWSProvider;

public class SessionBeanInfo extends BeanInfo {
	// Stateless, Stateful, Singleton
	protected SessionType sessionType;

	/**
	 * Membership follows BusinessInterface equals and hashCode, so adding an equal entry twice
	 * keeps one. The Class-based add, contains and remove methods wrap the class in a new
	 * BusinessInterface, so they match existing entries only if that equality compares by content.
	 */
	protected Set<BusinessInterface> remoteBusinessInterfaces = new HashSet<BusinessInterface>();
	protected Set<BusinessInterface> localBusinessInterfaces = new HashSet<BusinessInterface>();

	/**
	 * Interface names placed ahead of the home name by getHomeImplStubInterfaces; initConfig adds
	 * SessionCluster here for stateful beans.
	 */
	protected Set<String> additionalHomeStubInterfaces = new HashSet<String>();

	protected String remoteBusinessBaseJndiName;
	protected String localBusinessBaseJndiName;

	protected String serviceEndpoint;
	protected String serviceEndpointImpl;

	private boolean startupFlag = false;
	private String[] dependsOnList;

	protected LockTable lockTable;
	protected AccessTimeoutTable accessTimeoutTable;
	protected boolean beanManagedConcurrency;

	protected InitMethodTable initMethods = new InitMethodTable();
	/**
	 * The key marks a remove method and the value is its retainIfException flag; values come from
	 * autoboxed primitives and are never null, which isRemoveMethod relies on.
	 */
	protected Map<Method, Boolean> removeMethods = new HashMap<Method, Boolean>();

	protected MethodAttrTable<Boolean> asyncModeTable;

	private boolean localBean = false;

	private Class noInterfaceClientObject;

	/**
	 * Lookups by this name are redirected to the bean class name, and containsLocalBusiness maps
	 * the bean class name back to it.
	 */
	private String genInterfaceName;

	private Class genInterface;

	/**
	 * Stays null until setStatefulTO is called, so callers can tell an unset timeout from zero.
	 */
	private Long statefulTO = null;

	/**
	 * Per-interface global names append '!' and the interface name, e.g. base B with type
	 * com.a.Cart gives B!com.a.Cart.
	 */
	private String globalJndiNameBase;

	/* annotated sync methods */
	private Method afterBegin;
	private Method beforeCompletion;
	private Method afterCompletion;

	/*
	 * Passivation Capable
	 */
	private boolean passivationCapable = true;

	public SessionBeanInfo(String ejbName, Class cls, SessionType sessionType, ModuleInfo moduleType) {
		super(ejbName, cls, EnterpriseBeanType.SESSION, moduleType);

		this.sessionType = sessionType;
	}

	@Override
	public boolean isConManagedEntityBean() {
		return false;
	}

	public boolean isAutoKeyGenerator() {
		return false;
	}

	void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	/**
	 * Returns the session type.
	 * 
	 * @return the session type.
	 */
	public SessionType getSessionType() {
		return sessionType;
	}

	/**
	 * Returns whether this bean instance is stateless.
	 * 
	 * @return <tt>true</tt> if this bean instance is stateless;
	 *         <tt>false</tt> otherwise.
	 */
	public boolean isStateless() {
		return sessionType == SessionType.STATELESS;
	}

	/**
	 * Returns whether this bean instance is stateful.
	 * 
	 * @return <tt>true</tt> if this bean instance is stateful; <tt>false</tt>
	 *         otherwise.
	 */
	public boolean isStateful() {
		return sessionType == SessionType.STATEFUL;
	}

	/**
	 * Returns whether this bean instance is Singleton.
	 * 
	 * @return <tt>true</tt> if this bean instance is singleton; <tt>false</tt>
	 *         otherwise.
	 */
	public boolean isSingleton() {
		return sessionType == SessionType.SINGLETON;
	}

	public boolean isStatefulClustered() {
		return isClustered() && isStateful();
	}

	/**
	 * Stateful beans are rejected before the provider is consulted; a missing provider or an
	 * InvalidDescriptorException both yield false instead of an error.
	 */
	public boolean isWebServiceEndpoint() {
		// A Stateful Session Bean cannot be a web service endpoint.
		if (isStateful()) {
			return false;
		}

		EWSProvider ews = EWSProvider.getProvider();
		try {
			return ews != null && ews.isWebServiceEndpoint(this);
		} catch (InvalidDescriptorException e) {
			return false;
		}
	}

	/*
	 * Client views of a session bean: LocalHome/Local, Home/Remote,
	 * local business, remote business.
	 */
	@Override
	public boolean hasRemoteView() {
		return hasRemoteEjbHome() || hasRemoteBusinessView();
	}

	@Override
	public boolean hasLocalView() {
		return hasLocalEjbHome() || hasLocalBusinessView();
	}

	public boolean hasBusinessView() {
		return hasRemoteBusinessView() || hasLocalBusinessView();
	}

	public boolean hasRemoteBusinessView() {
		return remoteBusinessInterfaces.size() > 0;
	}

	/**
	 * A no-interface (localBean) bean has a local business view even when the interface set is
	 * empty.
	 */
	public boolean hasLocalBusinessView() {
		return isLocalBean() || localBusinessInterfaces.size() > 0;
	}

	public boolean hasSingleRemoteBusinessView() {
		return !hasRemoteEjbHome() && (remoteBusinessInterfaces.size() == 1);
	}

	/**
	 * True only without a local home and with exactly one local view: one explicit interface and
	 * no no-interface view, or no interfaces and localBean, or the only entry is the generated
	 * interface. Example: localBean true and the set holding only genInterfaceName fails the first
	 * two terms but passes the third.
	 */
	public boolean hasSingleLocalBusinessView() {
		return !hasLocalEjbHome()
				&& ((localBusinessInterfaces.size() == 1 && !isLocalBean())
						|| (localBusinessInterfaces.size() == 0 && isLocalBean()) || hasOnlyNoInterfaceView());
	}

	public boolean hasOnlyNoInterfaceView() {
		// iterator().next() is reached only after size() == 1 has succeeded, so it never runs on
		// an empty set.
		return (localBusinessInterfaces.size() == 1 && localBusinessInterfaces.iterator().next().getName()
				.equals(genInterfaceName));
	}

	public boolean hasOnlyLocalHomeInterface() {
		return hasLocalEjbHome() && !hasLocalBusinessView();
	}

	public boolean hasOnlyHomeInterface() {
		return hasEjbHome() && !hasRemoteBusinessView();
	}

	// In case of just 1 client view, global jndi name can be used to lookup
	public boolean hasOnlyOneClientView() {
		// With exactly one client view the bare global base name is unambiguous; getJndiName
		// returns it for a null class name only in that case.
		return hasOnlyLocalHomeInterface() || hasOnlyHomeInterface() || hasSingleRemoteBusinessView()
				|| hasSingleLocalBusinessView();
	}

	/**
	 * Unmodifiable views that still show later additions; changes must go through the add and
	 * remove methods.
	 */
	public Set<BusinessInterface> getRemoteBusinessInterfaces() {
		return Collections.unmodifiableSet(remoteBusinessInterfaces);
	}

	public Set<BusinessInterface> getLocalBusinessInterfaces() {
		return Collections.unmodifiableSet(localBusinessInterfaces);
	}

	public void addRemoteBusinessInterface(Class remoteInterface) {
		addRemoteBusinessInterface(new BusinessInterface(remoteInterface));
	}

	public void addRemoteBusinessInterface(BusinessInterface remoteInterface) {
		remoteBusinessInterfaces.add(remoteInterface);
	}

	public void addLocalBusinessInterface(Class localInterface) {
		addLocalBusinessInterface(new BusinessInterface(localInterface));
	}

	public void addLocalBusinessInterface(BusinessInterface localInterface) {
		localBusinessInterfaces.add(localInterface);
	}

	public boolean containsRemoteBusinessInterface(Class remoteInterface) {
		return containsRemoteBusinessInterface(new BusinessInterface(remoteInterface));
	}

	public boolean containsRemoteBusinessInterface(
			BusinessInterface remoteInterface) {
		return remoteBusinessInterfaces.contains(remoteInterface);
	}

	public boolean containsLocalBusinessInterface(Class localInterface) {
		return containsLocalBusinessInterface(new BusinessInterface(
				localInterface));
	}

	public boolean containsLocalBusinessInterface(
			BusinessInterface localInterface) {
		return localBusinessInterfaces.contains(localInterface);
	}

	public void removeRemoteBusinessInterface(Class remoteInterface) {
		remoteBusinessInterfaces.remove(new BusinessInterface(remoteInterface));
	}

	public void removeLocalBusinessInterface(Class localInterface) {
		localBusinessInterfaces.remove(new BusinessInterface(localInterface));
	}

	/*
	 * Global names support multiple interfaces via one base name, using '!'
	 * as a delimiter.
	 */
	public String getRemoteBusinessBaseJndiName() {
		return remoteBusinessBaseJndiName;
	}

	/**
	 * The true argument and interface name are passed to EJBUtils; getJndiName treats a null
	 * result as a signal to fall back to the global form.
	 */
	public String getRemoteBusinessJndiName(String interfaceName) {
		return EJBUtils.getActualEjbJndiName(remoteBusinessBaseJndiName, true,
				interfaceName);
	}

	public String getRemoteGlobalJndiName(String interfaceType) {
		return globalJndiNameBase + "!" + interfaceType;
	}

	public void setRemoteBusinessBaseJndiName(String remoteBaseJndiName) {
		remoteBusinessBaseJndiName = remoteBaseJndiName;
	}

	public String getLocalBusinessBaseJndiName() {
		return localBusinessBaseJndiName;
	}

	public String getLocalBusinessJndiName(String interfaceName) {
		// interfaceName must not be null, since equals is called on it; the generated interface is
		// published under the bean class's full name.
		if (interfaceName.equals(genInterfaceName)) {
			interfaceName = getBeanClassFullName();
		}
		return EJBUtils.getActualEjbJndiName(localBusinessBaseJndiName, true, interfaceName);
	}

	public String getLocalGlobalJndiName(String interfaceType) {
		// Same aliasing as getLocalBusinessJndiName, so both name forms for the generated
		// interface use the bean class name.
		if (interfaceType.equals(genInterfaceName)) {
			interfaceType = getBeanClassFullName();
		}
		return globalJndiNameBase + "!" + interfaceType;
	}

	public void setLocalBusinessBaseJndiName(String localBaseJndiName) {
		localBusinessBaseJndiName = localBaseJndiName;
	}

	public String getServiceEndpointClassName() {
		return serviceEndpoint;
	}

	public void setServiceEndpoint(String className) {
		serviceEndpoint = className;
	}

	public String getServiceEndpointImplClassName() {
		return serviceEndpointImpl;
	}

	public void setServiceEndpointImplClassName(String className) {
		serviceEndpointImpl = className;
	}

	public void addInitMethod(String createMethodName, Method init) {
		initMethods.add(createMethodName, init);
	}

	public Method getInitMethod(String createMethodName, Class[] params) {
		return initMethods.get(createMethodName, params);
	}

	public Set<Method> getRemoveMethods() {
		// A live key-set view of the map, so removing through it also removes the remove-method
		// entry.
		return removeMethods.keySet();
	}

	public void clearRemoveMethods() {
		removeMethods.clear();
	}

	public void addRemoveMethod(Method removeMethod, boolean retainIfException) {
		removeMethods.put(removeMethod, retainIfException);
	}

	public boolean isRemoveMethod(Method method) {
		return removeMethods.get(method) != null;
	}

	public boolean retainIfException(Method removeMethod) {
		Boolean result = removeMethods.get(removeMethod);
		// Methods never registered report false.
		if (result != null)
			return result.booleanValue();
		return false;
	}

	public boolean isPoolingBeans() {
		// Reads the pooling setting from the objectManagementType inherited from BeanInfo.
		return objectManagementType.getPoolingBean();
	}

	protected void initConfig() throws InvalidDescriptorException {
		if (isStateful()) {
			// Stateful homes also list SessionCluster, which getHomeImplStubInterfaces places in
			// front of the home name.
			this.additionalHomeStubInterfaces.add(SessionCluster.class.getName());
		}
	}

	/**
	 * An explicit name from BeanInfo wins. Otherwise the class name is checked against the remote
	 * home, the local home, the remote business set and the local business set, in that order, and
	 * the first match decides the form. A null class name resolves only when there is a single
	 * client view, and anything else gives null.
	 */
	public String getJndiName(String className, Boolean isRemote) {
		String jndiName = super.getJndiName(className, isRemote);
		if (jndiName != null)
			return jndiName;

		if (hasRemoteEjbHome() && className != null && className.equals(getEJBHomeClassName())) {
			return getRemoteGlobalJndiName(className);
		} else if (hasLocalEjbHome() && className != null && className.equals(getEJBLocalHomeClassName())) {
			return getLocalGlobalJndiName(className);
		} else if (hasRemoteBusinessView() && className != null && containsRemoteBusiness(className)) {
			String name = getRemoteBusinessJndiName(className);
			// Falls back to the global name when EJBUtils gives no business name.
			if (name == null)
				name = getRemoteGlobalJndiName(className);
			return name;
		} else if (hasLocalBusinessView() && className != null && containsLocalBusiness(className)) {
			String name = getLocalBusinessJndiName(className);
			if (name == null)
				name = getLocalGlobalJndiName(className);
			return name;
		} else if (className == null && hasOnlyOneClientView()) {
			return getGlobalJndiNameBase();
		}

		return null;
	}

	boolean containsRemoteBusiness(String businessInterface) {
		for (BusinessInterface in : remoteBusinessInterfaces) {
			if (in.getName().equals(businessInterface)) {
				return true;
			}
		}
		return false;
	}

	boolean containsLocalBusiness(String businessInterface) {
		// The bean class name is an alias for the generated interface, whose name is what the set
		// actually stores.
		if (businessInterface.equals(getBeanClassFullName())) {
			businessInterface = genInterfaceName;
		}
		for (BusinessInterface in : localBusinessInterfaces) {
			if (in.getName().equals(businessInterface)) {
				return true;
			}
		}
		return false;
	}

	public String[] getHomeImplStubInterfaces() {
		// One extra slot holds the home name last. The additional names come first in HashSet
		// iteration order, e.g. a stateful bean gives [SessionCluster name, home].
		String[] interfaces = new String[additionalHomeStubInterfaces.size() + 1];
		int i = 0;
		for (String interfaceName : additionalHomeStubInterfaces) {
			interfaces[i++] = interfaceName;
		}
		interfaces[additionalHomeStubInterfaces.size()] = home;
		return interfaces;
	}

	public boolean isStartup() {
		return startupFlag;
	}

	public void setStartup() {
		startupFlag = true;
	}

	public String[] getDependsOnList() {
		return dependsOnList;
	}

	public void setDependsOn(String[] dependsOnList) {
		this.dependsOnList = dependsOnList;
	}

	public boolean isTxCallbackMethod(Method method) {
		if (method == null)
			return false;
		// sessionType must be non-null here, because switching on a null enum throws
		// NullPointerException.
		switch (sessionType) {
		case SINGLETON:
			// Singletons count PostConstruct and PreDestroy, stateful beans also count
			// PrePassivate and PostActivate, and stateless beans count none.
			return method.equals(getBeanClassInterceptorInfo().getPostConstructMethod())
					|| method.equals(getBeanClassInterceptorInfo().getPreDestroyMethod());
		case STATEFUL:
			return method.equals(getBeanClassInterceptorInfo().getPostConstructMethod())
					|| method.equals(getBeanClassInterceptorInfo().getPreDestroyMethod())
					|| method.equals(getBeanClassInterceptorInfo().getPrePassivateMethod())
					|| method.equals(getBeanClassInterceptorInfo().getPostActivateMethod());
		default:
			return false;
		}
	}

	/**
	 * Created on the first call and reused afterwards, so it is never null for callers.
	 */
	public AccessTimeoutTable getAccesTimeoutTable() {
		if (accessTimeoutTable == null)
			this.accessTimeoutTable = new AccessTimeoutTable();
		return accessTimeoutTable;
	}

	public LockTable getLockTable() {
		if (lockTable == null)
			this.lockTable = new LockTable();
		return lockTable;
	}

	public MethodAttrTable getAsyncModeTable() {
		if (asyncModeTable == null)
			asyncModeTable = new MethodAttrTable<Boolean>(false);
		return asyncModeTable;
	}

	public boolean isBeanManagedConcurrency() {
		return beanManagedConcurrency;
	}

	public void setBeanManagedConcurency(boolean isBeanManagedConcurrency) {
		this.beanManagedConcurrency = isBeanManagedConcurrency;
	}

	public boolean isLocalBean() {
		return localBean;
	}

	public void setLocalBean(boolean local) {
		this.localBean = local;
	}

	public void setNoInterfaceClientObject(Class subClass) {
		this.noInterfaceClientObject = subClass;
	}

	public Class getNoInterfaceClientObject() {
		return this.noInterfaceClientObject;
	}

	public void setGenInterfaceName(String intfClassName) {
		this.genInterfaceName = intfClassName;
	}

	public String getGenInterfaceName() {
		return genInterfaceName;
	}

	public Class getGenInterface() {
		return genInterface;
	}

	public void setGenInterface(Class genInterface) {
		this.genInterface = genInterface;
	}

	public void setStatefulTO(long statefulTO) {
		// Autoboxed into the Long field, so after any call the getter no longer returns null.
		this.statefulTO = statefulTO;
	}

	public Long getStatefulTO() {
		return statefulTO;
	}

	public void setGlobalJndiBaseName(String jndiNameInGlobal) {
		this.globalJndiNameBase = jndiNameInGlobal;
	}

	public String getGlobalJndiNameBase() {
		return globalJndiNameBase;
	}

	public Method getAfterBegin() {
		return afterBegin;
	}

	public void setAfterBegin(Method afterBegin) {
		// final or static methods are ignored
		if (Modifier.isFinal(afterBegin.getModifiers()) || Modifier.isStatic(afterBegin.getModifiers()))
			return;
		this.afterBegin = afterBegin;
	}

	public Method getBeforeCompletion() {
		return beforeCompletion;
	}

	public void setBeforeCompletion(Method beforeCompletion) {
		// final or static methods are ignored
		if (Modifier.isFinal(beforeCompletion.getModifiers()) || Modifier.isStatic(beforeCompletion.getModifiers()))
			return;
		this.beforeCompletion = beforeCompletion;
	}

	public Method getAfterCompletion() {
		return afterCompletion;
	}

	public void setAfterCompletion(Method afterCompletion) {
		// final or static methods are ignored
		if (Modifier.isFinal(afterCompletion.getModifiers()) || Modifier.isStatic(afterCompletion.getModifiers()))
			return;
		this.afterCompletion = afterCompletion;
	}

	public boolean annotatedSync() {
		// True if any of the three synchronization callbacks has been accepted by its setter.
		return afterBegin != null || beforeCompletion != null || afterCompletion != null;
	}

	public void setPassivationCapable(boolean passivationCapable) {
		this.passivationCapable = passivationCapable;
	}

	public boolean isPassivationCapable() {
		return passivationCapable;
	}
}
