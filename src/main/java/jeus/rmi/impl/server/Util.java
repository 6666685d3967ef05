package jeus.rmi.impl.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.StubNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.rmi.spec.server.RemoteObjectInvocationHandler;
import jeus.rmi.spec.server.RemoteRef;
import jeus.rmi.spec.server.RemoteStub;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_RMI;
import jeus.util.properties.JeusRMIProperties;

/**
 * Helpers of the RMI runtime: method hashes, remote interfaces, and the making of stubs.
 */
public final class Util {

    private Util() {
    }

    /**
     * Returns the hash that identifies a method in a call: the first eight bytes, little endian, of
     * the SHA-1 digest of the method's name and descriptor written as UTF.
     */
    public static long computeMethodHash(Method m) {
        // Byte i of the digest is added at bits 8i to 8i+7, so the first digest byte is the
        // lowest: digest bytes 0x01, 0x02, ... give a hash ending in 0x0201.
        long hash = 0;
        ByteArrayOutputStream sink = new ByteArrayOutputStream(127);
        try {
            // "SHA" is SHA-1; without it no hash can be made, so this becomes a SecurityException
            // instead of a return value.
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Every byte written goes through the digest; the sink only collects the same bytes.
            // writeUTF puts a two-byte length first, so the length is hashed too.
            DataOutputStream out = new DataOutputStream(new java.security.DigestOutputStream(sink, md));
            out.writeUTF(getMethodNameAndDescriptor(m));
            // Flushed so that every byte written has reached the digest before the digest is
            // taken.
            out.flush();
            byte[] hashValue = md.digest();
            // SHA-1 gives 20 bytes and only the first 8 are used; the min covers a shorter digest.
            for (int i = 0; i < Math.min(8, hashValue.length); i++) {
                // The & 0xFF keeps a negative byte from spreading ones into the higher bits: byte
                // -1 adds 255 << 8i, not -1.
                hash += ((long) (hashValue[i] & 0xFF)) << (i * 8);
            }
        } catch (IOException ignore) {
            // An I/O failure gives -1 instead of an exception.
            hash = -1;
        } catch (NoSuchAlgorithmException complain) {
            throw new SecurityException(complain.getMessage());
        }
        return hash;
    }

    /**
     * For foo(int, String) returning void this gives "foo(ILjava/lang/String;)V".
     */
    private static String getMethodNameAndDescriptor(Method m) {
        StringBuilder desc = new StringBuilder(m.getName());
        desc.append('(');
        for (Class<?> paramType : m.getParameterTypes()) {
            desc.append(getTypeDescriptor(paramType));
        }
        desc.append(')');
        desc.append(getTypeDescriptor(m.getReturnType()));
        return desc.toString();
    }

    private static String getTypeDescriptor(Class<?> type) {
        if (type.isPrimitive()) {
            if (type == int.class) return "I";
            if (type == boolean.class) return "Z";
            if (type == byte.class) return "B";
            if (type == char.class) return "C";
            if (type == short.class) return "S";
            if (type == long.class) return "J";
            if (type == float.class) return "F";
            if (type == double.class) return "D";
            // void.class counts as primitive, so a void return type reaches this line.
            return "V";
        } else if (type.isArray()) {
            // Class names of arrays are already descriptors apart from the dots: String[] gives
            // "[Ljava/lang/String;" and int[] gives "[I".
            return type.getName().replace('.', '/');
        } else {
            return "L" + type.getName().replace('.', '/') + ";";
        }
    }

    /**
     * Returns the remote interfaces (those extending Remote) a class and its superclasses
     * implement.
     */
    public static Class<?>[] getRemoteInterfaces(Class<?> remoteClass) {
        // Keeps the order found, the class before its superclasses, and drops an interface a
        // superclass declares again. Only interfaces declared directly on a class in the chain are
        // looked at.
        Set<Class<?>> list = new LinkedHashSet<Class<?>>();
        for (Class<?> cl = remoteClass; cl != null; cl = cl.getSuperclass()) {
            for (Class<?> intf : cl.getInterfaces()) {
                if (Remote.class.isAssignableFrom(intf)) {
                    list.add(intf);
                }
            }
        }
        return list.toArray(new Class<?>[list.size()]);
    }

