package jeus.jndi.jns.delegate;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Makes objects transportable for the remote contexts, through JNSTransportableObjectFactory.
 */
public class JEUSNamingManager {

    private static final TransportableObjectFactory factory = new JNSTransportableObjectFactory();

    private JEUSNamingManager() {
    }

    /**
     * Returns the object in a form that can be sent to a remote caller, or null when it has none.
     */
    public static Object getTransportableInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
            throws NamingException {
        try {
            return factory.getObjectInstance(obj, name, nameCtx, environment);
        } catch (NamingException e) {
            // Naming failures from the factory pass through unchanged. Any other exception becomes
            // a NamingException that names the object and keeps the original as root cause.
            throw e;
        } catch (Exception e) {
            NamingException ne = new NamingException("Making " + obj + " transportable failed.");
            ne.setRootCause(e);
            throw ne;
        }
    }
}
