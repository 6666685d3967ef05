/*
 * Removes references to an application's class loader from static caches kept by the JDK and by
 * common libraries. releaseApplicationClasses is the entry point and runs a fixed sequence of
 * release steps. Each step looks up a target class through loadClass or
 * loadClassByThisClassLoaderOnly and reaches a private static field by reflection. It then removes
 * entries tied to the loader, empties the whole map, nulls the field, or removes a ThreadLocal
 * value. Every step catches its own failures, so a missing class or field in one step does not
 * stop the next.
 */
package jeus.service.archive;

import java.beans.Introspector;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.el.BeanELResolver;

import jeus.server.Server;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.JDKVendor;

/**
 * All members are static, and the class holds no state of its own.
 */
public class ClassLoaderLeakPreventer {
    /**
     * Pre load a JDBC thread
     *
     */
    public static void preLoadJDBCThread(final String dataSourceClassName) {
        // Class.forName with one argument resolves through this class's own defining loader, not
        // the application's, and initializes the class; doPrivileged ends permission checks at
        // this frame, so callers on the stack need no extra permissions.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    // Matching is a case-sensitive substring test on the data source class name,
                    // and a null name throws NullPointerException out of run. Each vendor has its
                    // own try, so a missing driver class for one vendor does not skip the other.
                    if (dataSourceClassName.contains("oracle")) {
                        Class.forName("oracle.jdbc.driver.OracleTimeoutThreadPerVM");
                    }
                } catch (ClassNotFoundException ignore) {
                }

