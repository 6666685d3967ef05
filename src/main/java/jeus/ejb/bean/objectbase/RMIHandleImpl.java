package jeus.ejb.bean.objectbase;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.client.jeus8.EJB2HomeClientProxyHandler;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB13;

/**
 * RMIHandleImpl is an actual implementation of javax.ejb.Handle
 * class in JEUS EJB Container.
 */
public class RMIHandleImpl implements Handle, Serializable {
    private static final long serialVersionUID = 20170823180000L;
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.bean.handle");
    /**
     * Not serialized. When it is null, getEJBObject rebuilds the object through the home handle.
     */
    transient EJBObject ejbObject;
    public Serializable pkey = null;
    public String sessionID = null;
    private HomeHandle homeHandle;

    // whether this handle was created for a dynamic proxy
    private boolean isUseDynamicProxy;

    /**
     * If it is a stateful session Bean, sInstanceKey must be used
     */
    public RMIHandleImpl(EJBObject obj, String sInstanceKey, HomeHandle hHandle) {
        sessionID = sInstanceKey;
        ejbObject = obj;
        homeHandle = hHandle;
    }

    public RMIHandleImpl(EJBObject obj, String sInstanceKey, HomeHandle hHandle, boolean useDynamicProxy) {
        sessionID = sInstanceKey;
        ejbObject = obj;
        homeHandle = hHandle;
        this.isUseDynamicProxy = useDynamicProxy;
    }

    /**
     * isUseDynamicProxy is left false here and in the first constructor.
     */
    RMIHandleImpl(EJBObject obj, Serializable pkey, HomeHandle hHandle) {
        this.pkey = pkey;
        ejbObject = obj;
        homeHandle = hHandle;
    }

    /**
     * Get EJBObject From EJBHome
     * <p>If EJBObject is not null, it is returned itself. Otherwise, if
     * a key(pkey or sInstanceKey) exists, if key is pkey, it is obtained
     * from home.findByPrimaryKey(), if key is sInstanceKey, it is obtained
     * from home.findByInstanceKey("sInstanceKey")
     * <p> in case of stateless, it is obtained from home.create()
     *
     * @return EJBObject itself
     */
    public EJBObject getEJBObject() throws RemoteException {
        if (ejbObject != null) {
            return ejbObject;
        }

        // The checks below run in a fixed order. A primary key wins; a null or empty sessionID
        // means stateless create; anything else is treated as a stateful instance key.
        EJBHome home = homeHandle.getEJBHome();

        try {
            if (pkey != null) {
                return (EJBObject) getEntityObject(pkey, home);
            } else if ((sessionID == null) || sessionID.equals("")) {
                return (EJBObject) getStatelessSessionObject(home);
            } else {
                return (EJBObject) getStatefulSessionObject(sessionID, home);
            }
        } catch (Throwable e) {
            // Every failure is wrapped, including InvocationTargetException. The bean's own
            // exception is therefore two causes deep.
            throw new RemoteException("Exception in Handle", e);
        }
    }

    public static Object getEntityObject(Object key, Object homeStub) throws IllegalAccessException, InvocationTargetException {
        Method[] methodArr = homeStub.getClass().getMethods();
        Method method;

        for (int i = 0; i < methodArr.length; i++) {
            method = methodArr[i];

            // The first method named findByPrimaryKey in getMethods order is used, and that order
            // is unspecified. It is invoked with exactly one argument.
            if (method.getName().equals("findByPrimaryKey")) {
                return method.invoke(homeStub, new Object[]{key});
            }
        }

        throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10006, homeStub.getClass()));
    }

    public static Object getStatefulSessionObject(String key, Object homeStub) throws Throwable {
        // For Dynamic Proxy
        if (Proxy.isProxyClass(homeStub.getClass())) {
            InvocationHandler ih = Proxy.getInvocationHandler(homeStub);

            if (ih instanceof RemoteEJBHomeClientHandler) {
                RemoteEJBHomeClientHandler ejbhomeCH = (RemoteEJBHomeClientHandler) ih;
                return ejbhomeCH.findByInstanceKey(key);
            } else if (ih instanceof EJB2HomeClientProxyHandler) {
                EJB2HomeClientProxyHandler ejb2homeCH = (EJB2HomeClientProxyHandler) ih;
                return ejb2homeCH.findByInstanceKey(key);
            }
        }

        // Throws ClassCastException if the home does not implement SessionCluster.
        return ((SessionCluster) homeStub).findByInstanceKey(key);
    }

    public static Object getStatelessSessionObject(Object homeStub) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // A null parameter-type array selects the public no-argument create.
        Method createMethod = homeStub.getClass().getMethod("create", null);
        return createMethod.invoke(homeStub, null);
    }

    public boolean isUseDynamicProxy() {
        return this.isUseDynamicProxy;
    }
}
