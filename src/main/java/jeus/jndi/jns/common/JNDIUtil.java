/*
 * Offers static helpers for naming code: tests whether a bound object refers to a JNSContext,
 * chooses which replicate flag of an Environment applies to it, and turns any Throwable into a
 * NamingException.
 */
package jeus.jndi.jns.common;

import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.Reference;

import jeus.security.spi.SecurityRuntimeException;

/**
 * Utility methods for the JNS naming service.
 *
 */
public class JNDIUtil {

    /**
     * JNS server identifier
     */
    public static final String JNDI_ID = "JNSServer";

    /**
     * JNS server identifier in cluster
     */
    public static final String JNDI_CLUSTER_ID = "JNSServer-Clustering";

    /**
     * Property key naming the local connection implementation class.
     */
    public static final String LOCAL_CONNECTION_IMPL_CLASS = "jeus.jndi.jns.localconnection.impl";

    /**
     * When set, DynamicLinkRef skips remote lookups, returning a new Object, and skips error
     * logging.
     */
    static boolean unitTestMode = false;
    
    public static boolean isUnitTestMode() {
        return unitTestMode;
    }

    /**
     * Context references follow the replicateContext flag, and all other objects follow the
     * replicate flag.
     */
    static public boolean isReplicateBinding(Object obj, Environment bindEnv) {
        if (isJNSContext(obj)) {
            return bindEnv.getReplicateContext();
        }
        return bindEnv.getReplicate();
    }

    /**
     * Returns false for null and for anything that is not a Reference.
     */
    public static boolean isJNSContext(Object oldValue) {
        return (oldValue instanceof Reference) && ((Reference) oldValue).getClassName().equals("jeus.jndi.JNSContext");
    }

    static public boolean isJNSContext(String className) {
        return (className.equals("jeus.jndi.JNSContext"));
    }

    /**
     * A NamingException is returned unchanged. A SecurityRuntimeException becomes a
     * NoPermissionException that keeps only the message. Any other Throwable is wrapped with its
     * toString text and kept as the root cause.
     */
    public static NamingException makeNamingException(Throwable e) {
        if (e instanceof NamingException)
            return (NamingException) e;
        if (e instanceof SecurityRuntimeException)
            return new NoPermissionException(e.getMessage());
        NamingException ne = new NamingException(e.toString());
        ne.setRootCause(e);
        return ne;
    }

}