                try {
                    if (dataSourceClassName.contains("tibero")) {
                        Class.forName("com.tmax.tibero.jdbc.TbTimeout");
                    }
                } catch (ClassNotFoundException ignore) {
                }
                return null;
            }
        });
    }

    /**
     * <p/>
     * Release Classes from given Classloader
     * </P>
     *
     * @param loader which give a class
     */
    public static void releaseApplicationClasses(ClassLoader loader) {
        // A null loader returns at once, because the private helpers below assume a non-null
        // loader.
        if (loader == null) {
            return;
        }

        // Only ArchiveArrayClassLoader instances get the full set of steps. Any other loader gets
        // just the four steps after this block. The steps do not depend on each other's results.
        if (loader instanceof ArchiveArrayClassLoader) {
            releaseBeanUtils(loader);
            releaseIntrospector(loader);
            releaseFactoryFinder(loader);
            releaseJaxbInjector(loader);
            releaseResourceBundleJDK6(loader);
            releaseResourceManager(loader);
            releaseProxy(loader);
            releasePropertyEditors(loader);
            releaseFacesContextFromThreadLocal(loader);
            releaseDigesterFactory(loader);
            releaseUnicastServerRef(loader);
        }

        releaseLogFactory(loader);
        releaseSerialization(loader);
        releaseNamingResourceManager(loader);
        // Takes no loader: it empties the BeanELResolver caches completely, including entries for
        // every other application.
        releaseELResolver();
    }

    private static void releaseResourceManager(ClassLoader loader) {
        try {
            // loadClass returns null when the class's defining loader is not this loader, the
            // server loader, the root helper loader or the bootstrap loader, and that null skips
            // the step. The cache is keyed by loader, so a single remove drops this loader's
            // entry.
            Class resourceManager = loadClass(loader, "com.sun.naming.internal.ResourceManager");
            if (resourceManager != null) {
                Field urlFactoryCache = resourceManager.getDeclaredField("urlFactoryCache");
                urlFactoryCache.setAccessible(true);
                Map map = (Map) urlFactoryCache.get((Object) null);
                map.remove(loader);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseProxy(final ClassLoader loader) {
        try {
            Class proxy = loadClass(loader, "java.lang.reflect.Proxy");
            if (proxy != null) {
                // Remove all proxy classes associated with this loader
                Field proxyClasses = proxy.getDeclaredField("proxyClasses");
                proxyClasses.setAccessible(true);
                Map map = (Map) proxyClasses.get(null);
                // Removing through the iterator avoids ConcurrentModificationException. Each proxy
                // class whose defining loader equals this loader is dropped.
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    Class clazz = (Class) iter.next();
                    if (loader.equals(clazz.getClassLoader())) {
                        iter.remove();
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        // The class is looked up again in a separate try, so a missing proxyClasses field, which
        // throws above, does not prevent the loaderToCache removal.
        try {
            Class proxy = loadClass(loader, "java.lang.reflect.Proxy");
            if (proxy != null) {
                // Remove from cache hash map
                Field loaderToCache = proxy.getDeclaredField("loaderToCache");
                loaderToCache.setAccessible(true);
                Map map = (Map) loaderToCache.get(null);
                map.remove(loader);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releasePropertyEditors(ClassLoader loader) {
        Map map = null;
        // Matching keys are collected first and removed in a second pass, because removing from
        // the map directly while iterating its key set would break the iteration.
        List<Class> keys = new ArrayList<Class>();
        try {
            Class manager = loadClass(loader, "java.beans.PropertyEditorManager");
            if (manager != null) {
                Field editorCache = null;
                // On IBM JDKs the table is looked up as registeredEditors first. If that field is
                // absent, editorCache stays null and the lookup falls through to registry.
                if (JDKVendor.isIBMJDK()) {
                    try {
                        editorCache = manager.getDeclaredField("registeredEditors");
                    } catch (Throwable th) {
                        // ignore
                    }
                }

                if (editorCache == null) {
                    editorCache = manager.getDeclaredField("registry");
                }

                editorCache.setAccessible(true);
                map = (Map) editorCache.get(null);
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    Class keyClass = (Class) iter.next();
                    Class valueClass = (Class) map.get(keyClass);
                    ClassLoader valueClassLoader = valueClass.getClassLoader();
                    // An editor matches if this loader defined it, or if this loader defined the
                    // class of the editor's own loader. Editors defined by the bootstrap loader
                    // have a null loader and are never removed.
                    if (valueClassLoader != null
                            && (loader.equals(valueClassLoader) || loader.equals(valueClassLoader.getClass().getClassLoader()))) {
                        keys.add(keyClass);
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        // map stays null if the lookup failed, so nothing is removed. A failure partway through
        // removal leaves the remaining keys in place.
        try {
            if (map != null) {
                for (Class clazz : keys) {
                    map.remove(clazz);
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseDigesterFactory(ClassLoader loader) {
        nullifyField(loader, "com.sun.faces.config.DigesterFactory", "versionListener");
    }

    /**
     * Sets a static field to null, but only when the class was defined by this very loader, so a
     * copy of the class found in a parent loader is left untouched. field.set(null, null) needs a
     * static field; an instance field throws here and is ignored.
     */
    private static void nullifyField(ClassLoader loader, String clazz, String fieldName) {
        try {
            Class targetClass = loadClassByThisClassLoaderOnly(loader, clazz);
            if (targetClass != null) {
                Field field = targetClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseJaxbInjector(ClassLoader loader) {
        try {
            // Injector keeps a map keyed by loader, so removing this loader's key drops its entry.
            Class injector = loadClass(loader, "com.sun.xml.bind.v2.runtime.reflect.opt.Injector");
            if (injector != null) {
                Field injectors = injector.getDeclaredField("injectors");
                injectors.setAccessible(true);
                Map map = (Map) injectors.get(null);
                map.remove(loader);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseResourceBundleJDK6(ClassLoader loader) {
        try {
            // clearCache(loader) removes only the bundles cached for that loader.
            ResourceBundle.clearCache(loader);
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseIntrospector(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        try {
            // flushCaches empties the bean info cache for all classes, not only this loader's.
            Introspector.flushCaches();
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseBeanUtils(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        try {
            Class releaseMe = loadClass(loader, "org.apache.commons.beanutils.PropertyUtils");
            if (releaseMe != null) {
                // Passing null as both the parameter types and the arguments selects and invokes
                // the no-argument static clearDescriptors. The com.sun.org-prefixed copy of the
                // library is handled the same way in its own try.
                Method createMethod = releaseMe.getMethod("clearDescriptors", null);
                createMethod.invoke(null, null);
            }
        } catch (Throwable e) {
            // ignore
        }

        try {
            Class releaseMe = loadClass(loader, "com.sun.org.apache.commons.beanutils.PropertyUtils");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("clearDescriptors", null);
                createMethod.invoke(null, null);
            }
        } catch (Throwable e) {
            // ignore
        }

        // getInstance returns the BeanUtilsBean instance, whose beansByClassLoader field holds a
        // ContextClassLoaderLocal; unset with this loader removes the entry stored for it. If
        // either class is unavailable, ctxClLocal stays null and unset is skipped. Only Exception
        // is caught here, unlike the blocks above.
        try {
            Object ctxClLocal = null;
            Class beanUtilsBeanCls = loadClass(loader, "org.apache.commons.beanutils.BeanUtilsBean");
            if (beanUtilsBeanCls != null) {
                Method m = beanUtilsBeanCls.getMethod("getInstance", (Class[]) null);
                Object beanUtilsBean = m.invoke(null, (Object[]) null);
                Field field = beanUtilsBeanCls.getDeclaredField("beansByClassLoader");
                field.setAccessible(true);
                ctxClLocal = field.get(beanUtilsBean);
            }

            Class ctxClLocalCls = loadClass(loader, "org.apache.commons.beanutils.ContextClassLoaderLocal");
            if (ctxClLocalCls != null && ctxClLocal != null) {
                Method m = ctxClLocalCls.getMethod("unset", ClassLoader.class);
                m.invoke(ctxClLocal, loader);
            }
        } catch (Exception e) {
            // ignore
        }

        // Same steps as the block above, run against the com.sun.org-prefixed copy.
        try {
            Object ctxClLocal = null;
            Class beanUtilsBeanCls = loadClass(loader, "com.sun.org.apache.commons.beanutils.BeanUtilsBean");
            if (beanUtilsBeanCls != null) {
                Method m = beanUtilsBeanCls.getMethod("getInstance", (Class[]) null);
                Object beanUtilsBean = m.invoke(null, (Object[]) null);
                Field field = beanUtilsBeanCls.getDeclaredField("beansByClassLoader");
                field.setAccessible(true);
                ctxClLocal = field.get(beanUtilsBean);
            }

            Class ctxClLocalCls = loadClass(loader, "com.sun.org.apache.commons.beanutils.ContextClassLoaderLocal");
            if (ctxClLocalCls != null && ctxClLocal != null) {
                Method m = ctxClLocalCls.getMethod("unset", ClassLoader.class);
                m.invoke(ctxClLocal, loader);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private static void releaseLogFactory(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        try {
            Class releaseMe = loadClass(loader, "org.apache.commons.logging.LogFactory");
            if (releaseMe != null) {
                // release(ClassLoader) is looked up by its exact signature and invoked statically
                // with this loader. The com.sun.org-prefixed copy is handled the same way below.
                Method createMethod = releaseMe.getMethod("release",
                        new Class[]{ClassLoader.class});
                Object[] args = new Object[]{loader};
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
            // ignore
        }
        try {
            Class releaseMe = loadClass(loader, "com.sun.org.apache.commons.logging.LogFactory");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("release",
                        new Class[]{ClassLoader.class});
                Object[] args = new Object[]{loader};
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private static void releaseFactoryFinder(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        try {
            // Both fields are handled inside one try, so if _registeredFactoryNames is missing,
            // the exception ends the step and _factories is left as it is. A null class from
            // loadClass makes removeClassLoader return without doing anything.
            Class releaseMe = loadClass(loader, "javax.faces.FactoryFinder");
            removeClassLoader(loader, releaseMe, "_registeredFactoryNames");
            removeClassLoader(loader, releaseMe, "_factories");
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Removes the loader's key from a static Map field of clazz while holding the map's own
     * monitor. Null arguments make this a no-op, and a missing or inaccessible field is thrown to
     * the caller.
     */
    private static void removeClassLoader(ClassLoader loader, Class clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        if (loader == null || clazz == null || fieldName == null) {
            return;
        }

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        Map cache = (Map) field.get(null);
        if (cache != null) {
            synchronized (cache) {
                cache.remove(loader);
            }
        }
    }

    /**
     * Each of the four maps is emptied in full, not filtered by loader. Separate try blocks keep
     * one missing field from skipping the rest.
     */
    private static void releaseSerialization(ClassLoader loader) {
        try {
            clearMap(null, ObjectStreamClass.class, "reflectors");
        } catch (Throwable t) {
            // ignore
        }

        try {
            clearMap(null, ObjectStreamClass.class, "localDescs");
        } catch (Throwable t) {
            // ignore
        }

        try {
            clearMap(null, ObjectInputStream.class, "subclassAudits");
        } catch (Throwable t) {
            // ignore
        }

        try {
            clearMap(null, ObjectOutputStream.class, "subclassAudits");
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Both static property caches are emptied, and separate try blocks allow either field to be
     * absent.
     */
    private static void releaseELResolver() {
        try {
            clearMap(null, BeanELResolver.class, "properties");
        } catch (Throwable t) {
            // ignore
        }

        try {
            clearMap(null, BeanELResolver.class, "properties2");
        } catch (Throwable t) {
            // ignore
        }
    }

    private static void releaseNamingResourceManager(ClassLoader loader) {
        try {
            Class clazz = loadClass(loader, "com.sun.naming.internal.ResourceManager");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("propertiesCache");
                field.setAccessible(true);
                // The field is cast to WeakHashMap, so a map of another type throws
                // ClassCastException and the step is skipped. Keys are compared with this loader
                // by identity and removed through the iterator while the map's monitor is held.
                WeakHashMap cache = (WeakHashMap) field.get(null);
                if (cache != null) {
                    synchronized (cache) {
                        Iterator i = cache.keySet().iterator();
                        while (i.hasNext()) {
                            Object key = i.next();
                            if (key instanceof ClassLoader && key == loader) {
                                i.remove();
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * methodTableCache is keyed by Class, and only entries whose key class was defined by this
     * loader are removed.
     */
    private static void releaseUnicastServerRef(ClassLoader loader) {
        try {
            Class clazz = loadClass(loader, "sun.rmi.server.UnicastServerRef");
            if (clazz != null) {
                clearClassKeyedMap(loader, null, clazz, "methodTableCache");
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Empties a Map field under the map's own monitor. The field is read from obj, or read as a
     * static field when obj is null. A null class or field name returns without doing anything.
     */
    private static void clearMap(Object obj, Class clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        if (clazz == null || fieldName == null) {
            return;
        }

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        Map cache = (Map) field.get(obj);
        if (cache != null) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    /**
     * Unlike clearMap, this removes only entries whose Class key was defined by exactly this
     * loader, compared by identity. A key of any other type throws ClassCastException to the
     * caller.
     */
    private static void clearClassKeyedMap(ClassLoader loader, Object obj, Class clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        if (clazz == null || fieldName == null) {
            return;
        }

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        Map cache = (Map) field.get(obj);
        if (cache != null) {
            synchronized (cache) {
                Iterator i = cache.keySet().iterator();
                while (i.hasNext()) {
                    Class cls = (Class) i.next();
                    ClassLoader cl = cls.getClassLoader();
                    if (cl == loader) {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Public entry that runs only the faces ThreadLocal cleanup, without the rest of
     * releaseApplicationClasses.
     */
    public static void cleanupDeploymentThreadLocal(ClassLoader loader) {
        releaseFacesContextFromThreadLocal(loader);
    }

    private static void releaseFacesContextFromThreadLocal(ClassLoader loader) {
        nullifyThreadLocalRef(loader, "javax.faces.context.FacesContext", "instance");
        nullifyThreadLocalRef(loader, "com.sun.faces.util.Util", "nonFacesContextApplicationMap");
    }

    /**
     * Reads a static ThreadLocal field of a class defined by this loader and calls remove on it.
     * remove clears only the calling thread's value, so other threads keep theirs. Finally blocks
     * reset the accessibility of the field and the method even if the read or the call fails.
     */
    private static void nullifyThreadLocalRef(ClassLoader loader, String clazz, String fieldName) {
        try {
            Class targetClass = loadClassByThisClassLoaderOnly(loader, clazz);
            if (targetClass != null) {
                Field field = targetClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                try {
                    Object o = field.get(null);
                    if (o != null) {
                        Class threadLocalClass = loadClass(loader, "java.lang.ThreadLocal");
                        Method removeMethod = threadLocalClass.getMethod("remove");
                        removeMethod.setAccessible(true);
                        try {
                            removeMethod.invoke(o);
                        } finally {
                            removeMethod.setAccessible(false);
                        }
                    }
                } finally {
                    field.setAccessible(false);
                }
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Returns the class only when the given loader is its defining loader, so a class found by
     * delegation to a parent gives null. A class that cannot be found throws
     * ClassNotFoundException. The asserts run only when assertions are enabled.
     */
    private static Class loadClassByThisClassLoaderOnly(ClassLoader classLoader, String className)
            throws ClassNotFoundException {
        assert classLoader != null;
        assert className != null;
        Class releaseMe = classLoader.loadClass(className);
        if (releaseMe != null && releaseMe.getClassLoader() == classLoader) {
            return releaseMe;
        } else {
            return null;
        }
    }

    /**
     * Accepts a class defined by the bootstrap loader (null), the given loader, the server loader
     * or RootClassLoaderHelper.loader. A class defined by any other loader gives null. For
     * example, java.lang.reflect.Proxy has a null defining loader, so it is returned whatever the
     * application loader is.
     */
    private static Class loadClass(ClassLoader classLoader, String className)
            throws ClassNotFoundException {
        assert classLoader != null;
        assert className != null;
        Class releaseMe = classLoader.loadClass(className);
        if (releaseMe != null) {
            ClassLoader classLoaderOfReleaseCandidate = releaseMe.getClassLoader();
            if (classLoaderOfReleaseCandidate != null) {
                if (classLoaderOfReleaseCandidate != classLoader
                        && (classLoaderOfReleaseCandidate != Server.getClassLoader())
                        && (classLoaderOfReleaseCandidate != RootClassLoaderHelper.loader)) {
                    releaseMe = null;
                }
            }
        }
        return releaseMe;
    }
}
