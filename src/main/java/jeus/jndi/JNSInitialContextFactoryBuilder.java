/*
 * Installs itself as the JVM-wide initial context factory builder and creates JNSContextFactory
 * through a caller-supplied class loader, whatever environment is asked for.
 */
package jeus.jndi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

public class JNSInitialContextFactoryBuilder implements
        InitialContextFactoryBuilder {
    /**
     * Static, so each new builder replaces the loader that the already-installed builder uses.
     */
    private static ClassLoader classLoader;

    public JNSInitialContextFactoryBuilder(ClassLoader cl) throws NamingException {
        if (cl == null) {
            throw new NamingException("The class loader is null.");
        }
        classLoader = cl;
        try {
            // NamingManager accepts a builder only once per JVM; if one is already set, the loader
            // above has still been replaced.
            NamingManager.setInitialContextFactoryBuilder(this);
        } catch (IllegalStateException e) {
            // A builder is already installed; keep it.
        }
    }

    @Override
    public InitialContextFactory createInitialContextFactory(Hashtable hashtable) throws NamingException {
        try {
            Class cls = classLoader.loadClass("jeus.jndi.JNSContextFactory");
            return (InitialContextFactory) cls.newInstance();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pr = new PrintWriter(sw);
            e.printStackTrace(pr);
            // The stack trace is folded into the message because no cause is attached.
            throw new NamingException(e.toString() + " : " + sw.toString());
        }
    }
}
