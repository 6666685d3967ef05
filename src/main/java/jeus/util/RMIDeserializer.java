/*
 * Deserializes objects while choosing the class loader for each class: an explicit loader if set,
 * otherwise the thread's context loader, or this class's own loader if there is none. resolveClass
 * builds array classes from their component type and passes other names to loadClassFromLoaders.
 * That method falls back to this class's loader and then to remote loading. Remote loading reads a
 * codebase string from the stream itself and asks RemoteClassLoaderRepository for a loader of that
 * codebase, cached per parent loader.
 */
package jeus.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Util;

public class RMIDeserializer extends ObjectInputStream {
    /**
     * Null means classes resolve through the thread's context class loader at each lookup.
     */
    private ClassLoader loader;

    public RMIDeserializer(InputStream in) throws IOException {
        this(in, null);
    }

    public RMIDeserializer(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        // Enables resolveObject calls, and that override returns each object unchanged.
        enableResolveObject(true);
        this.loader = loader;
    }

    /**
     * With false, loader stays null and resolution uses the context loader, as in the one-argument
     * constructor.
     */
    public RMIDeserializer(InputStream in, boolean notUseContextLoader) throws IOException {
        super(in);
        enableResolveObject(true);

        if(notUseContextLoader){
            loader = RMIDeserializer.class.getClassLoader();
        }
    }

    @Override
    protected java.lang.Class resolveClass(ObjectStreamClass classDesc)
            throws ClassNotFoundException {
        String cname = classDesc.getName();
        // True when the missing context loader was replaced by this class's loader, so the later
        // fallback to that same loader is skipped.
        boolean useRootClassLoaderAsContextCl = false;

        ClassLoader contextClassLoader;

        if (loader != null) {
            contextClassLoader = loader;
        } else {
            contextClassLoader = Thread.currentThread().getContextClassLoader();
            if (contextClassLoader == null) {
                // no context class loader, fall back to this class's loader
                contextClassLoader = RMIDeserializer.class.getClassLoader();
                useRootClassLoaderAsContextCl = true;
            }
        }

        assert contextClassLoader != null;

        // Array names are resolved by hand: count the leading '[', load the component, then take
        // the class of a zero-length array with that many dimensions. For "[[Ljava.lang.String;"
        // dcount is 2, and the component name between 'L' and ';' is "java.lang.String".
        if (cname.startsWith("[")) {
            // An array
            int dcount;
            for (dcount = 1; cname.charAt(dcount) == '['; dcount++) {
            }
            Class component;

            if (cname.charAt(dcount) == 'L') {
                String className = cname.substring(dcount + 1, cname.length() - 1);
                component = loadClassFromLoaders(className, contextClassLoader, useRootClassLoaderAsContextCl);
            } else {
                // A primitive descriptor such as "[I" must end right after its type letter.
                if (cname.length() != dcount + 1)
                    throw new ClassNotFoundException(cname);// malformed
                component =
                        ObjectInputStreamWithLoader.primitiveType(cname.charAt(dcount));
            }
            int dim[] = new int[dcount];
            for (int i = 0; i < dcount; i++)
                dim[i] = 0;
            // Zero sizes make an empty array whose class is the one needed; the array itself is
            // discarded.
            return Array.newInstance(component, dim).getClass();
        } else {
            return loadClassFromLoaders(cname, contextClassLoader, useRootClassLoaderAsContextCl);
        }
    }

    /**
     * Tries the chosen loader first, then this class's loader unless it was the chosen one, then
     * remote loading. The Throwable from the first attempt is the one passed to loadRemoteClass.
     */
    private Class loadClassFromLoaders(String className, ClassLoader contextClassLoader,
            boolean useRootClassLoaderAsContextCl) throws ClassNotFoundException {
        Class component;
        try {

            // best effort. try to load class with current class loader.
            component = contextClassLoader.loadClass(className);
        } catch (Throwable e) {
            // if not found class using it, try to use remote class loading.
            if (useRootClassLoaderAsContextCl) {
                component = loadRemoteClass(this, className, contextClassLoader, e);
            } else {
                // try to load from RMIDeserializer class loader.
                try {
                    component = RMIDeserializer.class.getClassLoader().loadClass(className);
                } catch (Throwable t) {
                    // try to load class from remote servers.
                    component = loadRemoteClass(this, className, contextClassLoader, e);
                }
            }
        }
        return component;
    }

    /**
     * Reads the next UTF string from the stream as the codebase, so remote loading consumes stream
     * data and needs the writer to have put a codebase after the class descriptor. An empty
     * codebase, end of stream or another read error each becomes ClassNotFoundException. The
     * ClassNotFoundException from the empty case is not an IOException, so the catches below pass
     * it through.
     */
    private Class loadRemoteClass(ObjectInputStream ois, String className,
                                  ClassLoader parentClassLoader,
                                  Throwable e)     throws ClassNotFoundException {
        String classdir = "";
        try {
            classdir = ois.readUTF();
            if (classdir.equals("")) {
                throw new ClassNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Util._13, className) + e);
            }
        } catch (EOFException ex) {
            // no codebase was written after the class descriptor
            ClassNotFoundException e1 =
                    new ClassNotFoundException("EOF detected for the name of remote class, maybe the class is not for EJB, "
                                               + "please add the library for the class "+ className + ": context classloader=" + parentClassLoader + ", RMIDeserializer classloader=" + RMIDeserializer.class.getClassLoader());
            throw e1;
        } catch (IOException ex) {
            ClassNotFoundException e1 =
                    new ClassNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Util._14, new String[]{classdir, className,
                                                parentClassLoader.toString()}),
                                               ex);
            throw e1;
        }

        try {
            // Uses one repository per parent loader. getRemoteLoader reuses a cached loader only
            // for an identical codebase and rejects a codebase without the "___" separator with
            // IllegalArgumentException, which is wrapped below like any other failure.
            RemoteClassLoaderRepository remoteClassLoaderRepository =
                    RemoteClassLoaderRepository.getRemoteClassLoaderRepository(parentClassLoader);
            ClassLoader loader =
                    remoteClassLoaderRepository.getRemoteLoader(classdir, parentClassLoader);
            return loader.loadClass(className);
        } catch (Throwable ex) {
            ClassNotFoundException e1 =
                    new ClassNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Util._14, new String[]{classdir, className,
                                                parentClassLoader.toString()}),
                                               ex);
            throw e1;
        }
    }

    @Override
    protected Object resolveObject(Object obj)
            throws IOException {
        // Returns each object as read.
        return obj;
    }
}
