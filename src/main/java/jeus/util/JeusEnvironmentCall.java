/*
 * Routes JNDI java: URL context creation and CSI server interceptor creation through one shared
 * instance chosen at class load. A static initializer tries to load
 * jeus.util.JeusServerEnvironmentCall by name and replace the default instance with it. If
 * loading, instantiating or casting fails with an Exception, the default stays. The public static
 * methods forward to the chosen instance's protected Internal methods, which a subclass can
 * override.
 */
package jeus.util;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.jndi.jns.url.java.JavaClientURLContext;
import jeus.jndi.jns.url.java.JavaServerURLContext;
import jeus.jndi.jns.url.java.JavaURLContext;
import jeus.util.server.JeusEnvironment;

import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Shortcut for ease of use the called operation on the JeusEnvironment.
 */
public class JeusEnvironmentCall {
    private static JeusEnvironmentCall call = new JeusEnvironmentCall();

    static {
        try {
            Class c = JeusEnvironmentCall.class.getClassLoader().loadClass("jeus.util.JeusServerEnvironmentCall");
            call = (JeusEnvironmentCall) c.newInstance();
        } catch (Exception e) {
            // It's client context.
        }
    }

    public static Context createJavaURLContext(Hashtable env) {
        return call.createJavaURLContextInternal(env);
    }

    public static Context createJavaURLContext(String nameInNamespace, Hashtable env) {
        return call.createJavaURLContextInternal(nameInNamespace, env);
    }

    protected Context createJavaURLContextInternal(Hashtable env) {
        // Delegates with an empty name in namespace.
        return createJavaURLContextInternal("", env);
    }

    protected Context createJavaURLContextInternal(String nameInNamespace, Hashtable env) {
        // The client container check comes first, so it wins even if a server or embedded check
        // would also hold; if none holds, a plain JavaURLContext is built.
        if (JeusEnvironment.isClientContainer()) {
            return new JavaClientURLContext(nameInNamespace, env);
        } else if (JeusEnvironment.isServerContext() || JeusEnvironment.isEmbeddedContainer()) {
            return new JavaServerURLContext(nameInNamespace, env);
        } else {
            return new JavaURLContext(nameInNamespace, env);
        }
    }

    public static ServerRequestInterceptor createCSIServerRequestInterceptor(Codec codec) {
        return call.createCSIServerRequestInterceptorInternal(codec);
    }

    /**
     * The default gives no interceptor; only an instance loaded in the static initializer can
     * supply one.
     */
    protected ServerRequestInterceptor createCSIServerRequestInterceptorInternal(Codec codec) {
        return null;
    }
}
