/*
 * Dynamic-proxy handler for an EJB object reference that routes each business call down one of
 * three paths. The first is a directly attached local handler, passing arguments by reference or
 * reloaded into the caller's class loader. The second is a callee registered in static per-JVM
 * maps, with arguments and result reloaded across class loaders. The third is a remote invocation
 * through the inherited invoker. On failure, each path first tries a stateless re-create through
 * the home handler. Then, when clustered and the exception qualifies, it drops the in-JVM entry
 * and goes remote. Exceptions leaving invoke are converted according to whether the interface
 * extends Remote.
 */
package jeus.ejb.client;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.NoSuchEJBException;

import jeus.ejb.baseimpl.EJBHomeHandler;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.client.rmi.RemoteInvokerClient;
import jeus.ejb.util.InvocationHandlerUtil;
import jeus.ejb.util.MethodUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;

public class RemoteEJBObjectClientHandler extends RemoteInvokerClient implements InvocationHandler, Serializable {
    private static final long serialVersionUID = 60;

    // JeusLogger
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
    private static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");

    /**
     * Callee entries for calls with a null or empty session id, keyed by ejbId alone;
     * putEJBInfoInSameJVM, removeEJBInfoInSameJVM and getCalleeEJBInfo all choose this map under
     * the same test.
     */
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVMForStateless = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
    /**
     * Callee entries for calls with a session id, split across several maps keyed by ejbId plus
     * session id. The slot is chosen from the key's hash by the same arithmetic in put, remove and
     * get, so those three must stay identical or lookups miss.
     */
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>[] calleeEJBInfosInSameJVMForStateful = new CopyOnWriteMapForLocalOptimization[CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE];

    static {
        // Every slot is filled before any lookup, since getCalleeEJBInfo indexes the array without
        // a null check.
        for (int i = 0; i < CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE; i++) {
            calleeEJBInfosInSameJVMForStateful[i] = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();

        }
    }

    private final String ejbId;
    /**
     * An empty string marks a call with no session: it selects the stateless map and is the only
     * case in which doLocalFailOver will re-create the bean.
     */
    private final String internalSessionId;
    private final String interfaceName;
    private final boolean isRemoteInterface;
    private final boolean callByReference;
    /**
     * Lazily computed cache for hashCode(), where 0 means not yet computed. It is transient, so it
     * is recomputed after deserialization.
     */
    private transient volatile int hashCode = 0;
    private transient ConcurrentHashMap<Method, String> signatureCache;
    /**
     * Transient, so a deserialized handler never takes the direct local path and falls back to the
     * map lookup or the remote call. It is also cleared when a clustered fail-over abandons the
     * local path.
     */
    private transient InvocationHandler localCallHandler;
    /**
     * Passed as the proxy argument to localCallHandler, not the real proxy object.
     */
    private transient Class interfaceClass;

    public RemoteEJBObjectClientHandler(String ejbId, String internalSessionId, Class interfaze, RemoteInvoker invoker, boolean callByReference) {
        super(invoker);
        this.ejbId = ejbId;
        this.internalSessionId = internalSessionId;
        this.interfaceName = interfaze.getName();
        // Decides the direction of exception conversion in invoke: Remote interfaces get
        // RemoteException, others get EJB runtime exceptions.
        this.isRemoteInterface = Remote.class.isAssignableFrom(interfaze);
        this.callByReference = callByReference;
    }

