package jeus.corba;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.ORB;

/**
 * Keeps the ORBs of the process: the interoperable (EE) ORB of the server, made by
 * ServerORBManager when interoperability is enabled, and otherwise a plain ORB made on first use.
 * It also keeps the CSI security settings of the EJBs by the name of their POA.
 */
public class ORBManager {

    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.corba");

    /** The interoperable ORB of the server; null until ServerORBManager makes it. */
    protected static ORB interopORB;

    /** Whether the interoperable ORB is running. */
    protected static boolean enableInterop;

    protected static int orbPort;

    protected static int orbSSLPort;

    protected static int orbSSLMutualAuthPort;

    /** The ORB of the process when no interoperable ORB runs; made on first use. */
    protected static ORB defaultORB;

    /**
     * Keyed by POA name. The add and remove methods are not synchronized, so the map must handle
     * concurrent calls. It rejects null keys and values with NullPointerException.
     */
    private static final Map<String, SecurityInteropType> ejbCSIDescriptors =
            new ConcurrentHashMap<String, SecurityInteropType>();

    /**
     * Makes the RMI-IIOP and ORB singleton delegates of the process those of the EE ORB.
     */
    protected static void setORBSystemProperties() {
        // These must be set before the process first uses the RMI-IIOP delegates or the ORB
        // singleton, because those are looked up only once.
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.Util");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.sun.corba.ee.impl.javax.rmi.CORBA.StubDelegateImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass",
                "com.sun.corba.ee.impl.javax.rmi.PortableRemoteObject");
    }

    /**
     * Sets the ORB of the process.
     */
    protected static synchronized void setORB(ORB orb) {
        // Replaces the plain ORB without shutting the previous one down.
        defaultORB = orb;
    }

    public static boolean isEnableInterop() {
        return enableInterop;
    }

    /**
     * The interoperable ORB when it runs, else the plain ORB of the process.
     */
    public static ORB getORB() {
        if (enableInterop) {
            return interopORB;
        }
        return getDefaultORB();
    }

    /**
     * The plain ORB of the process, made on first use; in a server whose interoperable ORB runs,
     * that ORB.
     */
    public static synchronized ORB getDefaultORB() {
        // While interop is on, no plain ORB is made; even this method returns the interoperable
        // ORB.
        if (enableInterop) {
            return interopORB;
        }
        if (defaultORB == null) {
            // With no arguments or properties, ORB.init picks the ORB class from the
            // org.omg.CORBA.ORBClass system property or the platform default.
            defaultORB = ORB.init(new String[0], new Properties());
        }
        return defaultORB;
    }

    /**
     * The ORB that CORBA naming contexts use: in a server, its interoperable ORB when that runs;
     * otherwise the plain ORB.
     */
    public static ORB getORBForNaming(boolean inServer) {
        // Outside a server, a plain ORB is used even when interop is enabled in this process.
        if (inServer && enableInterop) {
            return interopORB;
        }
        return getDefaultORB();
    }

    public static void addEJBCSIDescriptor(String poaName, SecurityInteropType descriptor) {
        ejbCSIDescriptors.put(poaName, descriptor);
    }

    public static void removeEJBCSIDescriptor(String poaName) {
        ejbCSIDescriptors.remove(poaName);
    }

    /**
     * Shuts the ORBs of the process down.
     */
    public static synchronized void destroy() {
        // Each ORB is shut down separately, so a failure in one does not stop the other.
        // shutdown(false) does not wait for requests in progress.
        if (interopORB != null) {
            try {
                interopORB.shutdown(false);
                interopORB.destroy();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, and logged at FINE; the fields below are
                // cleared either way.
                logger.log(java.util.logging.Level.FINE, "ORB shutdown failed", e);
            }
            interopORB = null;
            // With interop off, getORB and getDefaultORB go back to a plain ORB, which is made
            // again on next use.
            enableInterop = false;
        }
        if (defaultORB != null) {
            try {
                defaultORB.shutdown(false);
                defaultORB.destroy();
            } catch (RuntimeException e) {
                logger.log(java.util.logging.Level.FINE, "ORB shutdown failed", e);
            }
            defaultORB = null;
        }
        // The CSI settings are dropped too, so EJBs deployed after a restart must add theirs
        // again.
        ejbCSIDescriptors.clear();
    }
}
