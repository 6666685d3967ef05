package jeus.rmi.spec.server;

import java.net.MalformedURLException;

/**
 * Class annotation and class loading for marshalled objects; hands on to
 * java.rmi.server.RMIClassLoader.
 */
public final class RMIClassLoader {

    private RMIClassLoader() {
    }

    /**
     * Returns the codebase to annotate a class with, or null.
     */
    public static String getClassAnnotation(Class<?> cl) {
        // A null class gives null without asking the JDK.
        return cl == null ? null : java.rmi.server.RMIClassLoader.getClassAnnotation(cl);
    }

    public static Class<?> loadClass(String codebase, String name, ClassLoader defaultLoader)
            throws MalformedURLException, ClassNotFoundException {
        // Arguments pass to the JDK unchanged, so its codebase rules and installed provider apply.
        return java.rmi.server.RMIClassLoader.loadClass(codebase, name, defaultLoader);
    }

    public static Class<?> loadProxyClass(String codebase, String[] interfaces, ClassLoader defaultLoader)
            throws MalformedURLException, ClassNotFoundException {
        return java.rmi.server.RMIClassLoader.loadProxyClass(codebase, interfaces, defaultLoader);
    }
}
