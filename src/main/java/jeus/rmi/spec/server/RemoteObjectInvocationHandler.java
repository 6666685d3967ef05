package jeus.rmi.spec.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.rmi.impl.server.MethodInfo;
import jeus.rmi.impl.server.Util;
import jeus.rmi.spec.ClientInterceptor;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;

/**
 * Invocation handler of the dynamic proxy stubs of this runtime, as
 * java.rmi.server.RemoteObjectInvocationHandler: remote methods go through the reference;
 * hashCode, equals and toString are answered locally. With cluster support, a call that fails
 * over is retried on the stub the support switched to.
 */
public class RemoteObjectInvocationHandler extends RemoteObject implements InvocationHandler {

    private static final long serialVersionUID = 5081937614702218537L;

    /**
     * Shared by all handlers and keyed by Method. Two threads may compute the same entry; the
     * later put only replaces an equal value.
     */
    private static final Map<Method, Object[]> methodInfos = new ConcurrentHashMap<Method, Object[]>();

    private StubClusterSupport clusterSupport;

    /** Travels with the proxy, so a copy of it calls through the same interceptor. */
    private ClientInterceptor clientInterceptor;

    public RemoteObjectInvocationHandler(RemoteRef ref) {
        super(ref);
        // super has already run, so a null ref is rejected after the RemoteObject part is built.
        if (ref == null) {
            throw new NullPointerException();
        }
    }

    public void setClientInterceptor(ClientInterceptor clientInterceptor) {
        this.clientInterceptor = clientInterceptor;
        // The ref gets it now; the field keeps it for serialization.
        ref.setClientInterceptor(clientInterceptor);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The field comes back with the proxy, and is put on the ref again so the copy calls
        // through it.
        if (clientInterceptor != null) {
            ref.setClientInterceptor(clientInterceptor);
        }
    }

    public StubClusterSupport getClusterSupport() {
        return clusterSupport;
    }

    public void setClusterSupport(StubClusterSupport clusterSupport) {
        this.clusterSupport = clusterSupport;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // hashCode, equals and toString are answered here and never reach the network.
        if (method.getDeclaringClass() == Object.class) {
            return invokeObjectMethod(proxy, method, args);
        }
        if (clusterSupport == null) {
            return invokeRemoteMethod(ref, proxy, method, args);
        }
        // The loop ends only when a call returns or handleException throws; each round rereads
        // name and stub, so a switch made by handleException takes effect.
        while (true) {
            String currExportName;
            Object currStub;
            // Read under the support's lock so the name and stub belong together.
            synchronized (clusterSupport) {
                currExportName = clusterSupport.getExportName();
                currStub = clusterSupport.getStub();
            }
            RemoteRef currRef = ref;
            // Another proxy's ref is used; otherwise, also when the stub is this proxy, this
            // handler's ref.
            if (currStub != null && currStub != proxy && Proxy.isProxyClass(currStub.getClass())) {
                currRef = ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(currStub)).ref;
            }
            try {
                return invokeRemoteMethod(currRef, currStub == null ? proxy : currStub, method, args);
            } catch (RemoteException ex) {
                clusterSupport.handleException(ex, currExportName, false);
            }
        }
    }

    private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("hashCode")) {
            return Integer.valueOf(hashCode());
        } else if (name.equals("equals")) {
            Object obj = args[0];
            // Equal when it is the same proxy or another proxy whose handler equals this one; a
            // null or non-proxy argument is never equal.
            return Boolean.valueOf(proxy == obj
                    || (obj != null && Proxy.isProxyClass(obj.getClass()) && equals(Proxy.getInvocationHandler(obj))));
        } else if (name.equals("toString")) {
            return "Proxy[" + Util.getRemoteInterfaceNames(proxy.getClass()) + "," + this + "]";
        }
        // Proxy passes only these three Object methods to its handler, so this is reached only
        // when invoke is called directly.
        throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_RMI._3900, method));
    }

    private static Object invokeRemoteMethod(RemoteRef ref, Object proxy, Method method, Object[] args) throws Exception {
        // The target must implement Remote, since ref.invoke takes a Remote.
        if (!(proxy instanceof Remote)) {
            throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_RMI._3901));
        }
        Object[] info = methodInfos.get(method);
        if (info == null) {
            byte returnTypeNumber = MethodInfo.getReturnTypeNumber(method);
            // Entry layout: [0] method hash, [1] simple parameters, [2] return type number, [3]
            // void return; the casts below rely on it.
            info = new Object[]{Long.valueOf(Util.computeMethodHash(method)),
                    Boolean.valueOf(MethodInfo.isSimpleParams(method)), Byte.valueOf(returnTypeNumber),
                    Boolean.valueOf(MethodInfo.isVoidReturn(returnTypeNumber))};
            methodInfos.put(method, info);
        }
        try {
            return ref.invoke((Remote) proxy, method, args, ((Long) info[0]).longValue(),
                    ((Boolean) info[1]).booleanValue(), ((Byte) info[2]).byteValue(),
                    ((Boolean) info[3]).booleanValue(), -1);
        } catch (Exception e) {
            // Runtime exceptions and declared checked exceptions pass unchanged; without the
            // wrapping, Proxy would turn an undeclared one into UndeclaredThrowableException.
            // Errors are not caught here at all.
            if (!(e instanceof RuntimeException)) {
                // a checked exception the method does not declare reaches the caller wrapped
                boolean declared = false;
                for (Class<?> thrown : method.getExceptionTypes()) {
                    // A declared supertype covers it: a method declaring IOException lets a
                    // RemoteException through unwrapped.
                    if (thrown.isAssignableFrom(e.getClass())) {
                        declared = true;
                        break;
                    }
                }
                if (!declared) {
                    throw new UnexpectedException(JeusMessageBundles.getMessage(JeusMessage_RMI._65), e);
                }
            }
            throw e;
        }
    }
}
