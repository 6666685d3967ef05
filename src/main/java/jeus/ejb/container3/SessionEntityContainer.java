package jeus.ejb.container3;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.baseimpl.EJBHomeBase;
import jeus.ejb.baseimpl.EJBHomeHandler;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBLocalHomeBase;
import jeus.ejb.baseimpl.InterfaceInfo;
import jeus.ejb.bean.objectbase.IIOPEJBMetaDataImpl;
import jeus.ejb.bean.objectbase.IIOPHome;
import jeus.ejb.bean.objectbase.IIOPHomeHandleImpl;
import jeus.ejb.bean.objectbase.RMIEJBMetaDataImpl;
import jeus.ejb.bean.objectbase.RMIHomeHandleImpl;
import jeus.ejb.client.EJBLoaderFinder;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.LiveRefWrapper;
import jeus.ejb.container.OTSPolicyImpl;
import jeus.ejb.container.RMIExporter;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.security.container.ejb.EJBSecurity;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMServer;
import jeus.util.JeusPort;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.Policy;

import sun.rmi.transport.LiveRef;

/**
 * Base of the session bean containers: it keeps the client views of the bean (the EJB 2 homes and
 * component interfaces next to the business interfaces), exports them, binds them into JNDI and
 * unbinds them again when the bean is undeployed.
 */
public abstract class SessionEntityContainer extends BaseBeanContainer {

	/**
	 * The client view interfaces of the bean by interface name.
	 */
	protected final Map<String, InterfaceInfo> interfaceInfoTable = new HashMap<String, InterfaceInfo>();

	/**
	 * Bean methods by the signature of the bean method and of the interface method they implement.
	 */
	protected final Map<String, Method> beanMethodTable = new HashMap<String, Method>();

	/**
	 * Bean methods by the business interface method they implement.
	 */
	protected final Map<Method, Method> interface2beanMethodTable = new HashMap<Method, Method>();

	/**
	 * The create methods of the EJB 2 homes by signature.
	 */
	protected final Map<String, Method> createMethodTable = new HashMap<String, Method>();

	protected Class ejbHomeInterface;
	protected Class ejbLocalHomeInterface;
	protected Class ejbObjectClass;
	protected Class ejbLocalObjectClass;
	protected Class ejbObjectImplClass;
	protected Class ejbLocalObjectImplClass;

	/**
	 * The global JNDI name of the bean, java:global/[application/]module/bean.
	 */
	protected String jndiNameInGlobal;

	protected Context remoteCtx;
	protected Context localCtx;
	protected Context clusterCtx;
	protected final List<String> boundRemoteObjects = new ArrayList<String>();
	protected final List<String> boundLocalObjects = new ArrayList<String>();
	protected final List<String> boundClusterObjects = new ArrayList<String>();

	/**
	 * The homes of the EJB 2 views: generated classes or, with dynamic proxies, handlers.
	 */
	protected EJBHomeBase ejbHome;
	protected EJBLocalHomeBase ejbLocalHome;
	protected EJBHomeHandler ejbHomeHandler;
	protected EJBHomeHandler ejbLocalHomeHandler;
	protected EJBHome ejbHomeProxy;
	protected EJBLocalHome ejbLocalHomeProxy;

	protected HomeHandle homeHandleRmi;
	protected HomeHandle homeHandleIiop;
	protected EJBMetaData ejbMetaDataRmi;
	protected EJBMetaData ejbMetaDataIiop;

