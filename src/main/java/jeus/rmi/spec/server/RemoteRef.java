package jeus.rmi.spec.server;

import java.io.Externalizable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jeus.rmi.spec.ClientInterceptor;
import jeus.rmi.spec.RemoteCall;

/**
 * Handle of a remote object that a stub calls through. Besides the shape of
 * java.rmi.server.RemoteRef it takes the method information that picks the wire format of the
 * arguments and the return value (see MethodInfo).
 */
public interface RemoteRef extends Externalizable {

    /**
     * Invokes a method of the remote object and returns its result, boxed for primitive return
     * types and null for void.
     */
    Object invoke(Remote obj, Method method, Object[] params, long opHash, boolean simpleParams,
                  byte returnTypeNumber, boolean voidReturn, int opnum) throws Exception;

    /**
     * Starts a call whose arguments the stub writes to the call's streams.
     */
    RemoteCall newCall(RemoteObject obj, Operation[] ops, int opnum, long hash, Method method,
                       boolean simpleParams, byte returnTypeNumber, boolean voidReturn) throws RemoteException;

    /**
     * Executes a call started by newCall.
     */
    void invoke(RemoteCall call) throws Exception;

    /**
     * Ends a call started by newCall, once its result has been read.
     */
    void done(RemoteCall call) throws RemoteException;

    /**
     * Sets the interceptor that every call through this reference passes.
     */
    void setClientInterceptor(ClientInterceptor clientInterceptor);

    /**
     * As in java.rmi.server.RemoteRef: refs to the same remote object give the same code.
     */
    int remoteHashCode();

    /**
     * True when both refer to the same remote object, as remoteHashCode requires.
     */
    boolean remoteEquals(RemoteRef obj);

    /**
     * The string form of the reference itself, not of the proxy.
     */
    String remoteToString();
}