    /**
     * Appends to names without clearing it; the result is the list's toString, such as "[a.B,
     * a.C]".
     */
    static String getRemoteInterfaceNames(Class<?> cl, List<String> names) {
        for (Class<?> intf : getRemoteInterfaces(cl)) {
            names.add(intf.getName());
        }
        return names.toString();
    }

    /**
     * Names of the remote interfaces of a class, for messages.
     */
    public static String getRemoteInterfaceNames(Class<?> cl) {
        return getRemoteInterfaceNames(cl, new ArrayList<String>());
    }

    /**
     * Returns the stub of an exported object: an instance of the generated stub class
     * (implementation class name + "_Stub") when one is found for the class or a superclass and
     * stub classes are not ignored, otherwise a dynamic proxy that implements the remote
     * interfaces and JeusProxyMarker. A proxy gets the cluster support of the cluster type, when
     * one is given (not -1).
     */
    public static Remote createProxy(Class<?> implClass, RemoteRef clientRef, int clusterType)
            throws RemoteException {
        if (!JeusRMIProperties.IGNORE_STUB_CALSS) {
            // Stops at Object; the nearest class in the chain with a loadable "_Stub" class wins.
            for (Class<?> cl = implClass; cl != null && cl != Object.class; cl = cl.getSuperclass()) {
                Class<?> stubClass;
                try {
                    // Loaded with the class's own loader and not initialized.
                    stubClass = Class.forName(cl.getName() + "_Stub", false, cl.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                // A stub class that is found but cannot be made throws; no proxy is tried then.
                return createStub(stubClass, clientRef);
            }
        }
        Class<?>[] remoteInterfaces = getRemoteInterfaces(implClass);
        // Without a remote interface there is nothing for a proxy to implement.
        if (remoteInterfaces.length == 0) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._700, implClass.getName()));
        }
        Class<?>[] interfaces = new Class<?>[remoteInterfaces.length + 1];
        System.arraycopy(remoteInterfaces, 0, interfaces, 0, remoteInterfaces.length);
        interfaces[remoteInterfaces.length] = JeusProxyMarker.class;
        RemoteObjectInvocationHandler handler = new RemoteObjectInvocationHandler(clientRef);
        Remote proxy;
        try {
            // Proxy.newProxyInstance throws IllegalArgumentException for interfaces it cannot
            // combine or cannot see from this loader.
            proxy = (Remote) Proxy.newProxyInstance(implClass.getClassLoader(), interfaces, handler);
        } catch (IllegalArgumentException e) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._701), e);
        }
        // Set after the proxy exists, because the cluster support is given the proxy.
        if (clusterType != -1) {
            handler.setClusterSupport(StubClusterSupport.createStubClusterSupport(clusterType, proxy));
        }
        return proxy;
    }

    /**
     * The stub class must extend RemoteStub and have a public constructor taking a RemoteRef.
     */
    private static RemoteStub createStub(Class<?> stubClass, RemoteRef ref) throws StubNotFoundException {
        if (!RemoteStub.class.isAssignableFrom(stubClass)) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._406, stubClass.getName()));
        }
        try {
            Constructor<?> cons = stubClass.getConstructor(RemoteRef.class);
            return (RemoteStub) cons.newInstance(ref);
        } catch (NoSuchMethodException e) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._402, stubClass.getName()), e);
        } catch (IllegalAccessException e) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._404, stubClass.getName()), e);
        } catch (Exception e) {
            throw new StubNotFoundException(JeusMessageBundles.getMessage(JeusMessage_RMI._405, stubClass.getName()), e);
        }
    }
}
