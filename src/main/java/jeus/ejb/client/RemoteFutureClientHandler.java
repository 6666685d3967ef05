/*
 * Serves as the client-side proxy handler for the Future of an asynchronous EJB call. invoke
 * answers Object methods locally and answers get, cancel, isCancelled and isDone from three cached
 * slots when those settle the answer; every other case goes to invokeServerMethod.
 * invokeServerMethod takes one of three routes: an injected local handler, a same-JVM handler
 * found in a static map keyed by ejbId + futureId (with arguments and results reloaded across
 * class loaders), or the remote invoker stub. After a call it stores get and cancel results, and
 * it caches get failures, so later Future queries need no server round trip. putEJBInfoInSameJVM
 * and removeLocalHandler maintain the shared map, and readObject rebuilds the transient caches
 * after deserialization.
 */
package jeus.ejb.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.EJBException;

import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvocationResponse;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.util.InvocationHandlerUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * RemoteFutureClientHandler is an InvocationHandler for the remote client to
 * receive the result of an asynchronous method invocation. It caches the result
 * of the method invocation if the method is the 'get' method, and the
 * exception if the method raised an exception. Once get() has returned a
 * result or thrown an exception, future.isDone() will return true without a
 * remote call.
 */

public class RemoteFutureClientHandler implements InvocationHandler, Serializable {
    private static final long serialVersionUID = 70L;
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
    private static final JeusLogger conLogger = JeusLogger.getLogger("jeus.ejb.container");

    //key : ejbID+futureID
    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVM = new CopyOnWriteMapForLocalOptimization<>();

    /**
     * Used only on the remote route, when there is no localCallHandler and no map entry for ejbId
     * + futureId.
     */
    protected RemoteInvoker invokerStub;
    private final String ejbId;
    private final String futureId;
    private final String interfaceName;

    /**
     * A value of 0 means not yet computed, so a hash that really is 0 is recomputed on each call.
     */
    private transient volatile int hashCode = 0;
    /**
     * A null content means unknown, so the caller falls through to the server; a get whose result
     * is null leaves the slot empty and the next get asks the server again.
     */
    private transient AtomicReference<Object> cachedResult;
    private transient AtomicReference<Throwable> cachedException;
    private transient AtomicReference<Boolean> cachedCancelResult;
    /**
     * Takes precedence over both the static map and the stub; it is transient, so a deserialized
     * copy has none.
     */
    private transient RemoteInvokerHandler localCallHandler;

    //called in home side
    public RemoteFutureClientHandler(String ejbId, String futureId, String interfaceName, RemoteInvoker invoker) {
        cachedResult = new AtomicReference<>();
        cachedException = new AtomicReference<>();
        cachedCancelResult = new AtomicReference<>();

        invokerStub = invoker;

        this.ejbId = ejbId;
        this.futureId = futureId;
        this.interfaceName = interfaceName;
    }

    public void setLocalCallHandler(RemoteInvokerHandler localCallHandler) {
        this.localCallHandler = localCallHandler;
    }

    /**
     * Always replaces the entry for the key; the leak message is logged only when the old handler
     * and old loader are both non-null and both differ from the new ones, and registration goes
     * ahead either way.
     */
    public static void putEJBInfoInSameJVM(String ejbIdPlusFutureId, RemoteInvokerHandler asyncHandler, ClassLoader loader) {
        CalleeEJBInfo<RemoteInvokerHandler> ejbInfo = calleeEJBInfosInSameJVM.get(ejbIdPlusFutureId);
        if (ejbInfo != null) {
            RemoteInvokerHandler oldHandler = ejbInfo.getV();
            ClassLoader oldClassLoader = ejbInfo.getClassLoader();
            // a different handler and class loader already registered under the same key indicates a leak
            if (oldHandler != null && oldHandler != asyncHandler && oldClassLoader != null && oldClassLoader != loader
                    && conLogger.isLoggable(JeusMessage_EJB12._9351_LEVEL)) {
                conLogger.log(JeusMessage_EJB12._9351_LEVEL,
                        "[{0}] A leak was detected for the static map of {1} that was used for a local call option. ( ejbId = {2} )",
                        new Object[]{RemoteFutureClientHandler.class.getName(), "async handlers and class loaders",
                        ejbIdPlusFutureId});
            }
        }
        calleeEJBInfosInSameJVM.put(ejbIdPlusFutureId, new CalleeEJBInfo<RemoteInvokerHandler>(asyncHandler, loader));
    }

