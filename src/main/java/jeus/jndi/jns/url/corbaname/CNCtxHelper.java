package jeus.jndi.jns.url.corbaname;

import org.glassfish.jndi.cosnaming.CNCtxFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;

/**
 * Builds a CosNaming context rooted at the given object reference by passing its string form as
 * the provider URL.
 */
public final class CNCtxHelper {
    public static Context getInstance(ORB orb, org.omg.CORBA.Object ncref, Hashtable env) throws NamingException {
        try {
            //Building the context factory that represents the root context of ncref
            //Using the (java.naming.provider.url: ncrefstr) as the environment
            //to create the Initial Context factory

            if(env != null) {
                env = (Hashtable) env.clone(); //so original is not damaged
            } else {
                env = new Hashtable();
            }
            String ncrefStr = orb.object_to_string(ncref);
            // Replaces any provider URL already present in the copied environment.
            env.put(Context.PROVIDER_URL, ncrefStr); //ncrefStr representing the ncref
            CNCtxFactory ctxfactory = new CNCtxFactory();
            return ctxfactory.getInitialContext(env);
        } catch(RuntimeException ex) {
            // Only runtime exceptions are printed here. A NamingException passes through
            // untouched.
            ex.printStackTrace();
            throw ex;
        }
    }
}