    /**
     * Must be called after construction to enable the direct local path; until then invoke uses
     * the map lookup or the remote call.
     */
    public void setLocalCallHandler(Class interfaze, InvocationHandler localCallHandler) {
        assert interfaze != null && localCallHandler != null;

        this.interfaceClass = interfaze;
        this.localCallHandler = localCallHandler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Proxies route only equals, hashCode and toString through here for Object. The first
        // letter separates them: 'e' for equals and 'h' for hashCode, and toString goes to the
        // default branch.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName().charAt(0)) {
                case 'e':
                    return isIdentical(proxy, args[0]);
                case 'h':
                    return hashCode();
                default:
                    // toString() and the other Object methods
                    return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
            }
        } else if (method.getDeclaringClass() == EJBObject.class) {
            // Among EJBObject methods only "isIdentical" has 'd' at index 3 (i-s-I-d), whereas
            // getEJBHome has 'E' and getHandle has 'H'. Every other EJBObject method therefore
            // falls through and is dispatched like a business method.
            switch (method.getName().charAt(3)) {
                case 'd': // isIdentical(EJBObject)
                    return isIdentical(proxy, args[0]);
                default:
                    break;
            }
        }

        // Captured before any call so that by-value arguments, results and exceptions can be
        // reloaded into the class loader the caller sees.
        ClassLoader classloaderOfCaller = Thread.currentThread().getContextClassLoader();
        try {
            Object[] newargs = null;
            CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = null;

            if (localCallHandler != null) { // I am Local EJBObject.
                if (callByReference) {
                    if (logger.isLoggable(JeusMessage_EJB12._9315_LEVEL)) {
                        logger.log(JeusMessage_EJB12._9315_LEVEL, JeusMessage_EJB12._9315, new Object[]{interfaceName, method.getName(), "call by reference", getClass().getName()});
                    }

                    // By reference: the caller's argument objects are handed over unchanged.
                    return executeLocalCall_Shared(localCallHandler, method, args);
                } else {
                    // call by value
                    if (logger.isLoggable(JeusMessage_EJB12._9315_LEVEL)) {
                        logger.log(JeusMessage_EJB12._9315_LEVEL, JeusMessage_EJB12._9315, new Object[]{interfaceName, method.getName(), "call by value", getClass().getName()});
                    }
                    // By value: each argument that ClassReloader accepts is copied through the
                    // caller's loader, so the callee cannot change the caller's objects. A null
                    // args array stays null.
                    if (args != null) {
                        newargs = new Object[args.length];
                        int i = 0;
                        for (Object arg:args) {
                            if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                                newargs[i++] = ClassReloader.reloadObject(classloaderOfCaller, arg);
                            } else {
                                newargs[i++] = arg;
                            }
                        }
                    }
                    return executeLocalCall_Shared(localCallHandler, method, newargs);
                }
            } else if (ejbId != null && (calleeEJBInfo = getCalleeEJBInfo(ejbId, internalSessionId)) != null) {
                // I am In Same JVM EJBObject

                RemoteInvokerHandler handler = calleeEJBInfo.getV();
                ClassLoader classLoaderOfCallee = calleeEJBInfo.getClassLoader();

                if (logger.isLoggable(JeusMessage_EJB12._9316_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9316_LEVEL, JeusMessage_EJB12._9316, new Object[]{interfaceName, method.getName(), classLoaderOfCallee, classloaderOfCaller, handler.getClass().getClassLoader(), getClass().getName()});
                }

                // Arguments are reloaded into the callee's class loader, so the callee receives
                // instances of its own versions of the classes.
                if (args != null) {
                    newargs = new Object[args.length];
                    int i = 0;
                    for (Object arg:args) {
                        if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                            try {
                                newargs[i++] = ClassReloader.reloadObject(classLoaderOfCallee, arg);
                            } catch (ClassNotFoundException e) {
                                // The callee's loader could not resolve an argument class. When
                                // clustered, the stale entry is dropped and the original arguments
                                // go remote; otherwise the ClassNotFoundException propagates.
                                if (clustered) {
                                    removeEJBInfoInSameJVM(ejbId, internalSessionId);
                                    return executeRemoteCall(method, args);
                                } else {
                                    throw e;
                                }
                            }
                        } else {
                            newargs[i++] = arg;
                        }
                    }
                }

                Object result = executeLocalCall_Isolated(handler, method, newargs);

                // reload the result into the caller's class loader
                if (result != null && ClassReloader.checkObjectSerialization(interfaceName, result)) {
                    result = ClassReloader.reloadObject(classloaderOfCaller, result);
                }

                return result;
            }

            // I am Remote EJBObject.
            return executeRemoteCall(method, args);
        } catch (Exception e) {
            Exception ex = e;
            // The exception is reloaded only while an in-JVM entry still exists. After a fail-over
            // has removed the entry, it is passed on as thrown.
            if (ejbId != null && getCalleeEJBInfo(ejbId, internalSessionId) != null) {
                ex = (Exception) ClassReloader.reloadObject(classloaderOfCaller, ex);
            }

            // A ServerException wrapping a RemoteException is unwrapped, so the checks below
            // classify the nested exception.
            if (ex instanceof ServerException) {
                ServerException e1 = (ServerException) ex;
                if ((e1.detail != null) && (e1.detail instanceof RemoteException)) {
                    ex = (RemoteException) e1.detail;
                }
            }

            // convert the exception to the kind the interface declares
            if (ex instanceof NoSuchObjectException) {
                // This check must precede the RemoteException check, because NoSuchObjectException
                // is a RemoteException and would otherwise become a plain EJBException.
                if (!isRemoteInterface) {
                    throw new NoSuchEJBException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            }

            if (ex instanceof RemoteException) {
                if (!isRemoteInterface) {
                    throw new EJBException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            }

            // For a Remote interface, an EJBException is wrapped in RemoteException; any other
            // exception is rethrown unchanged.
            if (ex instanceof EJBException) {
                if (isRemoteInterface) {
                    throw new RemoteException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
        }
    }

    /**
     * Runs the directly attached handler; with no handler it goes straight to the remote call. On
     * failure it tries the local re-create first, then a clustered fall-back to the remote call.
     */
    private Object executeLocalCall_Shared(InvocationHandler handler, Method method, Object[] args) throws Throwable {
        try {
            if (handler == null) {
                return executeRemoteCall(method, args);
            }

            return handler.invoke(interfaceClass, method, args);
        } catch (Throwable ex) {
            // try local failover first
            Object result = doLocalFailOver(ex, method, args);
            // A null result from doLocalFailOver counts as no fail-over, whatever the re-executed
            // method returned.
            if (result != null) {
                return result;
            }

            // if exception can be a symptom of server crashed, reconnect and re-execute
            if (clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex)) {
                // Clearing the handler makes every later call on this instance skip the direct
                // path. Removing the map entry keeps them from taking the same-JVM path as well.
                this.localCallHandler = null;
                removeEJBInfoInSameJVM(this.ejbId, this.internalSessionId);
                return executeRemoteCall(method, args);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Re-creates a bean through its home handler and repeats the call, but only when redeployment
     * support is present, StubRedeploymentSupport recognises the exception and the session id is
     * empty. Any failure during the attempt is logged and yields null, so callers then try their
     * own fall-back.
     */
    private Object doLocalFailOver(Throwable ex, Method method, Object[] args) {
        // for stateful session bean, fail over is not allowed.
        if (getRedeploymentSupport() != null && StubRedeploymentSupport.isFailoverException(ex)
                && internalSessionId.equals("")) {
            try {
                // Home handlers are looked up under the bean id with "_home" appended; no
                // registered home means no fail-over.
                EJBHomeHandler homeHandler = (EJBHomeHandler) RemoteEJBHomeClientHandler.getRemoteEJBHomeClientHandler(ejbId + "_home");
                if (homeHandler == null) {
                    return null;
                }

                homeHandler.invoke(interfaceName, "create", null);

                // The map is read again after create, so the repeated call goes to whatever
                // stateless entry is registered at that point.
                CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = getCalleeEJBInfo(ejbId, "");
                RemoteInvokerHandler newInvoker = calleeEJBInfo.getV();

                return newInvoker.invoke(interfaceName, getSignature(method), args);

            } catch (Exception failoverException) {
                if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL)) {
                    logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Calls a callee in another class loader by interface name and signature string rather than by
     * Method object. Fail-over follows the same order as executeLocalCall_Shared.
     */
    private Object executeLocalCall_Isolated(RemoteInvokerHandler handler, Method method, Object[] args) throws Throwable {
        try {
            return handler.invoke(interfaceName, getSignature(method), args);
        } catch (Exception ex) {
            // try local failover first
            Object result = doLocalFailOver(ex, method, args);
            if (result != null) { // Fail Over Results
                return result;
            }

            // localCallHandler needs no clearing here, because this path only runs when it is
            // already null.
            if (clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex)) { // exception can be an effect of server crashed.
                removeEJBInfoInSameJVM(this.ejbId, this.internalSessionId);
                return executeRemoteCall(method, args);
            } else { // rethrow the exception.
                throw ex;
            }
        }
    }

    /**
     * Packs interface name, signature and arguments into a RemoteInvocationImpl marked as a bean
     * invocation and sends it through the inherited invoker. On failure it tries the local
     * re-create, then the inherited remote fail-over; if both give null, the original exception is
     * thrown.
     */
    private Object executeRemoteCall(Method method, Object[] args) throws Throwable {
        String signature = getSignature(method);
        Object obj;

        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setInterface(interfaceName);
        invocation.setSignature(signature);
        invocation.setArgs(args);

        try {
            invocation.setBeanInvocation(true);
            obj = super.invoke(invocation);
        } catch (Throwable remoteEx) {

            Object localFailoverResult = doLocalFailOver(remoteEx, method, args);
            if (localFailoverResult != null) {  // Fail Over Results
                return localFailoverResult;
            }

            if (logger.isLoggable(JeusMessage_EJB13._10126_LEVEL)) {
                logger.log(JeusMessage_EJB13._10126_LEVEL, JeusMessage_EJB13._10126, getClass(), invocation.getSignature());
            }

            obj = doRemoteFailover(remoteEx, invocation);
            if (obj == null) {
                throw remoteEx;
            }
        }

        if (logger.isLoggable(JeusMessage_EJB12._9317_LEVEL)) {
            logger.log(JeusMessage_EJB12._9317_LEVEL, JeusMessage_EJB12._9317, new Object[]{interfaceName, method.getName()});
        }

        return obj;
    }

    /**
     * Signatures are cached per Method in a transient map created on first use, so a deserialized
     * handler rebuilds the cache.
     */
    private String getSignature(Method method) {
        if (signatureCache == null)
            signatureCache = new ConcurrentHashMap<Method, String>();

        String sig = signatureCache.get(method);
        if (sig == null) {
            sig = MethodUtils.getSignature(method);
            signatureCache.put(method, sig);
        }

        return sig;
    }

    /**
     * Registers a same-JVM callee with its class loader. A non-empty session id selects a stateful
     * slot from the hash of ejbId plus session id, with a negative remainder shifted into range.
     * For a split size of 8, a hash of -13 gives -13 % 8 = -5, corrected to 3.
     */
    public static void putEJBInfoInSameJVM(String ejbId, String sessionId, RemoteInvokerHandler businessObjectHandler,
                                           ClassLoader loader, String applicationId, String applicationIndex) {
        if (sessionId != null && sessionId.length() != 0) {
            String ejbIdPlusInternalSessionId = ejbId + sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            if (index < 0) {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }
            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
            if (ejbInfo != null) {
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();
                // An existing entry with both a different handler and a different loader is only
                // logged. The put below replaces it anyway.
                if (oldHandler != null && (oldHandler != businessObjectHandler) && oldClassLoader != null && (oldClassLoader != loader)) {
                    if (conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)) {
                        conLogger.log(JeusMessage_EJB12._9351_LEVEL, "[{0}] A leak was detected for the static map of {1} that was used for a local call option. ( ejbId = {2} )", new Object[]{RemoteEJBHomeClientHandler.class.getName(), "business object handlers and class loaders", ejbIdPlusInternalSessionId });
                    }
                }
            }

            calleeEJBInfosInSameJVMForStateful[index].put(ejbIdPlusInternalSessionId, new CalleeEJBInfo<RemoteInvokerHandler>(businessObjectHandler, loader), applicationId, applicationIndex);
        } else {
            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVMForStateless.get(ejbId);
            if (ejbInfo != null) {
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();
                if (oldHandler != null && (oldHandler != businessObjectHandler) && oldClassLoader != null && (oldClassLoader != loader)) {
                    if (conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)) {
                        conLogger.log(JeusMessage_EJB12._9351_LEVEL, "[{0}] A leak was detected for the static map of {1} that was used for a local call option. ( ejbId = {2} )", new Object[]{RemoteEJBHomeClientHandler.class.getName(), "business object handlers and class loaders", ejbId });
                    }
                }
            }

            calleeEJBInfosInSameJVMForStateless.put(ejbId, new CalleeEJBInfo<RemoteInvokerHandler>(businessObjectHandler, loader), applicationId, applicationIndex);
        }
    }

    /**
     * Mirrors the key and slot arithmetic of putEJBInfoInSameJVM, so it removes exactly the entry
     * that call stored.
     */
    public static void removeEJBInfoInSameJVM(String ejbId, String sessionId) {
        if (sessionId != null && sessionId.length() != 0) {
            String ejbIdPlusInternalSessionId = ejbId + sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            if (index < 0) {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }
            calleeEJBInfosInSameJVMForStateful[index].remove(ejbIdPlusInternalSessionId);
        } else
            calleeEJBInfosInSameJVMForStateless.remove(ejbId);
    }

    /**
     * Same key and slot choice as put and remove. A null result sends invoke to the remote path.
     */
    private CalleeEJBInfo<RemoteInvokerHandler> getCalleeEJBInfo(String ejbId, String sessionId) {
        if (sessionId != null && sessionId.length() != 0) {
            String ejbIdPlusInternalSessionId = ejbId + sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() % CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;

            if (index < 0) {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }
            return calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
        } else {
            return calleeEJBInfosInSameJVMForStateless.get(ejbId);
        }
    }

    /**
     * Reference Comparison
     *
     * @param proxy A EJBObject.
     * @param arg   Another EJBObject to compare the first one by reference.
     * @return a boolean value representing result of comparison
     */
    private boolean isIdentical(Object proxy, Object arg) {
        // The same proxy is identical to itself without examining handlers.
        if (proxy == arg) {
            return true;
        }

        // Only another proxy backed by this handler type can be identical; null and plain objects
        // are not.
        if (arg == null || !Proxy.isProxyClass(arg.getClass())) {
            return false;
        }
        Object other = Proxy.getInvocationHandler(arg);
        if (!(other instanceof RemoteEJBObjectClientHandler)) {
            return false;
        }

        // Identity rests on bean id, session id and interface name. The invoker, local handler and
        // call-by-reference flag are not compared.
        RemoteEJBObjectClientHandler that = (RemoteEJBObjectClientHandler) other;

        // if ejbId or internalSessionId is not same, these proxies are not pointing the same ejb.
        if (!ejbId.equals(that.ejbId) || !internalSessionId.equals(that.internalSessionId)) {
            return false;
        }

        if (!interfaceName.equals(that.interfaceName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the bean id and session id as ejbId.hashCode() * 29 +
        // internalSessionId.hashCode(). The interface name is left out, so handlers that
        // isIdentical treats as equal always share a hash.
        if (hashCode == 0) {
            int result = ejbId.hashCode();
            result = ((result * 29) + internalSessionId.hashCode());
            this.hashCode = result;
        }
        return hashCode;
    }
}
