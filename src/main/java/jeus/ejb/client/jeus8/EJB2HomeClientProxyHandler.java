/*
 * Acts as the home-interface proxy handler for EJB 2 style beans. getClientProxy returns a dynamic
 * proxy for the home interface, backed by this handler, for the current context class loader, and
 * caches one proxy per loader in a lazily created weak map. getEJBHomeClass loads the home
 * interface through the same context loader. findByInstanceKey sends a remote invocation whose
 * signature is computed once in the static initializer. The class also holds a public static
 * same-JVM handler map.
 */
package jeus.ejb.client.jeus8;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

import jeus.ejb.client.CalleeEJBInfo;
import jeus.ejb.client.CopyOnWriteMapForLocalOptimization;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvocationImpl;
import jeus.ejb.client.rmi.RemoteInvoker;
import jeus.ejb.util.MethodUtils;

public class EJB2HomeClientProxyHandler extends EJBClientProxyHandler
{
    private static final long serialVersionUID = 60L;

    private final String remoteHomeInterfaceName;

    /**
     * Loaders are weak keys and proxies are stored as WeakReferences, so neither is kept alive by
     * the cache; the field is volatile for the double-checked creation below.
     */
    private transient volatile WeakHashMap<ClassLoader, Object> clientProxyCache;

    public static final String findByInstanceKeyMethodSig;

    public static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVM;

    static {
        // getMethod finds only public methods; if findByInstanceKey(String) were missing, class
        // initialization would fail with a RuntimeException.
        try {
            Method findByInstanceKeyMethod = EJB2HomeClientProxyHandler.class.getMethod("findByInstanceKey",
                    new Class[]{String.class});
            findByInstanceKeyMethodSig = MethodUtils.getSignature(findByInstanceKeyMethod);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        calleeEJBInfosInSameJVM = new CopyOnWriteMapForLocalOptimization<>();
    }

    public EJB2HomeClientProxyHandler(String ejbId, Class interfaceClass, RemoteInvoker stub, boolean callByReference, boolean isLocalProxy) {
        super(ejbId, interfaceClass, stub, callByReference, isLocalProxy);
        remoteHomeInterfaceName = interfaceClass.getName();
    }

    public Object getClientProxy() {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();

            // Double-checked creation under the instance lock ensures that only one map is ever
            // installed.
            if (clientProxyCache == null) {
                synchronized (this) {
                    if (clientProxyCache == null)
                        clientProxyCache = new WeakHashMap<ClassLoader, Object>();
                }
            }

            Object proxy;
            // WeakHashMap is not thread-safe, so every read and write goes through this lock; a
            // cleared WeakReference counts as a miss.
            synchronized (clientProxyCache) {
                Object ref = clientProxyCache.get(cl);
                proxy = ref == null ? null : ((WeakReference) ref).get();
                if (proxy != null) {
                    return proxy;
                }
            }
            // interfaceName comes from the superclass; the interface is loaded from the caller's
            // loader so the proxy's types match that loader.
            Class interfaceCls = cl.loadClass(interfaceName);
            Class proxyClass = Proxy.getProxyClass(cl, new Class[] { interfaceCls });
            Constructor constructor = proxyClass.getConstructor(new Class[] { InvocationHandler.class });

            synchronized (clientProxyCache) {
                proxy = constructor.newInstance(new Object[] { this });
                clientProxyCache.put(cl, new WeakReference<Object>(proxy));
            }
            return proxy;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints the stack trace and returns null when the current context loader cannot find the home
     * interface.
     */
    public Class getEJBHomeClass() {
        try {
            ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
            return currentLoader.loadClass(remoteHomeInterfaceName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the session ID in an invocation using the precomputed signature and passes it to the
     * inherited invokeRemoteMethod with null as the second argument.
     */
    public Object findByInstanceKey(String sessionID) throws Throwable {
        RemoteInvocationImpl invocation = new RemoteInvocationImpl();
        invocation.setSignature(findByInstanceKeyMethodSig);
        invocation.setArgs(new Object[]{sessionID});
        return invokeRemoteMethod(invocation, null);
    }
}
