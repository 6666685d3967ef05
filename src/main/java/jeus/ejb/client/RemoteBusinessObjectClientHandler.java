/*
 * Serves as the dynamic-proxy invocation handler behind a remote business interface, and chooses
 * one of three paths for each call. It can use a local handler installed through
 * setLocalCallHandler, a handler for the target EJB found in this JVM's static registry, or a
 * remote call through the inherited invoker. Arguments, results and exceptions that cross class
 * loaders are reloaded through ClassReloader so that by-value semantics hold. When a local path
 * fails, local failover is tried first; then, if clustered and the exception qualifies, the
 * same-JVM entry is dropped and the call goes remote. Remote failures try local failover and then
 * remote failover. Exceptions are unwrapped and turned into EJB exceptions when the interface does
 * not extend Remote.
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
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBException;
import javax.ejb.NoSuchEJBException;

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

public class RemoteBusinessObjectClientHandler extends RemoteInvokerClient
        implements InvocationHandler, Serializable
{
    private static final long serialVersionUID = 60L;
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
    private static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");
    
    /**
     * Registry of stateless beans living in this JVM, keyed by ejbId alone and shared by every
     * handler instance.
     */
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVMForStateless =
        new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
    /**
     * Stateful entries are keyed by ejbId + sessionId and spread over DEFAULT_MAP_SPLIT_SIZE maps.
     * The slot is the key's hashCode modulo that size, made non-negative, and putEJBInfoInSameJVM,
     * removeEJBInfoInSameJVM and getCalleeEJBInfo must all compute it the same way or entries
     * become unreachable.
     */
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>[] calleeEJBInfosInSameJVMForStateful = new CopyOnWriteMapForLocalOptimization[CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE];

    static
    {
        // Every slot is filled here, so the indexed lookups below never meet a null map.
        for(int i = 0; i < CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE; i++)
        {
            calleeEJBInfosInSameJVMForStateful[i] = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
        }	    
    }

    private final String ejbId;
    private final String sessionId;
    private final String interfaceName;
    /**
     * Fixed at construction; invoke uses it to rethrow RemoteException types unchanged for Remote
     * interfaces, or wrap them in EJB exceptions otherwise.
     */
    private final boolean isRmiRemote;
    /**
     * Only used on the local-handler path: true passes arguments through as they are, false
     * reloads them in the caller's class loader first.
     */
    private final boolean callByReference;

    /**
     * Zero means not yet computed, so a genuine hash of zero is simply recomputed on each call.
     */
    private transient volatile int hashCode; // lazy initialized
    
    // these transients are not serialized and are set after construction
    private transient ConcurrentMap<Method, String> signatureCache;
    /**
     * Null until setLocalCallHandler runs, and again after deserialization because it is
     * transient; invoke then skips the local-handler path. executeLocalCall_Shared also clears it
     * after a failover exception.
     */
    private transient InvocationHandler localCallHandler;
    /**
     * Passed in place of the proxy argument when the local handler is invoked.
     */
    private transient Class interfaceClass;


    /**
     * Creates a handler for a remote business interface.
     *
     * @param ejbId id of the EJB
     * @param internalSessionId a session id of an EJB instance
     * @param interfaceClass a remote business interface class
     * @param invoker invoker to call remote server
     * @param callByReference true for call by reference
     */
    public RemoteBusinessObjectClientHandler(String ejbId,
                                             String internalSessionId,
                                             Class interfaceClass,
                                             RemoteInvoker invoker,
                                             boolean callByReference)
    {
        super(invoker);
        this.ejbId = ejbId;
        this.sessionId = internalSessionId;
        // Only the name is kept, so the serialized form holds no Class reference.
        this.interfaceName = interfaceClass.getName();
        this.isRmiRemote = Remote.class.isAssignableFrom(interfaceClass);
        this.callByReference = callByReference;
    }


    /**
     * Sets the handler used for local invocation.
     *
     * @param interfaze the interface from which the localCallHandler is created
     * @param localCallHandler InvocationHandler for local invocation
     */
    public void setLocalCallHandler(Class interfaze,
                                    InvocationHandler localCallHandler) {
        assert interfaze != null && localCallHandler != null;
        this.interfaceClass = interfaze;
        this.localCallHandler = localCallHandler;
    }

    /**
     * Tries the paths in a fixed order: installed local handler, then same-JVM registry entry,
     * then remote. Any Exception from them is reloaded and mapped in the single catch block, while
     * Errors escape unchanged.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // If the method is a method from Object
        if( method.getDeclaringClass() == Object.class ) {
            // A proxy forwards only equals, hashCode and toString from Object, so the first letter
            // is enough: 'e' is equals, 'h' is hashCode, and toString falls to the utility.
            switch(method.getName().charAt(0)) {
            case 'e':
                // Two proxies are equal when both use this handler type and share ejbId, sessionId
                // and interfaceName.
                return isIdentical(proxy, args[0]);
            case 'h':
                return hashCode();
            default:
                return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
            }
        }

        // get the classloader of a caller EJB - for class reloading/by-value semantics
        ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();

        try {
            Object[] newargs = null;
            Object result = null;
            CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = null;

            // 1) local invocation
            if (localCallHandler != null) {
                if (callByReference) {
                    if (logger.isLoggable(JeusMessage_EJB12._9309_LEVEL)) {
                        logger.log(JeusMessage_EJB12._9309_LEVEL, JeusMessage_EJB12._9309,
                                new Object[]{interfaceName, method.getName(), "call by reference"});
                    }
                    // By reference: the caller's argument objects reach the bean unchanged.
                    return executeLocalCall_Shared(localCallHandler, method, args);
                }
                else {
                    if (logger.isLoggable(JeusMessage_EJB12._9309_LEVEL)) {
                        logger.log(JeusMessage_EJB12._9309_LEVEL, JeusMessage_EJB12._9309,
                                new Object[]{interfaceName, method.getName(), "call by value"});
                    }
                    newargs = null;
                    if( args != null ) {
                        // reload all args in a caller's class loader
                        newargs = new Object[args.length];
                        // The counter advances for every argument, so positions are kept; args [a,
                        // b] fill newargs[0] and newargs[1].
                        int i = 0;
                        for (Object arg: args){
                            // Only arguments that the check accepts are reloaded; the others
                            // keep their place in newargs as they are.
                            if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                                newargs[i++] = ClassReloader.reloadObject(classLoaderOfCaller, arg);
                            } else {
                                newargs[i++] = arg;
                            }
                        }
                    }

                    // When args is null, newargs stays null and the handler receives null.
                    return executeLocalCall_Shared(localCallHandler, method, newargs);
                }
            }

            // 2) EJB invocation in a same JVM (ejbId != null)
            if( ejbId != null && (calleeEJBInfo = getCalleeEJBInfo(ejbId, sessionId)) != null ) {
                // The registry entry pairs the callee's handler with the class loader its
                // arguments must be reloaded into.
                RemoteInvokerHandler handler = calleeEJBInfo.getV();
                ClassLoader classLoaderOfCallee = calleeEJBInfo.getClassLoader();

                if (logger.isLoggable(JeusMessage_EJB12._9310_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9310_LEVEL, JeusMessage_EJB12._9310,
                            new Object[]{interfaceName, method.getName(),
                            classLoaderOfCallee, classLoaderOfCaller, handler.getClass().getClassLoader()});
                }

                newargs = null;
                if( args != null ) {
                    // reload all args in a callee's class loader
                    newargs = new Object[args.length];
                    int i = 0;
                    for (Object arg: args){
                        if (ClassReloader.checkObjectSerialization(interfaceName, arg)) {
                            try{
                                // Each accepted argument is rebuilt in the callee's loader, so the
                                // bean sees its own versions of the classes.
                                newargs[i++] = ClassReloader.reloadObject(classLoaderOfCallee, arg);
                            } catch (ClassNotFoundException cfe) {
                                // in a cluster, drop the same-JVM entry and call remotely instead
                                if(clustered) {
                                    // The entry is dropped first, so later calls on this
                                    // ejbId/sessionId skip the same-JVM path; the remote call gets
                                    // the original, un-reloaded args.
                                    removeEJBInfoInSameJVM(ejbId, sessionId);
                                    return executeRemoteCall(method, args);
                                }
                                // Outside a cluster the failure propagates into the catch below
                                // like any other exception.
                                throw cfe;
                            }
                        } else {
                            newargs[i++] = arg;
                        }
                    }
                }
                // The callee handler is addressed by interface name and signature string rather
                // than by the Method object.
                result = executeLocalCall_Isolated(handler, method, newargs);

                // reload the return value in a caller's class loader
                if( ClassReloader.checkObjectSerialization(interfaceName, result) ) {
                    // The result is rebuilt back in the caller's loader, mirroring the argument
                    // step; results the check rejects are returned as they are.
                    result = ClassReloader.reloadObject(classLoaderOfCaller, result);
                }
                return result;
            }

            // 3) remote invocation
            return executeRemoteCall(method, args);

        } catch (Exception e) {
            // reload the exception

            Exception ex = e;
            // Exceptions are reloaded only if a same-JVM entry still exists when the catch runs;
            // if failover has already removed the entry, the exception is passed on as thrown.
            if (ejbId != null && getCalleeEJBInfo(ejbId, sessionId) != null) {
                ex = (Exception)ClassReloader.reloadObject(classLoaderOfCaller, ex);
            }

            // A ServerException whose detail is a RemoteException is unwrapped. For example, one
            // wrapping NoSuchObjectException becomes that NoSuchObjectException, which the next
            // branch maps to NoSuchEJBException for a non-Remote interface.
            if ( ex instanceof ServerException ) {
                ServerException serverEx = (ServerException)ex;
                if( serverEx.detail != null && serverEx.detail instanceof RemoteException ) {
                    ex = (RemoteException)serverEx.detail;
                }
            }

            // throw local/remote exception which is appropriate for this remote interface
            if( ex instanceof NoSuchObjectException ) {
                if( !isRmiRemote ) {
                    // The session id is appended to the message, so the failing stateful instance
                    // can be identified.
                    throw new NoSuchEJBException(ex.getMessage() + ", sid=" + sessionId, ex);
                } else {
                    throw ex;
                }
            } else if( ex instanceof RemoteException ){
                if( !isRmiRemote ) {
                    throw new EJBException(ex.getMessage(), ex);
                } else {
                    throw ex;
                }
            } else {
                // Application exceptions and anything not in the RemoteException family reach the
                // caller unchanged.
                throw ex;
            }
        }
    }

    /**
     * Runs a call through the installed local handler. A null handler goes straight to the remote
     * path.
     */
    private Object executeLocalCall_Shared(InvocationHandler handler,
                                           Method method,
                                           Object[] args) throws Throwable {
        try{
            if( handler == null ) {
                return executeRemoteCall(method, args);
            }
            // The local handler receives interfaceClass in the proxy position, not the client
            // proxy.
            return handler.invoke(interfaceClass, method, args);
        }
        catch(Throwable ex){
            // A non-null result means local failover succeeded and the original failure is
            // swallowed.
            Object result = doLocalFailOver(ex, method, args);
            if( result != null ) return result;
            if( clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex) ) {
                // Clearing the handler makes every later call on this instance bypass the local
                // path and go remote.
                this.localCallHandler = null;
                removeEJBInfoInSameJVM(ejbId, sessionId);
                return executeRemoteCall(method, args);
            } else {
                throw ex;			
            }
        }
    }

    /**
     * Calls a same-JVM bean by interface name and signature. Only Exceptions are caught here, so
     * Errors propagate without any failover attempt.
     */
    private Object executeLocalCall_Isolated(RemoteInvokerHandler handler,
                                             Method method,
                                             Object[] args) throws Throwable {
        try
        {
            return handler.invoke(interfaceName, getSignature(method), args);
        }
        catch(Exception ex)
        {
            Object result = doLocalFailOver(ex, method, args);
            if( result != null ) return result;				
            if( clustered && clusterSupport.isFailoverException(IsIdempotentMethod(getSignature(method)), ex) ) {
                removeEJBInfoInSameJVM(ejbId, sessionId);
                return executeRemoteCall(method, args);
            } else {
                throw ex;			
            }
        }	
    }

    /**
     * Only stateless handles (empty sessionId) with redeployment support qualify. It re-creates
     * the bean through its business home, then looks up the same-JVM entry again and invokes
     * through it. Callers treat a null result as no failover, and a failure during the attempt is
     * logged and also yields null.
     */
    private Object doLocalFailOver(Throwable ex, Method method, Object[] args) {
        // If local failover can be performed, then this method should return a proper return value for
        // a given (method, args). Otherwise, it should return null.
        if( getRedeploymentSupport() != null && StubRedeploymentSupport.isFailoverException(ex) && sessionId.equals("") ) {
            try {
                BusinessHome myBusinessHome = RemoteBusinessHomeClientHandler.getHomeHandle(ejbId);
                if (myBusinessHome == null){
                    return null;
                }
                // The return value is not used; the entry read right after supplies the handler
                // for the retry.
                myBusinessHome.create(interfaceName);
                CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = getCalleeEJBInfo(ejbId, sessionId);
                RemoteInvokerHandler localHandler = calleeEJBInfo.getV();
                return localHandler.invoke(interfaceName, getSignature(method), args);
            } catch(Exception failoverException) {
                if( logger.isLoggable(JeusMessage_EJB11._8202_LEVEL) ) {
                    logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
                }				
            }
        }
        return null;
    }

    /**
     * Sends the call through the superclass invoker as a RemoteInvocationImpl carrying the
     * interface name, signature and raw args.
     */
    private Object executeRemoteCall(Method method, Object[] args) throws Throwable {
        Object obj;

        String signature = getSignature(method);
        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setInterface(interfaceName);
        invocation.setSignature(signature);
        invocation.setArgs(args);
        try {
            // the invocation is sent via the superclass invoker
            invocation.setBeanInvocation(true);
            obj = super.invoke(invocation);
        }
        catch(Throwable remoteEx)
        {
            // Local failover is tried before remote failover, so a bean that has been redeployed
            // in this JVM is preferred.
            Object localFailoverResult = doLocalFailOver(remoteEx, method, args);
            if( localFailoverResult != null ) return localFailoverResult;							

            // local failover failed, so try remote failover
            if( logger.isLoggable(JeusMessage_EJB13._10126_LEVEL) ) {
                logger.log(JeusMessage_EJB13._10126_LEVEL, JeusMessage_EJB13._10126, getClass(), invocation.getSignature());
            }
            // If remote failover also yields null, the original remote exception is rethrown
            // rather than any failover error.
            obj = doRemoteFailover(remoteEx, invocation);
            if( obj == null ) {
                throw remoteEx;			
            }
        }

        if (logger.isLoggable(JeusMessage_EJB12._9311_LEVEL)) {
            logger.log(JeusMessage_EJB12._9311_LEVEL, JeusMessage_EJB12._9311,
                    new Object[]{interfaceName, method.getName()});
        }
        return obj;
    }

    /**
     * The cache is created on first use because the transient field is null after deserialization.
     * Each Method is converted by MethodUtils at most once per handler in the usual case.
     */
    private String getSignature(Method method){
        String sig;

        if (signatureCache == null){
            signatureCache = new ConcurrentHashMap<Method, String>();
        }

        if ((sig = signatureCache.get(method)) == null){
            sig = MethodUtils.getSignature(method);
            signatureCache.put(method, sig);
        }

        return sig;
    }

    /**
     * Registers the handler and class loader of an EJB living in this JVM.
     * Stateless entries are keyed by ejbId, stateful ones by ejbId + sessionId.
     */
    public static void putEJBInfoInSameJVM(String ejbId,
                                           String sessionId,
                                           RemoteInvokerHandler businessObjectHandler,
                                           ClassLoader loader,
                                           String applicationId,
                                           String applicationIndex) {
        // A null or empty sessionId marks a stateless bean; every other id goes to the split
        // stateful maps.
        if( sessionId == null || sessionId.length() == 0 )	{
            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVMForStateless.get(ejbId);

            if (ejbInfo != null){
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();

                // Only logs when both the handler and the loader differ from the existing entry;
                // the entry is replaced regardless.
                if (oldHandler != null && oldHandler != businessObjectHandler &&
                        oldClassLoader != null && oldClassLoader != loader &&
                        conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)){
                    conLogger.log(JeusMessage_EJB12._9351_LEVEL, JeusMessage_EJB12._9351,
                            new Object[]{RemoteEJBHomeClientHandler.class.getName(),
                            "business object handlers and class loaders",
                            ejbId});
                }
            }

            calleeEJBInfosInSameJVMForStateless.put(
                    ejbId, new CalleeEJBInfo<RemoteInvokerHandler>(businessObjectHandler, loader), applicationId, applicationIndex);
        }
        else
        {
            // The key is plain concatenation, e.g. ejbId "A" and sessionId "1" give "A1".
            String ejbIdPlusInternalSessionId = ejbId + sessionId;        	
            // String hashCode can be negative and so can the remainder. With a split size of 4, a
            // hash of -7 gives -3, which the correction below turns into 1.
            int index = ejbIdPlusInternalSessionId.hashCode() %  CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            if(index < 0)
            {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }

            CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
            if (ejbInfo != null){
                RemoteInvokerHandler oldHandler = ejbInfo.getV();
                ClassLoader oldClassLoader = ejbInfo.getClassLoader();

                if (oldHandler != null && oldHandler != businessObjectHandler &&
                        oldClassLoader != null && oldClassLoader != loader &&
                        conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)){
                    conLogger.log(JeusMessage_EJB12._9351_LEVEL, JeusMessage_EJB12._9351,
                            new Object[]{RemoteEJBHomeClientHandler.class.getName(),
                            "business object handlers and class loaders",
                            ejbIdPlusInternalSessionId});
                }
            }

            calleeEJBInfosInSameJVMForStateful[index].put(
                    ejbIdPlusInternalSessionId, new CalleeEJBInfo<RemoteInvokerHandler>(businessObjectHandler, loader), applicationId, applicationIndex);
        }
    }

    /**
     * Removes the same-JVM entry of an EJB, e.g. after a failover exception
     * during a local invocation.
     */
    public static void removeEJBInfoInSameJVM(String ejbId, String sessionId) {
        // Must mirror the stateless/stateful split and slot computation of putEJBInfoInSameJVM.
        if( sessionId == null || sessionId.length() == 0 )	{
            calleeEJBInfosInSameJVMForStateless.remove(ejbId);
        }
        else
        {
            String ejbIdPlusInternalSessionId = ejbId + sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() %  CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            if(index < 0)
            {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }
            calleeEJBInfosInSameJVMForStateful[index].remove(ejbIdPlusInternalSessionId);
        }
    }


    private CalleeEJBInfo<RemoteInvokerHandler> getCalleeEJBInfo(String ejbId, String sessionId)
    {
        // Same key and slot rules as registration. A null result makes invoke fall through to the
        // remote path.
        if( sessionId == null || sessionId.length() == 0 )	{
            return  calleeEJBInfosInSameJVMForStateless.get(ejbId);
        }
        else
        {
            String ejbIdPlusInternalSessionId = ejbId + sessionId;
            int index = ejbIdPlusInternalSessionId.hashCode() %  CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            if(index < 0)
            {
                index += CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
            }

            return calleeEJBInfosInSameJVMForStateful[index].get(ejbIdPlusInternalSessionId);
        }        
    }


    // -------------------------------------------------------------------------
    // Other Object Methods
    // -------------------------------------------------------------------------
    private boolean isIdentical(Object proxy, Object arg) {
        // The same proxy instance is always equal to itself.
        if( proxy == arg )	{
            return true;
        }
        else if( arg == null ) {
            return false;
        }
        else if ( !Proxy.isProxyClass(arg.getClass()) ) {
            // Only proxies can carry a handler to compare, so any other object is unequal.
            return false;
        }
        else {
            Object other = Proxy.getInvocationHandler(arg);
            if (!(other instanceof RemoteBusinessObjectClientHandler)) {
                return false;
            }

            RemoteBusinessObjectClientHandler that = (RemoteBusinessObjectClientHandler)other;
            // Two handlers for the same bean instance but different interfaces are not equal.
            if ( ejbId.equals(that.ejbId)
                    && sessionId.equals(that.sessionId)
                    && interfaceName.equals(that.interfaceName) ) {
                return true;
            } else {
                return false;
            }
        }
    }

    public int hashCode() {
        // Combines ejbId and sessionId with a multiplier of 29, e.g. hashes 2 and 3 give 29 * 2 +
        // 3 = 61. interfaceName is left out, which still matches equality because equal handlers
        // share both ids.
        if( hashCode == 0 ) {
            int result = ejbId == null ? 0 : ejbId.hashCode();
            result = 29 * result + (sessionId == null ? 0 : sessionId.hashCode());
            hashCode = result;
        }
        return hashCode;
    }
}
