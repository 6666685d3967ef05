package jeus.ejb.baseimpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableBusinessObjectHandler;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.ejb.util.InvocationHandlerUtil;

/**
 * Proxy invocation handler for a local business view; equality is by EJB id, internal session id
 * and interface, and the state it serializes is rebuilt through a factory.
 */
public class LocalBusinessObjectClientHandler implements InvocationHandler, IndirectlySerializable {
    private final String internalSessionId;
    private final String ejbId;
    private final Class interfaceClass;
    /**
     * Read by name through reflection by the CDI integration.
     */
    private final BusinessObjectHandler handler;

    private volatile int hashCode = 0;

    public LocalBusinessObjectClientHandler(String ejbId, String internalSessionId, Class interfaceClass,
            BusinessObjectHandler handler) {
        this.ejbId = ejbId;
        this.internalSessionId = internalSessionId;
        this.interfaceClass = interfaceClass;
        this.handler = handler;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // A proxy hands only equals, hashCode and toString of Object to its handler, so the
            // first letter tells them apart; toString falls to the default.
            switch (method.getName().charAt(0)) {
                case 'e':
                    // Compares with the proxy, not this handler: two proxies are equal when their
                    // handlers name the same bean, session and interface.
                    return isIdentical(proxy, args[0]);
                case 'h':
                    return hashCode();
                default:
                    return InvocationHandlerUtil.invokeJavaObjectMethod(this, method, args);
            }
        }

        return handler.invoke(interfaceClass, method, args);
    }

    private boolean isIdentical(Object proxy, Object arg) {
        if (proxy == arg)
            return true;

        if (arg == null || !Proxy.isProxyClass(arg.getClass()))
            return false;

        final Object other = Proxy.getInvocationHandler(arg);
        if (!(other instanceof LocalBusinessObjectClientHandler))
            return false;

        final LocalBusinessObjectClientHandler that = (LocalBusinessObjectClientHandler) other;

        return ejbId.equals(that.ejbId) && internalSessionId.equals(that.internalSessionId)
                && interfaceClass.equals(that.interfaceClass);
    }

    public int hashCode() {
        // Computed once and cached; volatile, so other threads see the stored value.
        if (hashCode == 0) {
            // The interface is left out of the hash: equal proxies still hash alike, and views of
            // one session merely collide. Example: 3 and 5 give 29 * 3 + 5 = 92.
            int result = ejbId.hashCode();
            result = 29 * result + internalSessionId.hashCode();
            hashCode = result;
        }
        return hashCode;
    }

    public SerializableObjectFactory getSerializableObjectFactory() {
        // Only names go to the factory; the BusinessObjectHandler isn't passed, so the receiving
        // side rebuilds its own.
        return new SerializableBusinessObjectHandler(ejbId, internalSessionId, interfaceClass.getName());
    }
}
