package jeus.ejb.baseimpl;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.NoSuchObjectLocalException;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatefulSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StatelessSessionStubRedeploymentSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.RemoteEJBObjectClientHandler;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.jeus8.EJB2ObjectClientProxyHandler;
import jeus.ejb.client.jeus8.EJBClientProxyHandler;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.generator.GeneratedInterfaceProvider;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.util.MethodUtils;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB1;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.server.JeusEnvironment;

/**
 * <code>EJBObjectHandler</code> is the invocation handler for all EJBObjects.
 * Each bean instance owns one instance of EJBObjectHandler, EJBObjectHandler 
 * owns one RemoteInvokerServer. For one bean instance,there can be one 
 * EJBHome client instance and several EJBObject client instances, the EJBObject
 * client instance(EJBObject) can support both remote business method invoke and
 * local business method invoke.
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EJBObjectHandler implements EJBSessionIfObject, RemoteInvokerHandler, InvocationHandler {
	/**
	 * The logger for logging.
	 */
	public static String classname = EJBObjectHandler.class.getName();
	protected static JeusLogger logger = JeusLogger.getLogger(classname);

	/*
	 * each ejb object handler(EJBObject) has local and remote proxy.
	 */
	private ConcurrentMap<Class, Object> localProxyCache = new ConcurrentHashMap<Class, Object>(3);
	// Keyed by the requested interface class; cleared on deactivation so a reactivated handler
	// builds fresh proxies for its new session.
	private ConcurrentMap<Class, Object> remoteProxyCache = new ConcurrentHashMap<Class, Object>(3);

	/**
	 * the remote invoker for server side handler.
	 */
	protected RemoteInvokerServer remoteInvoker;

	/**
	 * the type of IfObject(EJBObject or EJBLocalObject).
	 */
	private EJBIfObjectType type;

	/**
	 * The id of the EJB container, identical for each EJBObject instances in
	 * the same container.
	 */
	protected String ejbId;

	/**
	 * the container for the bean.
	 */
	protected SessionContainer container;

	/**
	 * The ejb object can be neither EJBObject nor EJBLocalObject client
	 * reference.The flag used to validate the accessibility of ejb object when
	 * ejb object method invoked.
	 */
	protected boolean active;

	/**
	 * For a stateful session bean, sessionID is the id of the session bean
	 * instance. created for each new bean instance, and only destroyed at bean
	 * removal.
	 */
	protected String sessionID;

	/**
	 * The sessionID without anything from its first '.' on; same as sessionID
	 * when it contains no '.'.
	 */
	protected String internalSessionId;

	public void _setIfObjectType(EJBIfObjectType type) {
		this.type = type;
	}

	public EJBIfObjectType _getIfObjectType() {
		return type;
	}

	// Rebinds this handler to a container and session; ejbId and the internal session id are
	// recomputed from the new values, so callers must pass non-null arguments.
	public synchronized void _activate(SessionContainer container, String sessionID) {
		assert container != null && sessionID != null;

		this.container = container;
		this.active = true;
		this.ejbId = container.getEJBId();
		_setSessionID(sessionID);

		return;
	}

	// Unexport runs before the caches are cleared because it removes same-JVM entries keyed by the
	// current ejbId and internalSessionId, which are still valid here.
	public synchronized void _deactivate() {
		unexport();

		active = false;
		remoteProxyCache.clear();
		localProxyCache.clear();
	}

	// Inside a non-embedded server the key is domain id, server name and ejbId concatenated, e.g.
	// 3 + "s1" + "E" gives "3s1E"; elsewhere it is ejbId alone. Register and remove must use the
	// same key.
	private String getEJBIDForClientHandler() {

		int domainId = 0;
		String serverName = "";

		if (JeusEnvironment.isRunningInServer() && !JeusEnvironment.isEmbeddedContainer()) {
			/* in server side */
			domainId = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainId();
			serverName = JeusEnvironment.getCurrentServerName();

			return (domainId + serverName + this.ejbId);
		}

		return this.ejbId;
	}

	// Creates the invoker lazily and exports it at most once; repeat calls while it is exported do
	// nothing.
	private synchronized void export() throws RemoteException {

		if ((remoteInvoker) == null) {
			remoteInvoker = new RemoteInvokerServer(this, container);
		}

		if (!remoteInvoker.isExported()) {
			remoteInvoker.export();
			if (logger.isLoggable(JeusMessage_EJB12._9002_LEVEL)) {
				logger.log(JeusMessage_EJB12._9002_LEVEL, JeusMessage_EJB12._9002, this.toString());
			}
		}
	}

	// The invoker is kept after unexport, so a later export reuses the same object.
	private synchronized void unexport() {
		/*
		 * Unexport
		 */
		if (remoteInvoker != null) {
			remoteInvoker.unexport(true);
			if (logger.isLoggable(JeusMessage_EJB12._9003_LEVEL)) {
				logger.log(JeusMessage_EJB12._9003_LEVEL, JeusMessage_EJB12._9003, this.toString());
			}
		}
		/* Remove cached info (IOR etc.) */
		RemoteEJBObjectClientHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId);
		EJBClientProxyHandler.removeEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId);
	}

	public String _getSessionID() {
		return sessionID;
	}

	public String getInternalSessionId() {
		return internalSessionId;
	}

	// Everything from the first '.' is dropped, e.g. "abc.1.2" gives "abc"; null or empty ids are
	// copied as is.
	public void _setSessionID(String sessionID) {
		this.sessionID = sessionID;
		internalSessionId = sessionID;

		if (sessionID != null && sessionID.length() > 0) {
			if (sessionID.indexOf('.') >= 0) {
				internalSessionId = sessionID.substring(0, sessionID.indexOf('.'));
			}
		}
	}

	public SessionContainer _getContainer() {
		return container;
	}

	public void _setContainer(SessionContainer container) {
		this.container = container;
	}

	/**
	 * Returns the cached remote or local EJBObject client proxy for this
	 * handler, creating and caching it on first use.
	 */
	public Object getClientProxy(boolean remote)
			throws IllegalArgumentException, IOException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		// The container's remote or local EJBObject interface picks which cache and handler kind
		// is used; a missing interface is rejected before any proxy work.
		Class ejbObjectInterface;
		if (remote) {
			ejbObjectInterface = container.getEjbObjectInerface();
		} else {
			ejbObjectInterface = container.getEjbLocalObjectInterface();
		}

		if (ejbObjectInterface == null) {
			throw new IllegalArgumentException("Null parameter");
		}

		InterfaceInfo ejbObjctInterfaceInfo = container.getInterfaceInfo(ejbObjectInterface);
		if (ejbObjctInterfaceInfo == null) {
			throw new IllegalArgumentException(ejbObjectInterface.getName() + " is not a valid business interface.");
		}

		Object proxy = null;
		if (!remote) {
			// Two threads may both miss and each build a proxy; putIfAbsent keeps the first, but
			// this method still returns the one it built.
			proxy = localProxyCache.get(ejbObjectInterface);
			if (proxy == null) {
				// Without DLR the EJB2 client proxy handler is used; with DLR a
				// LocalEJBObjectClientHandler is wrapped instead.
				if (!container.useDlr()) {
					proxy = getClientProxyInternal(proxy, ejbObjectInterface, ejbObjctInterfaceInfo, true);
				} else {
					LocalEJBObjectClientHandler localHandler = new LocalEJBObjectClientHandler(
									ejbId, internalSessionId, ejbObjectInterface, this);
					proxy = ejbObjctInterfaceInfo.newProxyInstance(localHandler);
				}

				localProxyCache.putIfAbsent(ejbObjectInterface, proxy);
			}
		} else {
			RemoteEJBObjectClientHandler handler = null;
			// A cached remote proxy is reused as long as the handler stays active; deactivation
			// empties this cache.
			proxy = remoteProxyCache.get(ejbObjectInterface);
			if (!container.useDlr()) {
				if (proxy == null) {
					proxy = getClientProxyInternal(proxy, ejbObjectInterface, ejbObjctInterfaceInfo, false);
					remoteProxyCache.putIfAbsent(ejbObjectInterface, proxy);
				}
			} else {

				if (proxy == null) {
					// Export must run first because the handler is built around the invoker's
					// stub.
					export();
					handler = new RemoteEJBObjectClientHandler(
									getEJBIDForClientHandler(), internalSessionId, ejbObjectInterface,
									remoteInvoker.getStub(), container.getBeanInfo().isCallByReference());

					proxy = ejbObjctInterfaceInfo.newProxyInstance(handler);

					if (container.isClustered()) {

						StubClusterSupport clusterSupport;
						// Stateful beans pass the session id to cluster support so failover can
						// locate the session; stateless beans do not need one.
						if (container.isStateful()) {
							clusterSupport = new StatefulSessionStubClusterSupport(handler, null, sessionID);
						} else {
							clusterSupport = new StatelessSessionStubClusterSupport(handler);
						}

						handler.setStubClusterSupport(clusterSupport, container.getBeanInfo().getRemoteIdempotentMethods());
					}

					if (container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation()
							.isGracefulRedeploymentSupported()) {
						String exportName = container.getExportName();
						// The remote home JNDI name is the fallback when no export name is set.
						if (exportName == null) {
							exportName = container.getRemoteHomeJndiName();
						}

						// Only stateless beans get redeployment support and a version on this
						// path.
						if (!container.isStateful()) {
							handler.setStubRedeploymentSupport(new StatelessSessionStubRedeploymentSupport(
											handler, exportName, null,
										JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
											container.getModuleDeployer().getApplicationIndex()));
							handler.setVersion(container.getModuleDeployer().getApplicationIndex());
						}
					}

					if (container.isLocalInvocationOptimized()) {
						handler.setLocalCallHandler(ejbObjectInterface, this);
						// Registration uses the same key that unexport later removes, so calls in
						// the same JVM can reach this handler directly.
						RemoteEJBObjectClientHandler.putEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId,
								this, container.getClassLoader(), container.getBeanInfo().getModuleInfo()
										.getEjbModuleDeployer().getApplicationID(), container.getBeanInfo().getModuleInfo()
										.getEjbModuleDeployer().getApplicationIndex());
					}

					remoteProxyCache.putIfAbsent(ejbObjectInterface, proxy);
				} else {
					// On a cache hit for a clustered stateful bean, the handler is given the
					// current session id, since the proxy may predate a reactivation.
					handler = (RemoteEJBObjectClientHandler) Proxy.getInvocationHandler(proxy);

					if (container.isClustered() && container.isStateful()) {
						handler.setSessionID(sessionID);
					}
				}
			}
		}

		return proxy;
	}

	// The proxy argument is overwritten and never read; the result is also stored in the matching
	// cache here.
	private Object getClientProxyInternal(Object proxy, Class interfaceClass, InterfaceInfo bizIntf,
			boolean isLocal) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (isLocal) {
			EJB2ObjectClientProxyHandler clientProxy = new EJB2ObjectClientProxyHandler(ejbId,
					internalSessionId, interfaceClass, null, container.getBeanInfo().isCallByReference(),
					isLocal, remoteInvoker);

			proxy = bizIntf.newProxyInstance(clientProxy);
			// For a generated no-interface view the proxy is wrapped in an instance of the
			// container's client class, and that wrapper is what gets cached and returned.
			if (bizIntf.isGenIntf()) {
				Class subClass = container.getNoInterfaceClientObject();
				GeneratedInterfaceProvider provider = (GeneratedInterfaceProvider) subClass.newInstance();
				provider.setGeneratedIntfProxy((java.lang.reflect.Proxy) proxy);
				proxy = provider;
			}

			clientProxy.setLocalCallHandler(interfaceClass, this);

			localProxyCache.putIfAbsent(interfaceClass, proxy);
		} else {
			// The stub from export is embedded in the client proxy, so export must come before
			// construction.
			export();

			EJB2ObjectClientProxyHandler clientProxy = new EJB2ObjectClientProxyHandler(
					getEJBIDForClientHandler(), internalSessionId, interfaceClass, remoteInvoker.getStub(),
					container.getBeanInfo().isCallByReference(), isLocal, remoteInvoker);

			proxy = bizIntf.newProxyInstance(clientProxy);

			if (container.isClustered()) {
				clientProxy.setCluster(container.getBeanInfo().getRemoteIdempotentMethods());
			}

			if (container.isLocalInvocationOptimized()) {
				clientProxy.setLocalCallHandler(interfaceClass, this);
				clientProxy.putEJBInfoInSameJVM(getEJBIDForClientHandler(), internalSessionId, this,
						container.getClassLoader(), container.getBeanInfo().getModuleInfo().getEjbModuleDeployer()
								.getApplicationID(), container.getBeanInfo().getModuleInfo().getEjbModuleDeployer()
								.getApplicationIndex());
			}

			if (container.getBeanInfo().getModuleInfo().getEjbModuleDeployer().getGracefulRedeploymentInformation()
					.isGracefulRedeploymentSupported()) {
				String exportName = container.getExportName();
				if (exportName == null) {
					// Falls back to the remote business object JNDI name, unlike the DLR path,
					// which uses the remote home name.
					exportName = container.getRemoteBusinessObjectJndiName();
				}
				StubRedeploymentSupport redeploymentSupport;
				if (container.isStateful()) {
					redeploymentSupport = new StatefulSessionStubRedeploymentSupport(clientProxy, exportName,
							JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
							container.getModuleDeployer().getApplicationIndex());
				} else {
					redeploymentSupport = new StatelessSessionStubRedeploymentSupport(clientProxy, exportName, null,
							JeusEnvironment.currentServerContext().getLocalServerHostInfo().composeServerAddress(),
							container.getModuleDeployer().getApplicationIndex());
				}

				clientProxy.setStubRedeploymentSupport(redeploymentSupport);
				clientProxy.setVersion(container.getModuleDeployer().getApplicationIndex());
			}

			remoteProxyCache.putIfAbsent(interfaceClass, proxy);
		}
		return proxy;
	}

	/**
	 * This method is invoked from external, maybe local or remote. And
	 * interfaze must be remote interface, not local interface. If interfaze
	 * found, return the result of the invoked method; if not found, throw an
	 * EJBException.
	 * 
	 * @param interfaze
	 *            it must be remote interface
	 */
	public Object invoke(String interfaze, String signature, Object[] args) throws Exception {
		// A string-addressed entry used for remote calls; unknown interface names fail with
		// EJBException before any dispatch.
		InterfaceInfo bizIntf = container.getInterfaceInfo(interfaze);
		if (bizIntf == null) {
			throw new EJBException(interfaze + " is not a valid business interface.");
		}
		// Calls from clients through Remote interfaces, or local EJB3 one
		// interceptor invokes this.
		InvocationType invocationType = null;
		Object instance = null;
		Method method = null;
		Object[] parameters = null;
		Object caller = this;
		MethodInterfaceType methodIntfType = MethodInterfaceType.Remote;
		Class invokedInterface = null;
		boolean isRemoveMethod = false;
		String methodName = MethodUtils.getMethodName(signature);
		Vector params = MethodUtils.getParameters(signature);

		// EJBObject methods are matched by name with no parameters; a business method with the
		// same name but with parameters falls through to business dispatch.
		if (methodName.equals("getEJBHome") && params.size() == 0) {
			invocationType = InvocationType.EJBOBJECT_METHOD;
			instance = container;
			method = container.getEjbObjectInerface().getMethod("getEJBHome");
			parameters = null;
			invokedInterface = container.getEjbObjectInerface();
		} else if (methodName.equals("getPrimaryKey") && params.size() == 0) {
			// Session beans have no primary key, so the call always fails.
			throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
		} else if (methodName.equals("remove") && params.size() == 0) {
			invocationType = InvocationType.EJBOBJECT_METHOD;
			instance = container;
			method = container.getEjbObjectInerface().getMethod("remove");
			/* in sesison case the "this" is unused */
			parameters = new Object[] { this };
			invokedInterface = container.getEjbObjectInerface();

			isRemoveMethod = true;
		} else if (methodName.equals("getHandle") && params.size() == 0) {
			invocationType = InvocationType.EJBOBJECT_METHOD;
			instance = this;
			method = container.getEjbObjectInerface().getMethod("getHandle");
			parameters = null;
			invokedInterface = container.getEjbObjectInerface();
		} else {
			invocationType = InvocationType.BUSINESS_METHOD;
			instance = null;
			method = container.getBeanMethodWithSignature(signature);
			parameters = args;
			invokedInterface = bizIntf.getInterfaze();
		}

		// Not expected to fail
		assert invocationType != null;
		assert method != null;
		assert methodIntfType != null;
		assert invokedInterface != null;

		InvocationRequest request = InvocationRequest.create(invocationType, instance, method, parameters);
		request.setCaller(caller);
		request.setMethodInterfaceType(methodIntfType);
		request.setInvokedInterface(invokedInterface);

		/* Whether removed or not. */
		request.setRemoveMethod(isRemoveMethod);

		/* Check liveness of EJBObject */
		if (!active) {
			if (EJBObjectHandler.logger.isLoggable(JeusMessage_EJB7._4537_LEVEL)) {
				EJBObjectHandler.logger.log(JeusMessage_EJB7._4537_LEVEL, JeusMessage_EJB7._4537, container.getModuleId(), container.getBeanName(), sessionID);
			}
			request.setDeactive();
		}

		return container.invoke(request);
	}

	/**
	 * This method is invoked only from local. The proxy argument is the
	 * invoked interface class. If the interface is found, return the result
	 * of the invoked method; if not found, throw an EJBException.
	 * 
	 * @param proxy
	 *            the invoked interface class
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		// Here proxy carries the interface Class, not a proxy instance; any other value fails the
		// cast.
		assert proxy instanceof Class;
		Class interfaze = (Class) proxy;

		InterfaceInfo interfaceInfo = container.getInterfaceInfo(interfaze);
		if (interfaceInfo == null) {
			throw new EJBException(interfaze.getName() + " is not a valid business interface.");
		}

		// Calls by local no Interface, or interceptor invokes it locally or
		// remotely.
		InvocationType invocationType = null;
		Object instance = null;		
		Object[] parameters = null;
		Object caller = null;
		MethodInterfaceType methodIntfType = null;
		Class invokedInterface = null;
		boolean isRemoveMethod = false;
		Class declaringClass = method.getDeclaringClass();
		// Only the methods declared on EJBObject or EJBLocalObject take this branch; all others
		// are business methods.
		if ((declaringClass == EJBObject.class) || (declaringClass == EJBLocalObject.class)) {
			/*
			 * Dispatch on charAt(3) of the method name:
			 * 'H' (getHandle): invoked on this handler if remote.
			 * 'E' (getEJBHome/getEJBLocalHome): invoked on the container if remote,
			 *     the local home is returned directly if local.
			 * 'P' (getPrimaryKey): throws RemoteException if remote, EJBException if local.
			 * 'o' (remove): invoked on the container as a remove method.
			 */
			switch (method.getName().charAt(3)) {
			case 'H':
				if (interfaceInfo.remote) {
					invocationType = InvocationType.EJBOBJECT_METHOD;
					instance = this;
					parameters = null;
					caller = this;
					methodIntfType = MethodInterfaceType.Remote;
					invokedInterface = container.getEjbObjectInerface();
				}
				break;
			case 'E':
				if (interfaceInfo.remote) {
					invocationType = InvocationType.EJBOBJECT_METHOD;
					instance = container;
					parameters = null;
					caller = this;
					methodIntfType = MethodInterfaceType.Remote;
					invokedInterface = container.getEjbObjectInerface();
				} else {
					// A local home lookup skips the container and checks liveness itself.
					if (!active) {
						throw new NoSuchObjectLocalException();
					}
					return container.getEJBLocalHome();
				}
				break;
			case 'P':
				if (interfaceInfo.remote) {
					throw new RemoteException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1906));
				} else {
					throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB1._1907));
				}
			case 'o':
				invocationType = InvocationType.EJBOBJECT_METHOD;
				instance = container;
				parameters = new Object[] { this };
				caller = this;
				methodIntfType = interfaceInfo.remote ? MethodInterfaceType.Remote : MethodInterfaceType.Local;				
				invokedInterface = interfaceInfo.remote ? container.getEjbObjectInerface() : container.getEjbLocalObjectInterface();
				isRemoveMethod = true;
				break;
			};
		} else {
			/* Execute Business Method */
			invocationType = InvocationType.BUSINESS_METHOD;
			instance = null;
			// The interface method is swapped for the bean class method before the request is
			// built.
			method = container.getBeanMethodWithInterfaceMethod(method);
			parameters = args;
			caller = this;
			methodIntfType = interfaceInfo.remote ? MethodInterfaceType.Remote : MethodInterfaceType.Local;
			invokedInterface = interfaceInfo.getInterfaze();
		}

		// Not expected to fail
		assert invocationType != null;
		assert method != null;
		assert methodIntfType != null;
		assert invokedInterface != null;

		InvocationRequest request = InvocationRequest.create(invocationType, instance, method, parameters);
		request.setCaller(caller);
		request.setMethodInterfaceType(methodIntfType);
		request.setInvokedInterface(invokedInterface);

		/* Whether removed or not */
		request.setRemoveMethod(isRemoveMethod);

		// check liveness of EJBLocalObject
		if (!active) {
			if (logger.isLoggable(JeusMessage_EJB7._4538_LEVEL)) {
				logger.log(JeusMessage_EJB7._4538_LEVEL, JeusMessage_EJB7._4538, container.getModuleId(), container.getBeanName(), sessionID);
			}
			request.setDeactive();
		}

		/* Execute Method */
		return container.invoke(request);
	}
}