    /**
     * After removal, calls for this key fall back to the stub unless a localCallHandler is set.
     */
    public static void removeLocalHandler(String ejbIdPlusFutureId) {
        calleeEJBInfosInSameJVM.remove(ejbIdPlusFutureId);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {

            // A proxy forwards only equals, hashCode and toString from Object, so the first letter
            // is enough to tell equals and hashCode apart; toString goes to the utility call
            // below.
            switch (method.getName().charAt(0)) {
                case 'e':
                    return isIdentical(proxy, args[0]);
                case 'h':
                    return hashCode();
            }
            return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
        } else {
            String methodName = method.getName();
            // Each branch below either answers from these snapshots or falls through to the server
            // call at the end.
            Object cachedResultObject = cachedResult.get();
            Throwable cachedExceptionObject = cachedException.get();
            Boolean cachedCancelResultObject = cachedCancelResult.get();

            if (methodName.equals("get")) {
                if (cachedResultObject != null) {
                    return cachedResultObject;
                } else if (cachedExceptionObject != null) {
                    throw cachedExceptionObject;
                }
            } else if (methodName.equals("cancel")) {
                // A Future that already has a result or failure cannot be cancelled, so false is
                // returned without contacting the server.
                if (cachedResultObject != null || cachedExceptionObject != null) {
                    return false;
                }
            } else if (methodName.equals("isCancelled")) {
                // Order matters: a known result means not cancelled, then a stored cancel answer
                // (true or false) is returned as is, and a cached failure also means not
                // cancelled.
                if (cachedResultObject != null) {
                    return false;
                } else if (cachedCancelResultObject != null) {
                    return cachedCancelResultObject;
                } else if (cachedExceptionObject != null) {
                    return false;
                }
            } else if (methodName.equals("isDone")) {
                // A cancel that returned false does not count as done; only a true cancel answer,
                // a result or a failure does.
                if ((cachedResultObject != null ||
                        cachedExceptionObject != null || (cachedCancelResultObject != null && cachedCancelResultObject.booleanValue()))) {
                    return true;
                }
            }
        }
        // Reached only for Future methods the caches could not answer, because the Object branch
        // always returns.
        return invokeServerMethod(method, args);
    }