	protected SessionEntityContainer(BeanInfo beanInfo, ArchiveClassLoader loader, String securityDomainName)
			throws EJBDeploymentException {
		super(beanInfo, loader, securityDomainName);

		// Read here because registerEJBHome and createRemoteHome branch on it later.
		useDlr = beanInfo.useDlr();
		if (beanInfo instanceof SessionBeanInfo) {
			// the application part only in an EAR or under an embeddable container's application name
			String app = Boolean.TRUE.equals(executionContextMap.get("jeus.jndi.ear"))
					? executionContextMap.get("jeus.jndi.app.name") + "/" : "";
			jndiNameInGlobal = "java:global/" + app + moduleName + "/" + beanName;
			((SessionBeanInfo) beanInfo).setGlobalJndiBaseName(jndiNameInGlobal);
		}

		try {
			// Export settings and the RMIExporter exist only for beans with a remote view, whether
			// EJB 2 or business.
			if (beanInfo.hasRemoteView() || (beanInfo instanceof SessionBeanInfo
					&& ((SessionBeanInfo) beanInfo).hasRemoteBusinessView())) {
				exportPort = beanInfo.getExportPort();
				// IIOP export needs a remote EJB 2 home, so a bean with only a remote business
				// view never goes over IIOP.
				exportIIOP = beanInfo.isExportIIOP() && beanInfo.hasRemoteEjbHome();
				isHttpInvocation = beanInfo.isInvocationWithHttp();
				if (isHttpInvocation) {
					httpContext = beanInfo.getHttpURL();
					httpPort = beanInfo.getHttpPort();
				}
				rmiExporter = new RMIExporter(this);
				rmiExporter.setUseJeusRmi(beanInfo.useJeusRmi());
			}

			if (beanInfo.hasRemoteEjbHome()) {
				exportName = EJBServerUtils.getRemoteViewJndiName(beanInfo);
				// Without a configured remote JNDI name, the home interface class name serves as
				// the export name.
				if (exportName == null) {
					exportName = beanInfo.getEJBHomeClassName();
				}
				ejbHomeInterface = loader.loadClass(beanInfo.getEJBHomeClassName());
				ejbObjectClass = loader.loadClass(beanInfo.getEJBObjectClassName());
				addInterfaceInfo(ejbHomeInterface, true);
				addInterfaceInfo(ejbObjectClass, true);
				addCreateMethods(ejbHomeInterface);
				// With dynamic proxies no generated implementation classes are loaded; the
				// handlers made in createRemoteHome stand in for them.
				if (!beanInfo.useDynamicProxyForEJB2()) {
					ejbObjectImplClass = loader.loadClass(beanInfo.getEJBObjectImplClassName());
					if (exportIIOP) {
						ejbObjectImplIIOPClass = loader.loadClass(beanInfo.getIIOPEJBObjectImplClassName());
					}
				}
			}

			if (beanInfo.hasLocalEjbHome()) {
				localExportName = EJBServerUtils.getLocalViewJndiName(beanInfo);
				if (localExportName == null) {
					localExportName = beanInfo.getEJBLocalHomeClassName();
				}
				ejbLocalHomeInterface = loader.loadClass(beanInfo.getEJBLocalHomeClassName());
				ejbLocalObjectClass = loader.loadClass(beanInfo.getEJBLocalObjectClassName());
				addInterfaceInfo(ejbLocalHomeInterface, false);
				addInterfaceInfo(ejbLocalObjectClass, false);
				addCreateMethods(ejbLocalHomeInterface);
				if (!beanInfo.useDynamicProxyForEJB2()) {
					ejbLocalObjectImplClass = loader.loadClass(beanInfo.getEJBLocalObjectImplClassName());
				}
			}
		} catch (ClassNotFoundException ex) {
			throw new EJBDeploymentException(ex);
		}

		// The POA of a bean exported over IIOP carries its CSIv2 settings and the OTS policy.
		if (exportIIOP) {
			// One POA per bean; for example, module id "m1" and bean "B" give "m1_B".
			String poaName = moduleId + "_" + beanName;
			ArrayList<Policy> policyList = new ArrayList<Policy>();
			try {
				SecurityInteropType csiDescriptor = beanInfo.getEJBCSIDescriptor();
				if (csiDescriptor != null) {
					EJBSecurity.setSecurityPolicy(csiDescriptor, poaName, policyList, runAsSubject);
				}
				// The OTS policy is always added, after any CSIv2 policies.
				policyList.add(new OTSPolicyImpl());
				initPOA(poaName, policyList);
			} catch (Exception ex) {
				throw new EJBDeploymentException(ex);
			}
		}
	}

	private void addInterfaceInfo(Class intf, boolean remote) {
		// The proxy class is made with the container's loader. A second interface with the same
		// name replaces the first entry.
		interfaceInfoTable.put(intf.getName(), new InterfaceInfo(intf, remote, Proxy.getProxyClass(loader, intf)));
	}

