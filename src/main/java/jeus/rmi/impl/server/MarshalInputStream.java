package jeus.rmi.impl.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Proxy;

import jeus.rmi.spec.server.RMIClassLoader;
import jeus.util.properties.JeusRMIProperties;

/**
 * Reads objects written by MarshalOutputStream: each class comes with its codebase annotation
 * (a byte 0 for none, or 1 and the codebase). Classes are looked up first in the given class
 * loader, then in the thread's context class loader and the annotated codebase.
 */
public class MarshalInputStream extends ObjectInputStream {

    private ClassLoader firstClassLoader;

    public MarshalInputStream(InputStream in) throws IOException {
        this(in, null);
    }

    public MarshalInputStream(InputStream in, ClassLoader firstClassLoader) throws IOException {
        super(in);
        this.firstClassLoader = firstClassLoader;
    }

    public void setFirstClassLoader(ClassLoader firstClassLoader) {
        this.firstClassLoader = firstClassLoader;
    }

    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // The annotation is read first, even when firstClassLoader finds the class. Otherwise the
        // next class descriptor would be read from the wrong position in the stream.
        String codebase = readLocation();
        String name = desc.getName();
        if (firstClassLoader != null) {
            try {
                return Class.forName(name, false, firstClassLoader);
            } catch (ClassNotFoundException e) {
            }
        }
        try {
            // With USE_CODE_BASE_ONLY set, the annotated codebase is read but ignored, and the
            // configured codebase is used.
            return RMIClassLoader.loadClass(JeusRMIProperties.USE_CODE_BASE_ONLY ? JeusRMIProperties.CODE_BASE : codebase,
                    name, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            // primitive types and classes of the platform
            return super.resolveClass(desc);
        }
    }

    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        // The annotation must be consumed here too, before any lookup.
        String codebase = readLocation();
        if (firstClassLoader != null) {
            try {
                Class<?>[] classes = new Class<?>[interfaces.length];
                for (int i = 0; i < interfaces.length; i++) {
                    classes[i] = Class.forName(interfaces[i], false, firstClassLoader);
                }
                // getProxyClass throws IllegalArgumentException when the interfaces cannot form a
                // proxy in that loader. That case falls through to the codebase lookup like a
                // missing class does.
                return Proxy.getProxyClass(firstClassLoader, classes);
            } catch (ClassNotFoundException | IllegalArgumentException e) {
            }
        }
        return RMIClassLoader.loadProxyClass(JeusRMIProperties.USE_CODE_BASE_ONLY ? JeusRMIProperties.CODE_BASE : codebase,
                interfaces, Thread.currentThread().getContextClassLoader());
    }

    private String readLocation() throws IOException {
        // A byte of 0 means no annotation. Any other byte means a UTF codebase string follows.
        return readByte() == 0 ? null : readUTF();
    }
}
