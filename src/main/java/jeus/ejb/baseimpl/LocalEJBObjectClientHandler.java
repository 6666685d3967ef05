/*
 * Implements the dynamic proxy behind a local EJB object. Object methods (equals, hashCode,
 * toString) and EJBLocalObject.isIdentical are answered here, by comparing the ejb id, internal
 * session id and interface class of the two proxies. Every other call goes to the shared
 * EJBObjectHandler along with the interface class. Remote-style exceptions from that handler are
 * turned into local EJB exceptions. For serialization, the proxy stands in for itself with a
 * factory that carries only the two ids and the interface name.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;

import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableBusinessObjectHandler;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.ejb.util.InvocationHandlerUtil;

public class LocalEJBObjectClientHandler implements InvocationHandler,
        IndirectlySerializable {
    private final String          internalSessionId;
    private final String          ejbId;
    private final Class           interfaceClass;
    private final EJBObjectHandler  handler;

    /**
     * Cached hash; 0 means not yet computed, so an id pair whose hash really is 0 is recomputed on
     * each call, which still yields the same value.
     */
    private volatile int hashCode = 0;

    public LocalEJBObjectClientHandler(String ejbId, String internalSessionId, Class interfaceClass, EJBObjectHandler handler) {
        this.ejbId = ejbId;
        this.internalSessionId = internalSessionId;
        this.interfaceClass = interfaceClass;
        this.handler = handler;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if(method.getDeclaringClass() == Object.class) {
            // Proxies route only equals, hashCode and toString from Object here, so the first
            // letter is enough: 'e' is equals, 'h' is hashCode, and anything else (toString) goes
            // to the utility against this handler.
            switch(method.getName().charAt(0)) {
                case 'e':
                    return isIdentical(proxy, args[0]);
                case 'h': {
                    return hashCode();
                }
                default: {
                    return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
                }
            }
        }
        
        if(method.getDeclaringClass() == EJBLocalObject.class) {
            // The fourth letter separates the EJBLocalObject methods: only isIdentical has 'd'
            // there ("isId"), while getEJBLocalHome, getPrimaryKey and remove fall through to the
            // handler.
            switch(method.getName().charAt(3)) {
                case 'd': {
                    return isIdentical(proxy, args[0]);
                }
            }
        }

        try {
            return handler.invoke(interfaceClass, method, args);
        } catch(Exception ex) {
            if(ex instanceof NoSuchObjectException)
                throw new NoSuchObjectLocalException(ex.getMessage(), ex);
            if(ex instanceof RemoteException)
                throw new EJBException(ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Two distinct proxies count as identical when both use this handler class and agree on ejb
     * id, internal session id and interface; a null or non-proxy argument gives false.
     */
    private boolean isIdentical(Object proxy, Object arg) {
        if(proxy == arg)
            return true;

        if(arg == null || !Proxy.isProxyClass(arg.getClass()))
            return false;

        final Object other = Proxy.getInvocationHandler(arg);
        if(!(other instanceof LocalEJBObjectClientHandler))
            return false;

        final LocalEJBObjectClientHandler that = (LocalEJBObjectClientHandler) other;

        return (ejbId.equals(that.ejbId)) &&
                   (internalSessionId.equals(that.internalSessionId)) &&
                   (interfaceClass.equals(that.interfaceClass));
    }

    /**
     * Hashes only the two ids, which stays consistent with isIdentical because identical handlers
     * always share both; e.g. ids hashing to 3 and 5 give 29*3+5 = 92.
     */
    public int hashCode() {
        if(hashCode == 0) {
            int result = ejbId.hashCode();
            result = 29 * result + internalSessionId.hashCode();
            hashCode = result;
        }
        return hashCode;
    }

    public SerializableObjectFactory getSerializableObjectFactory() {
        return new SerializableBusinessObjectHandler(ejbId, internalSessionId, interfaceClass.getName());
    }

    public EJBObjectHandler getHandler() {
        return handler;
    }

    public Class getInterfaceClass() {
        return interfaceClass;
    }
}