	private void addCreateMethods(Class homeInterface) {
		for (Method m : homeInterface.getMethods()) {
			// Any home method whose name starts with "create" counts. Remote and local homes share
			// this table, so when both have the same signature the local one, added later, wins.
			if (m.getName().startsWith("create")) {
				createMethodTable.put(MethodUtils.getSignature(m), m);
			}
		}
	}

	public InterfaceInfo getInterfaceInfo(Class interfaze) {
		// A null interface yields null instead of a NullPointerException.
		return interfaze == null ? null : interfaceInfoTable.get(interfaze.getName());
	}

	public InterfaceInfo getInterfaceInfo(String interfaceName) {
		return interfaceInfoTable.get(interfaceName);
	}

	public Method getBeanMethodWithSignature(String signature) {
		return beanMethodTable.get(signature);
	}

	public Method getBeanMethodWithInterfaceMethod(Method interfaceMethod) {
		return interface2beanMethodTable.get(interfaceMethod);
	}

	public Method getCreateMethodWithSignature(String signature) {
		return createMethodTable.get(signature);
	}

	public Class getEjbHomeInterface() {
		return ejbHomeInterface;
	}

	public Class getEjbObjectInerface() {
		return ejbObjectClass;
	}

	public Class getEjbLocalObjectInterface() {
		return ejbLocalObjectClass;
	}

	/**
	 * Precondition: the bean has a remote EJB 2 view. Otherwise ejbObjectClass is null and this
	 * throws NullPointerException.
	 */
	public String getEJBObjectName() {
		return ejbObjectClass.getName();
	}

