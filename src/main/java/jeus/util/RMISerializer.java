/*
 * An object output stream for RMI that replaces exported remote objects with their stubs and
 * writes a codebase string after each remote class descriptor. The constructor flushes the stream
 * header and turns on object replacement. After that, replaceObject runs for each object written
 * and annotateClass runs for each class descriptor. annotateClass first asks getCodeBase for a
 * module-specific location, then falls back to the configured RMI codebase, then to the RMI class
 * annotation.
 */
package jeus.util;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteObjectInvocationHandler;

import javax.rmi.CORBA.Stub;

import jeus.ejb.JeusRemoteClassLoader;
import jeus.ejb.bean.rmi.RMIInterceptorProvider;
import jeus.ejb.bean.rmi.RMIStub;
import jeus.ejb.webserver.ClassFTPOperation;
import jeus.rmi.impl.server.JeusProxyMarker;
import jeus.rmi.spec.server.RemoteStub;
import jeus.server.classloader.RootClassLoader;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.cnet.classftp.ClassFTPClassLoader;
import jeus.util.message.JeusMessage_Util;
import jeus.util.properties.JeusEJBProperties;

public class RMISerializer extends ObjectOutputStream {
    /**
     * Fallback annotation, used when getCodeBase finds nothing; it is read once when the class is
     * loaded.
     */
    private static String codebase = JeusEJBProperties.RMI_CODEBASE;

    public RMISerializer(OutputStream out) throws IOException {
        super(out);

        // Flushing pushes the stream header out at once, so the receiving side can build its input
        // stream without waiting for data.
        flush();

        try {
            // If replacement is not permitted, the SecurityException is swallowed and objects are
            // written without stub substitution.
            enableReplaceObject(true);
        } catch (SecurityException t) {
        }
    }

    @Override
    protected void annotateClass(Class cl) throws IOException {
        // Non-remote classes get no annotation, so nothing extra is written after their
        // descriptors.
        if (!Remote.class.isAssignableFrom(cl)) {
            return;
        }

        String ejbcodebase = getCodeBase(cl);
        if (ejbcodebase != null) {
            writeUTF(ejbcodebase);
        } else if (codebase != null) {
            writeUTF(codebase);
        } else {
            // When none of the three sources yields a value, no string is written for this class.
            String classAnnotation = RMIClassLoader.getClassAnnotation(cl);
            if (classAnnotation != null) {
                writeUTF(classAnnotation);
            }
        }
    }

    /**
     * Returns null if the helper's loader is not a RootClassLoader, no recognized loader holds the
     * class, no module path is found, or any Throwable is raised.
     */
    private String getCodeBase(Class cl) {
        try {
            ClassLoader loader = RootClassLoaderHelper.loader;
            if (loader instanceof RootClassLoader) {
                ClassLoader ejbArchiveLoader = cl.getClassLoader();
                String moduleName;

                if (ejbArchiveLoader instanceof JeusRemoteClassLoader) {
                    moduleName = ((JeusRemoteClassLoader) ejbArchiveLoader).getCodeBasePath(cl.getName());
                } else if (ejbArchiveLoader instanceof ClassFTPClassLoader) {
                    return ((ClassFTPClassLoader) ejbArchiveLoader).getUrlString();
                } else {
                    // When the class's own loader is not recognized, the engine container loader
                    // is tried instead.
                    loader = ((RootClassLoader) loader).getEngineContainerClassLoader();
                    if (loader instanceof JeusRemoteClassLoader) {
                        moduleName = ((JeusRemoteClassLoader) loader).getCodeBasePath(cl.getName());
                    } else {
                        return null;
                    }
                }

                // Registers the module path with ClassFTPOperation before the URL is built.
                if (moduleName != null)
                    ClassFTPOperation.addCodeBaseArchive(moduleName);
                if (moduleName == null) {
                    return null;
                } else if (moduleName.endsWith(".jar")) {
                    return System.getProperty("jeus.ejb.codebase") + moduleName;
                } else {
                    return System.getProperty("jeus.ejb.codebase") +
                            moduleName + cl.getName().replace('.', File.separatorChar) + ".class";
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        try {
            // CORBA stubs and non-remote objects are written unchanged.
            if (obj instanceof Remote && !(obj instanceof Stub)) {
                if (obj instanceof RemoteObjectInvocationHandler) {
                    return obj;
                } else {
                    Object stub;

                    // Objects already in JEUS stub or proxy form are written as they are.
                    if (obj instanceof RemoteStub ||
                        obj instanceof JeusProxyMarker ||
                        obj instanceof jeus.rmi.spec.server.RemoteObjectInvocationHandler) {
                        stub = (obj instanceof RemoteStub ||
                                obj instanceof jeus.rmi.spec.server.RemoteObjectInvocationHandler ||
                                obj instanceof JeusProxyMarker) ? obj :
                               jeus.rmi.spec.server.RemoteObject.toStub((Remote) obj);
                    } else {
                        try {
                            // Standard RMI objects are replaced by their stub; an unexported
                            // object raises NoSuchObjectException and is written as itself.
                            stub = RemoteObject.toStub((Remote) obj);
                        } catch (NoSuchObjectException ex) {
                            return obj;
                        }
                    }

                    // Copies the server object's client interceptor onto the stub, so the
                    // interceptor is serialized with the stub.
                    if ((stub instanceof RMIStub) && (obj instanceof RMIInterceptorProvider)) {
                        ((RMIStub) stub).setClientInterceptor(((RMIInterceptorProvider) obj).getClientInterceptor());
                    }

                    return stub;
                }
            } else {
                return obj;
            }
        } catch (Throwable ex) {
            // Any failure is rethrown as an IOException whose message is a localized text followed
            // by the cause.
            ex.printStackTrace();
            throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Util._15) + ex);
        }
    }
}
