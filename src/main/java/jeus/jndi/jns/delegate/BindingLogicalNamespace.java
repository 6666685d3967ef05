package jeus.jndi.jns.delegate;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContext;
import jeus.jndi.jns.url.java.JavaURLContext;

/**
 * Binds the names of the logical namespaces of the running component (java:comp, java:module,
 * java:app) in the naming server, under the java:global names that the java: URL contexts look
 * them up by (see JavaURLContext.getGlobalName). Other names are bound as they are.
 */
public class BindingLogicalNamespace {

    private BindingLogicalNamespace() {
    }

    public static void bind(String name, Object obj, Hashtable env) throws NamingException {
        // Each call opens its own context and closes it even when the operation fails.
        Context ctx = getContext(env);
        try {
            ctx.bind(toGlobalName(name, env), obj);
        } finally {
            ctx.close();
        }
    }

    public static void rebind(String name, Object obj) throws NamingException {
        // A null environment gets the defaults that getContext adds.
        rebind(name, obj, null);
    }

    public static void rebind(String name, Object obj, Hashtable env) throws NamingException {
        Context ctx = getContext(env);
        try {
            ctx.rebind(toGlobalName(name, env), obj);
        } finally {
            ctx.close();
        }
    }

    public static void unbind(String name, Hashtable env) throws NamingException {
        Context ctx = getContext(env);
        try {
            ctx.unbind(toGlobalName(name, env));
        } finally {
            ctx.close();
        }
    }

    /**
     * Removes a logical context and what is bound in it; a context that was never bound is
     * ignored.
     */
    public static void destroySubcontext(String name, Hashtable env) throws NamingException {
        Context ctx = getContext(env);
        try {
            // Only a missing name is ignored; other naming errors still reach the caller.
            ctx.destroySubcontext(toGlobalName(name, env));
        } catch (NameNotFoundException ignored) {
        } finally {
            ctx.close();
        }
    }

    private static String toGlobalName(String name, Hashtable env) throws NamingException {
        // The java: URL context maps the name, and a name outside the logical namespaces comes
        // back as it is.
        return new JavaURLContext(env).getGlobalName(name);
    }

    private static Context getContext(Hashtable env) throws NamingException {
        // Copied so that the defaults put below do not change the caller's table.
        Hashtable ctxEnv = env == null ? new Hashtable() : (Hashtable) env.clone();
        // A factory chosen by the caller is kept.
        if (ctxEnv.get(Context.INITIAL_CONTEXT_FACTORY) == null) {
            ctxEnv.put(Context.INITIAL_CONTEXT_FACTORY, JNSConstants.JNS_CONTEXT_FACTORY);
        }
        // the contexts of the application, module and component names are made as they are needed
        if (ctxEnv.get(JNSContext.FORCED_BINDINGS) == null) {
            ctxEnv.put(JNSContext.FORCED_BINDINGS, "true");
        }
        // the naming server's own context, so java: names are not sent to the URL contexts
        return (Context) new InitialContext(ctxEnv).lookup("");
    }
}