    private Object invokeServerMethod(Method method, Object[] args) throws Throwable {
        // Captured before the call so that results and exceptions from an isolated callee can be
        // reloaded into the caller's loader.
        ClassLoader classLoaderOfCaller = Thread.currentThread().getContextClassLoader();
        try {
            Object result = null;
            CalleeEJBInfo<RemoteInvokerHandler> calleeEJBInfo = null;
            // Route order: injected handler first, then remote when ejbId is null or the map has
            // no entry, otherwise the same-JVM handler from the map.
            if (localCallHandler != null) {
                if (logger.isLoggable(JeusMessage_EJB12._9309_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9309_LEVEL,
                            "[RemoteBusinessObjectClientHandler](SHARED LOCAL CALL)-({2}) Invoked {1} of {0} ",
                            new Object[]{interfaceName, method.getName(), "call-by-ref"});
                }
                result = localCallHandler.invoke(interfaceName, method.getName(), args);
            } else if (ejbId == null || (calleeEJBInfo = calleeEJBInfosInSameJVM.get(ejbId + futureId)) == null) {
                //remote call
                if (logger.isLoggable(JeusMessage_EJB12._9311_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9311_LEVEL, "[RemoteBusinessObjectClientHandler](REMOTE CALL) Invoked {1} of {0} ",
                            new Object[]{interfaceName, method.getName()});
                }
                // The signature sent is just the method name, with the raw arguments; the response
                // result is returned without reloading.
                RemoteInvocationImpl invocation = new RemoteInvocationImpl();
                invocation.setSignature(method.getName());
                invocation.setArgs(args);
                RemoteInvocationResponse response = invokerStub.invoke(invocation);
                result = response.getResult();
            } else {

                // The callee may use a different class loader, so each argument is reloaded into
                // the callee's loader before the call.
                RemoteInvokerHandler handler = calleeEJBInfo.getV();

                ClassLoader classLoaderOfCallee = calleeEJBInfo.getClassLoader();
                if (logger.isLoggable(JeusMessage_EJB12._9310_LEVEL)) {
                    logger.log(JeusMessage_EJB12._9310_LEVEL,
                            "[RemoteBusinessObjectClientHandler](ISOLATED LOCAL CALL) Invoked {1} of {0}. class loader from map(callee) -({2}), context class loader(caller)-({3}), handler class loader-{4}  ",
                            new Object[]{interfaceName, method.getName(), classLoaderOfCallee, classLoaderOfCaller,
                            handler.getClass().getClassLoader()});
                }

                Object[] newargs = null;

                // Null arguments stay null and are passed to the handler as null.
                if (args != null) {
                    newargs = new Object[args.length];
                    int i = 0;
                    for (Object arg : args) {
                        newargs[i++] = ClassReloader.reloadObject(classLoaderOfCallee, arg);
                    }
                }

                result = handler.invoke(interfaceName, method.getName(), newargs);

                // The result is converted back to the caller's loader only when
                // checkObjectSerialization approves it for this interface.
                if (ClassReloader.checkObjectSerialization(interfaceName, result)) {
                    result = ClassReloader.reloadObject(classLoaderOfCaller, result);
                }

            }

            // Only get and cancel results are cached; for example, a cancel that returns true
            // makes later isDone and isCancelled calls return true locally.
            String methodName = method.getName();
            if (methodName.equals("get")) {
                cachedResult.set(result);
            } else if (methodName.equals("cancel")) {
                cachedCancelResult.set((Boolean) result);
            }
            return result;
        } catch (Exception e) {
            Exception ex = e;
            // The map is looked up again here, so an exception is reloaded into the caller's
            // loader whenever an entry exists for the key, whatever route was taken.
            if (ejbId != null && calleeEJBInfosInSameJVM.get(ejbId + futureId) != null) {
                ex = (Exception) ClassReloader.reloadObject(classLoaderOfCaller, ex);
            }
            // A ServerException wrapping a RemoteException is unwrapped first, so that, for
            // example, ServerException(detail = RemoteException("x")) ends up as EJBException("x")
            // with the inner exception as its cause.
            if (ex instanceof ServerException) {
                ServerException e1 = (ServerException) ex;
                if (e1.detail != null && e1.detail instanceof RemoteException) {
                    ex = (RemoteException) e1.detail;
                }
            }

            // If RemoteException occurs, convert it to EJBException.
            if (ex instanceof RemoteException) {
                ex = new EJBException(ex.getMessage(), ex);
            }
            // Caching the exception makes later get() calls rethrow it without contacting the
            // server; a timeout or interrupt is transient and is not cached.
            if (method.getName().equals("get") && !(ex instanceof TimeoutException)
                    && !(ex instanceof InterruptedException)) {
                cachedException.set(ex);
            }
            throw ex;
        }
    }

    /**
     * Equal when arg is the same proxy, or another proxy whose handler is a
     * RemoteFutureClientHandler with the same ejbId, futureId and interfaceName.
     */
    private boolean isIdentical(Object proxy, Object arg) {
        if (proxy == arg) {
            return true;
        } else {
            if (arg != null && Proxy.isProxyClass(arg.getClass())) {
                Object other = Proxy.getInvocationHandler(arg);
                if (other instanceof RemoteFutureClientHandler) {
                    RemoteFutureClientHandler that = (RemoteFutureClientHandler)other;
                    if (ejbId.equals(that.ejbId) && futureId.equals(that.futureId) && interfaceName.equals(that.interfaceName)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Combines only ejbId and futureId, so handlers that isIdentical treats as equal share a hash;
     * for example, hashes 1 and 2 give 29 * 1 + 2 = 31.
     */
    public int hashCode() {
        if (hashCode == 0) {
            int result = ejbId == null ? 0 : ejbId.hashCode();
            result = 29 * result + (futureId == null ? 0 : futureId.hashCode());

            hashCode = result;
        }
        return hashCode;
    }

    /**
     * Produces RemoteFutureClientHandler[ejbId@futureId], with "null" for a missing id.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("RemoteFutureClientHandler[");
        sb.append(ejbId);
        sb.append("@");
        sb.append(futureId);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Transient fields are null after default deserialization, so the caches are recreated here; a
     * deserialized copy starts with empty caches and no localCallHandler.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cachedResult = new AtomicReference<>();
        cachedException = new AtomicReference<>();
        cachedCancelResult = new AtomicReference<>();
    }
}
