/*
 * Acts as the EJB 2 object-interface proxy handler. It adds a transient server-side invoker, a
 * settable session ID and an isIdentical dispatch for EJBObject spec methods. Static same-JVM
 * handler maps are kept here: one for stateless beans and an array of DEFAULT_MAP_SPLIT_SIZE maps
 * for stateful beans, all created during class initialization.
 */
package jeus.ejb.client.jeus8;

import java.lang.reflect.Method;

import jeus.ejb.baseimpl.RemoteInvokerServer;
import jeus.ejb.client.CalleeEJBInfo;
import jeus.ejb.client.CopyOnWriteMapForLocalOptimization;
import jeus.ejb.client.RemoteInvokerHandler;
import jeus.ejb.client.rmi.RemoteInvoker;

public class EJB2ObjectClientProxyHandler extends EJBObjectClientProxyHandler
{
    /**
     * Transient, so getInvoker returns null on a copy that went through serialization.
     */
    private transient RemoteInvokerServer remoteInvoker;

    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>> calleeEJBInfosInSameJVMForStateless =
            new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();

    private static CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>[] calleeEJBInfosInSameJVMForStateful;

    // static initialization
    static {
        // Each slot of the stateful array gets its own empty map before any instance is used.
        int splitSize = CopyOnWriteMapForLocalOptimization.DEFAULT_MAP_SPLIT_SIZE;
        calleeEJBInfosInSameJVMForStateful = new CopyOnWriteMapForLocalOptimization[splitSize];
        for (int i = 0; i < calleeEJBInfosInSameJVMForStateful.length; i++) {
            calleeEJBInfosInSameJVMForStateful[i] = new CopyOnWriteMapForLocalOptimization<String, CalleeEJBInfo<RemoteInvokerHandler>>();
        }
    }

    public EJB2ObjectClientProxyHandler(String ejbId,
                                        String internalSessionId,
                                        Class interfaceClass,
                                        RemoteInvoker stub,
                                        boolean callByReference,
                                        boolean isLocalProxy,
                                        RemoteInvokerServer remoteInvoker)
    {
        super(ejbId, internalSessionId, interfaceClass, stub, callByReference, isLocalProxy);
        this.remoteInvoker = remoteInvoker;
    }

    public RemoteInvokerServer getInvoker()
    {
        return remoteInvoker;
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public Object invokeEJBObjectSpecMethod(Object proxy, Method method, Object[] args) {
        // the fourth character 'd' identifies isIdentical
        switch (method.getName().charAt(3)) {
            case 'd':
                return isIdentical(proxy, args[0]);
            default:
                // Every other EJBObject spec method routed here yields null.
                return null;
        }
    }



}