	/**
	 * Creates the object of a client view of a new or pooled bean.
	 */
	public abstract EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) throws Exception;

	/**
	 * Removes the bean behind a client view object.
	 */
	public abstract void removeObject(EJBIfObject object) throws Exception;

	public abstract void removeObjectWithHandle(Handle handle) throws Exception;

	/**
	 * Returns the remote EJB 2 home: the generated home object, or the client proxy of its handler.
	 */
	public EJBHome getEJBHome() {
		// ejbHome is set only with generated classes and ejbHomeProxy only with dynamic proxies.
		// Both are null before registerEJBHome and for a bean without a remote home.
		if (ejbHome != null)
			return ejbHome;
		return ejbHomeProxy;
	}

	public EJBLocalHome getEJBLocalHome() {
		if (ejbLocalHome != null)
			return ejbLocalHome;
		return ejbLocalHomeProxy;
	}

	public EJBMetaData getEJBMetaData() {
		// IIOP meta data is returned only when the bean is exported over IIOP, the current call is
		// IIOP, and the data was built, which needs a generated home.
		if (exportIIOP && isIIOP() && ejbMetaDataIiop != null)
			return ejbMetaDataIiop;
		return ejbMetaDataRmi;
	}

	public HomeHandle getHomeHandle() {
		if (exportIIOP && isIIOP() && homeHandleIiop != null)
			return homeHandleIiop;
		return homeHandleRmi;
	}

	/**
	 * Builds the meta data of the remote home once it is exported.
	 */
	protected void initializeMetaData(Class pkeyClass, boolean isSessionBean, boolean isStatelessSessionBean)
			throws ContainerException {
		// Without a remote home the meta data stays null.
		if (ejbHomeInterface == null)
			return;
		try {
			// Must run after registerEJBHome, since the stub comes from the home created there.
			EJBHome homeStub = getRemoteHomeStub();
			ejbMetaDataRmi = new RMIEJBMetaDataImpl(homeStub, ejbHomeInterface, ejbObjectClass, pkeyClass, exportName,
					EJBServerUtils.getJndiUrl() + ":" + JeusPort.JeusBase, isSessionBean, isStatelessSessionBean);
			if (exportIIOP && ejbHome != null) {
				ejbMetaDataIiop = new IIOPEJBMetaDataImpl(ejbHome.getIIOPStub(), exportName, ejbHomeInterface,
						ejbObjectClass, pkeyClass, isSessionBean, isStatelessSessionBean);
			}
		} catch (Exception ex) {
			throw new ContainerException(ex.getMessage(), ex);
		}
	}

	private EJBHome getRemoteHomeStub() throws Exception {
		if (ejbHome != null)
			return ejbHome.getRMIStub();
		return ejbHomeProxy;
	}

	/**
	 * Makes the EJB 2 homes of the bean and binds them under their export names, the remote one
	 * also under its global name.
	 */
	protected void registerEJBHome() throws ContainerException {
		// A bean with no EJB 2 home binds nothing here.
		if (ejbHomeInterface == null && ejbLocalHomeInterface == null)
			return;

		try {
			// No remote home is bound without a current domain or in the web profile; the local
			// home below is still bound.
			if (ejbHomeInterface != null && JeusEnvironment.currentDomain() != null
					&& !JeusEnvironment.currentDomain().isWebProfile()) {
				createRemoteInitialContext();
				createClusterInitialContext();
				try {
					Object bindObject = createRemoteHome();
					// In a cluster the home is bound under this server's link name, and
					// bindCluster points the shared name at it.
					String actualName = getActualJndiName(exportName);
					bindRemote(actualName, bindObject);
					if (isClustered()) {
						bindCluster(exportName, actualName);
					}
					// jndiNameInGlobal is non-null only for a SessionBeanInfo, which the cast
					// relies on.
					if (jndiNameInGlobal != null) {
						String globalName = ((SessionBeanInfo) beanInfo).getRemoteGlobalJndiName(ejbHomeInterface.getName());
						String actualGlobalName = getActualJndiName(globalName);
						bindRemote(actualGlobalName, bindObject);
						if (isClustered()) {
							bindCluster(globalName, actualGlobalName);
						}
					}
					beanInfo.setRemoteEjbHomeJndiName(exportName);
					// With DLR the live reference is not published in the cluster.
					if (isClustered() && !useDlr) {
						liveRefBind(true);
					}
					// Built after binding, from the same stub or proxy that clients get.
					homeHandleRmi = new RMIHomeHandleImpl(getRemoteHomeStub(), exportName);
					if (exportIIOP && ejbHome != null) {
						homeHandleIiop = new IIOPHomeHandleImpl(ejbHome.getIIOPStub(), ejbHomeInterface.getName(),
								exportName);
					}
				} finally {
					// Contexts are closed even on failure. Names bound before the failure stay
					// recorded, so undeploy still removes them.
					closeRemoteInitialContext();
					closeClusterInitialContext();
				}
			}

			if (ejbLocalHomeInterface != null) {
				createLocalInitialContext();
				try {
					Object localHome = createLocalHome();
					bindLocal(localExportName, localHome);
					if (jndiNameInGlobal != null) {
						bindLocal(((SessionBeanInfo) beanInfo).getLocalGlobalJndiName(ejbLocalHomeInterface.getName()),
								localHome);
					}
					beanInfo.setLocalEjbHomeJndiName(localExportName);
				} finally {
					closeLocalInitialContext();
				}
			}
		} catch (ContainerException ex) {
			// Rethrown as is, so it is not wrapped twice.
			throw ex;
		} catch (Exception ex) {
			throw new ContainerException(ex.getMessage(), ex);
		}
	}

	private Object createRemoteHome() throws Exception {
		String homeClassName = ejbHomeInterface.getName();
		// Proxy path: ejbHome stays null, so no IIOP handle or IIOP meta data is ever made.
		if (beanInfo.useDynamicProxyForEJB2()) {
			ejbHomeHandler = new EJBHomeHandler(this, ejbHomeInterface);
			if (useDlr) {
				RemoteEJBHomeClientHandler clientHandler = ejbHomeHandler.export();
				ejbHomeProxy = (EJBHome) clientHandler.getClientProxy();
				return getReference(homeClassName, ejbHomeProxy, clientHandler);
			}
			EJB2HomeClientProxyHandler clientProxy = ejbHomeHandler.exportForNewClustering();
			ejbHomeProxy = (EJBHome) clientProxy.getClientProxy();
			return getReferenceForNewClustering(homeClassName, ejbHomeProxy, clientProxy);
		}

		// The generated home gets its container before any export.
		ejbHome = (EJBHomeBase) loader.loadClass(beanInfo.getEJBHomeImplClassName()).newInstance();
		ejbHome._setContainer(this);
		if (exportIIOP) {
			// The IIOP home wraps the RMI home and is exported before being attached to it.
			Class iiopClass = loader.loadClass(beanInfo.getIIOPEJBHomeImplClassName());
			Constructor constructor = iiopClass.getConstructor(ejbHome.getClass());
			IIOPHome iiopHome = (IIOPHome) constructor.newInstance(ejbHome);
			iiopHome.export();
			ejbHome.setIIOPHomeImpl(iiopHome);
		}
		// With optimized local invocation the home object itself is bound, not its RMI stub.
		if (isLocalInvocationOptimized) {
			return getReference(homeClassName, ejbHome, null);
		}
		return getReference(homeClassName, ejbHome.getRMIStub(), null);
	}

	private Object createLocalHome() throws Exception {
		if (beanInfo.useDynamicProxyForEJB2()) {
			ejbLocalHomeHandler = new EJBHomeHandler(this, ejbLocalHomeInterface);
			// The local proxy gets a local call handler and is never exported remotely.
			EJB2HomeClientProxyHandler clientProxy = new EJB2HomeClientProxyHandler(getHomeId(), ejbLocalHomeInterface,
					null, true, true);
			clientProxy.setLocalCallHandler(ejbLocalHomeInterface, ejbLocalHomeHandler);
			ejbLocalHomeProxy = (EJBLocalHome) clientProxy.getClientProxy();
			return ejbLocalHomeProxy;
		}
		ejbLocalHome = (EJBLocalHomeBase) loader.loadClass(beanInfo.getEJBLocalHomeImplClassName()).newInstance();
		ejbLocalHome._setContainer(this);
		return ejbLocalHome;
	}

	/**
	 * The name an export is bound under: in a cluster, the link name of this server, which the
	 * cluster name points at.
	 */
	protected String getActualJndiName(String jndiName) {
		// Null names and all names outside a cluster are returned unchanged.
		if (jndiName == null || !isClustered())
			return jndiName;
		return DynamicLinkRef.makeClusterLinkName(jndiName);
	}

	private void bindRemote(String name, Object obj) throws NamingException {
		remoteCtx.bind(name, obj);
		// A name is recorded only after its bind succeeds, so undeploy unbinds only names that
		// were actually bound.
		boundRemoteObjects.add(name);
		// In a cluster the loader is registered under the cluster name in bindCluster, not under
		// the link name.
		if (!isClustered()) {
			EJBLoaderFinder.addLoader(name, loader);
		}
	}

	private void bindCluster(String name, String actualName) throws NamingException {
		// rebind replaces an existing link under the cluster name instead of failing.
		clusterCtx.rebind(name, new DynamicLinkRef("EJBLinkRef", actualName));
		boundClusterObjects.add(name);
		EJBLoaderFinder.addLoader(name, loader);
	}

	private void bindLocal(String name, Object obj) throws NamingException {
		localCtx.bind(name, obj);
		boundLocalObjects.add(name);
	}

	/**
	 * Publishes, in the cluster, where this server exports the bean (or its home), so that the
	 * clustered references of clients can reach this server too.
	 */
	protected void liveRefBind(boolean isHome) throws NamingException {
		LiveRef ref = isHome ? getHomeLiveRef() : getLiveRef();
		// Nothing is published without a live reference or an open cluster context; the context is
		// open only while clustered.
		if (ref == null || clusterCtx == null)
			return;
		String id = isHome ? getHomeId() : getEJBId();
		String clusterName = JeusEnvironment.currentServerContext().getClusterName();
		// One entry per server; for example, id "H1", cluster "c1" and server "s1" give
		// "__liveRef@H1#__cluster@c1/s1".
		String name = "__liveRef@" + id + "#__cluster@" + clusterName + "/" + JeusEnvironment.getCurrentServerName();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			ref.write(out, false);
			out.flush();
			clusterCtx.rebind(name, new LiveRefWrapper(bytes.toByteArray(), TMServer.getTMInfo()));
		} catch (java.io.IOException ex) {
			NamingException ne = new NamingException("Writing the reference of " + id + " failed.");
			ne.setRootCause(ex);
			throw ne;
		}
		// Publishing again under the same name does not add a duplicate record.
		if (!boundClusterObjects.contains(name))
			boundClusterObjects.add(name);
	}

	protected void createRemoteInitialContext() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("jeus.jndi.jns.forcedbindings", "true");
		if (isClustered()) {
			env.put("jeus.jndi.jns.replicatebindings", "true");
		}
		remoteCtx = new InitialContext(env);
	}

	protected void createLocalInitialContext() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("jeus.jndi.jns.forcedbindings", "true");
		env.put("jeus.jndi.jns.localbindings", "true");
		env.put("jeus.jndi.jns.localcontextbindings", "false");
		env.put("jeus.jndi.replicate.context", "true");
		if (JeusEnvironment.isEmbeddedContainer()) {
			env.put("jeus.jndi.jns.isstandalonecontianer", "true");
		}
		localCtx = new InitialContext(env);
	}

	/**
	 * Opens the context of cluster-wide links; only a clustered bean has one.
	 */
	protected void createClusterInitialContext() throws NamingException {
		// Outside a cluster clusterCtx stays null, and liveRefBind and unbindAll accept that.
		if (!isClustered())
			return;
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("jeus.jndi.jns.replicatebindings", "true");
		env.put("jeus.jndi.jns.forcedbindings", "true");
		env.put("jeus.jndi.jns.clusterbindings", "true");
		clusterCtx = new InitialContext(env);
	}

	protected void closeRemoteInitialContext() {
		remoteCtx = closeContext(remoteCtx);
	}

	protected void closeLocalInitialContext() {
		localCtx = closeContext(localCtx);
	}

	protected void closeClusterInitialContext() {
		clusterCtx = closeContext(clusterCtx);
	}

	/**
	 * Always returns null, so callers clear their field in the same assignment.
	 */
	private static Context closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException ex) {
				// the bindings are made already
			}
		}
		return null;
	}

	/**
	 * Unexports the EJB 2 homes and unbinds everything the container bound.
	 */
	protected void undeploy() {
		// Unexport failures are only logged at FINE; unbinding still goes ahead.
		try {
			if (ejbHomeHandler != null)
				ejbHomeHandler.unexport();
			if (ejbLocalHomeHandler != null)
				ejbLocalHomeHandler.unexport();
			if (ejbHome != null)
				ejbHome._unexport();
		} catch (Throwable ex) {
			logger.log(java.util.logging.Level.FINE, ex.getMessage(), ex);
		}

		// a context is opened only for names bound through it: without a naming server (the
		// embeddable container) the remote one can't be opened, and the local names still go
		try {
			// The lists are emptied by unbindAll, so a second undeploy opens no remote or cluster
			// context.
			if (!boundRemoteObjects.isEmpty()) {
				createRemoteInitialContext();
				unbindAll(remoteCtx, boundRemoteObjects, true);
				closeRemoteInitialContext();
			}
			if (!boundClusterObjects.isEmpty()) {
				createClusterInitialContext();
				unbindAll(clusterCtx, boundClusterObjects, true);
				closeClusterInitialContext();
			}
			// Opened even when nothing is bound locally; an empty list just stays empty.
			createLocalInitialContext();
			unbindAll(localCtx, boundLocalObjects, false);
			closeLocalInitialContext();
		} catch (NamingException ex) {
			logger.log(java.util.logging.Level.FINE, ex.getMessage(), ex);
		}

		// The base class is undeployed only after the names are gone.
		super.undeploy();
	}

	private static void unbindAll(Context ctx, List<String> names, boolean removeLoader) {
		// Without a context the names are dropped without unbinding.
		if (ctx == null) {
			names.clear();
			return;
		}
		for (String name : names) {
			try {
				ctx.unbind(name);
			} catch (NamingException ex) {
				// already gone
			}
			// The loader is removed even when the unbind failed.
			if (removeLoader) {
				EJBLoaderFinder.removeLoader(name);
			}
		}
		names.clear();
	}
}
