/*
 * Removes the references that JDK and library caches keep to an undeployed application's class
 * loader, so that the loader and its classes can be garbage collected. releaseApplicationClasses
 * is the entry point. For an ArchiveArrayClassLoader it first runs a group of loader-specific
 * cleanups, and then, for any non-null loader, it cleans up logging, serialization, naming, EL,
 * validation and JPA caches. Each cleanup reaches private static fields by reflection. It finds
 * the owning class through loadClass or loadClassByThisClassLoaderOnly, which return null for
 * classes that belong to an unrelated loader, and catches its own failures so that a missing class
 * or field does not stop the later steps. A cleanup does one of four things: it removes the
 * loader's key, removes the entries whose classes come from the loader, clears a whole cache, or
 * sets a field to null.
 */
package jeus.service.archive;

import java.beans.Introspector;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
 * This class is used to release application classes when undeploying an application.
 */
public class ApplicationClassReleaser {
    /**
     * releases application classes
     *
     * @param loader the class loader
     */
    public static void releaseApplicationClasses(ClassLoader loader) {
        // A null loader returns at once; every later step hands the loader to loadClass, which
        // asserts that it is non-null.
        if (loader == null) {
            return;
        }

        // Only archive loaders get this first group of cleanups; any other loader goes straight to
        // the common steps below.
        if (loader instanceof ArchiveArrayClassLoader) {
            // BeanUtils might register ClassLoader in their internal cache.
            releaseBeanUtils(loader);

            // Introspector caches BeanInfo of application classes.
            releaseIntrospector(loader);

            // JSF FactoryFinder might cache factories per ClassLoader.
            releaseFactoryFinder(loader);

            // The JAXB Injector class keeps a static map of injectors keyed by class loader, and
            // this step removes the loader's key from it.
            releaseJaxbInjector(loader);
            // ResourceBundle.clearCache(loader) drops every bundle that was cached for this
            // loader.
            releaseResourceBundleJDK6(loader);

            // ResourceManager registry ClassLoader in urlFactoryCache
            releaseResourceManager(loader);

            // Proxy cached ClassLoader in proxyClasses
            releaseProxy(loader);

            // PropertyEditor classes registered by the application reference its ClassLoader
            releasePropertyEditors(loader);

            // Static JSF fields might reference application objects
            releaseFacesContext(loader);

            // The field is set to null only when DigesterFactory was defined by this loader
            // itself, not by a parent.
            releaseDigesterFactory(loader);

            // Prevent memory leak in UnicastServerRef
            releaseUnicastServerRef(loader);
        }

        // The steps from here on run for every non-null loader, not only for archive loaders.
        releaseLogFactory(loader);

        releaseSerialization(loader);

        releaseNamingResourceManager(loader);

        // Takes no loader: the BeanELResolver caches are cleared completely, so entries of other
        // applications are dropped as well and are rebuilt the next time they are used.
        releaseELResolver();

        releaseBeanValidatorProvider(loader);

        releaseJPAProvider(loader);
    }

    private static void releaseResourceManager(ClassLoader loader) {
        try {
            // loadClass returns null when the class comes from an unrelated loader, and in that
            // case nothing is touched.
            Class clazz = loadClass(loader, "com.sun.naming.internal.ResourceManager");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("urlFactoryCache");
                field.setAccessible(true);
                // A static field, so get(null) is used; the cache is keyed by class loader, and
                // remove drops only this loader's entry.
                Map map = (Map)field.get(null);
                map.remove(loader);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Two separate try blocks, so that when one field is missing on the running JDK the other
     * field is still tried.
     */
    private static void releaseProxy(ClassLoader loader) {
        try {
            Class clazz = loadClass(loader, "java.lang.reflect.Proxy");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("proxyClasses");
                field.setAccessible(true);
                Map map = (Map)field.get(null);
                // Removes through the key iterator so that entries can be deleted during the loop;
                // each key is a proxy class, and it is removed when its defining loader equals the
                // given loader.
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    Class c = (Class)iter.next();
                    if (loader.equals(c.getClassLoader())) {
                        iter.remove();
                    }
                }
            }
        } catch (Throwable t) {
        }

        try {
            Class clazz = loadClass(loader, "java.lang.reflect.Proxy");
            if (clazz != null) {
                // This cache is keyed by the loader itself, so a single remove is enough.
                Field field = clazz.getDeclaredField("loaderToCache");
                field.setAccessible(true);
                Map map = (Map)field.get(null);
                map.remove(loader);
            }
        } catch (Throwable t) {
        }
    }

    private static void releasePropertyEditors(ClassLoader loader) {
        Map map = null;
        // Matching keys are gathered here during the scan and removed only after it ends.
        List<Class> keys = new ArrayList<>();
        try {
            Class clazz = loadClass(loader, "java.beans.PropertyEditorManager");
            if (clazz != null) {
                Field field = null;
                // On an IBM JDK the field named registeredEditors is tried first; if that lookup
                // fails, field stays null and the code falls back to registry.
                if (JDKVendor.isIBMJDK()) {
                    try {
                        //ibm jdk
                        field = clazz.getDeclaredField("registeredEditors");
                    } catch (Throwable th) {
                        //continue
                    }
                }
                if (field == null) {
                    //other jdk
                    field = clazz.getDeclaredField("registry");
                }

                field.setAccessible(true);
                map = (Map)field.get(null);
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    Class keyc = (Class) iter.next();
                    Class valuec = (Class) map.get(keyc); // valuec is PropertyEditor class.
                    ClassLoader cl = valuec.getClassLoader();
                    // Editor classes from the bootstrap loader have a null loader and are skipped.
                    if (cl != null) {
                        // Matches an editor defined by the given loader, or one whose defining
                        // loader is itself an instance of a loader class that the given loader
                        // loaded.
                        if (loader.equals(cl) ||
                                loader.equals(cl.getClass().getClassLoader())) {
                            keys.add(keyc);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        // A separate try block, so that keys collected before a failure in the scan are still
        // removed.
        try {
            if (map != null) {
                //avoid concurrent modification
                for (Class key : keys) {
                    map.remove(key);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Both fields are cleared through nullifyField, so a JSF copy shared from a parent loader
     * keeps its static state.
     */
    private static void releaseFacesContext(ClassLoader loader) {
        nullifyField(loader, "javax.faces.context.FacesContext", "instance");
        nullifyField(loader, "com.sun.faces.util.Util", "nonFacesContextApplicationMap");
    }

    private static void releaseDigesterFactory(ClassLoader loader) {
        nullifyField(loader, "com.sun.faces.config.DigesterFactory", "versionListener");
    }

    /**
     * Sets a static field to null; any failure, such as an absent class, a missing field or a
     * field that cannot be written, is ignored.
     */
    private static void nullifyField(ClassLoader loader, String clazz, String fieldName) {
        try {
            // Returns null for any class that this loader did not define itself, including classes
            // from the server loader.
            Class<?> c = loadClassByThisClassLoaderOnly(loader, clazz);
            if (c != null) {
                Field instance = c.getDeclaredField(fieldName);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (Throwable t) {
        }
    }

    private static void releaseJaxbInjector(ClassLoader loader) {
        try {
            Class clazz = loadClass(loader, "com.sun.xml.bind.v2.runtime.reflect.opt.Injector");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("injectors");
                field.setAccessible(true);
                Map map = (Map)field.get(null);
                map.remove(loader);
            }
        } catch (Throwable t) {
        }
    }

    private static void releaseResourceBundleJDK6(ClassLoader loader) {
        try {
            ResourceBundle.clearCache(loader);
        } catch (Throwable t) {
        }
    }

    private static void releaseIntrospector(ClassLoader loader) {
        // Introspector.flushCaches clears the cached BeanInfo for all classes, not just this
        // loader's; the loader is only checked for null.
        if (loader == null) {
            return;
        }
        try {
            Introspector.flushCaches();
        } catch (Throwable t) {
        }
    }

    private static void releaseBeanUtils(ClassLoader loader) {
        if (loader == null) {
            return;
        }
        try {
            // clearDescriptors is a static method with no arguments, so both the parameter types
            // and the arguments are passed as null.
            Class releaseMe = loadClass(loader, "org.apache.commons.beanutils.PropertyUtils");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("clearDescriptors", null);
                Object[] args = null;
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
        }

        // The repackaged copy under the com.sun prefix is handled the same way, in its own try
        // block.
        try {
            Class releaseMe = loadClass(loader, "com.sun.org.apache.commons.beanutils.PropertyUtils");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("clearDescriptors", null);
                Object[] args = null;
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
        }

        // BeanUtilsBean keeps a ContextClassLoaderLocal in its beansByClassLoader field, and
        // unset(loader) removes this loader's entry. This block catches Exception only, so an
        // Error raised here leaves the method.
        try {
            Object ctxClLocal = null;
            Class beanUtilsBeanCls = loadClass(loader, "org.apache.commons.beanutils.BeanUtilsBean");
            if (beanUtilsBeanCls != null) {
                Method m = beanUtilsBeanCls.getMethod("getInstance", null);
                Object beanUtilsBean = m.invoke(null, null);
                Field field = beanUtilsBeanCls.getDeclaredField("beansByClassLoader");
                field.setAccessible(true);
                ctxClLocal = field.get(beanUtilsBean);
            }
            Class ctxClLocalCls = loadClass(loader, "org.apache.commons.beanutils.ContextClassLoaderLocal");
            // Both the local's class and the field value are needed; when either is missing,
            // nothing is invoked.
            if (ctxClLocalCls != null && ctxClLocal != null) {
                Method m =  ctxClLocalCls.getMethod("unset", ClassLoader.class);
                m.invoke(ctxClLocal, loader);
            }
        } catch (Exception e) {
        }

        try {
            Object ctxClLocal = null;
            Class beanUtilsBeanCls = loadClass(loader, "com.sun.org.apache.commons.beanutils.BeanUtilsBean");
            if (beanUtilsBeanCls != null) {
                Method m = beanUtilsBeanCls.getMethod("getInstance", null);
                Object beanUtilsBean = m.invoke(null, null);
                Field field = beanUtilsBeanCls.getDeclaredField("beansByClassLoader");
                field.setAccessible(true);
                ctxClLocal = field.get(beanUtilsBean);
            }
            Class ctxClLocalCls = loadClass(loader, "com.sun.org.apache.commons.beanutils.ContextClassLoaderLocal");
            if (ctxClLocalCls != null && ctxClLocal != null) {
                Method m =  ctxClLocalCls.getMethod("unset", ClassLoader.class);
                m.invoke(ctxClLocal, loader);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases application classes bound to the class loader from the LogFactory cache
     *
     * @param loader the class loader
     */
    private static void releaseLogFactory(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        try {
            // LogFactory.release(loader) drops the log factories cached for that loader; the
            // repackaged copy below is released the same way.
            Class releaseMe = loadClass(loader, "org.apache.commons.logging.LogFactory");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("release", ClassLoader.class);
                Object[] args = { loader };
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
        }

        try {
            Class releaseMe = loadClass(loader, "com.sun.org.apache.commons.logging.LogFactory");
            if (releaseMe != null) {
                Method createMethod = releaseMe.getMethod("release", ClassLoader.class);
                Object[] args = { loader };
                createMethod.invoke(null, args);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Releases application classes bound to the class loader from the FactoryFinder cache
     *
     * @param loader the class loader
     */
    private static void releaseFactoryFinder(ClassLoader loader) {
        if (loader == null) {
            return;
        }

        // loadClass may return null here; removeClassLoader returns at once when clazz is null, so
        // no exception follows.
        try {
            Class<?> factoryFinderClazz = loadClass(loader, "javax.faces.FactoryFinder");

            // Both FactoryFinder maps are keyed by class loader; if the first lookup throws, the
            // second map is left untouched.
            removeClassLoader(loader, factoryFinderClazz, "_registeredFactoryNames");
            removeClassLoader(loader, factoryFinderClazz, "_factories");
        } catch (Throwable e) {
        }
    }

    /**
     * Reflection errors are thrown to the caller, whose own catch absorbs them.
     */
    private static void removeClassLoader(ClassLoader loader, Class<?> clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if (loader == null || clazz == null || fieldName == null) {
            return;
        }

        Field cacheField = clazz.getDeclaredField(fieldName);
        cacheField.setAccessible(true);

        Map cache = (Map)cacheField.get(null);
        if (cache != null) {
            // The map is locked while the loader's key is removed.
            synchronized (cache) {
                cache.remove(loader);
            }
        }
    }

    /**
     * Serialization keeps caches related to classes used in serialized objects, which may reference
     * application classes. These caches are flushed after undeployment.
     *
     * @param loader the class loader
     */
    private static void releaseSerialization(ClassLoader loader) {
        // Each cache is cleared in its own try block, so a field missing on one JDK does not skip
        // the others. These caches are emptied whole, whatever loader their entries belong to.
        try {
            // Flush ObjectStreamClass cache of reflectors
            clearMap(null, ObjectStreamClass.class, "reflectors");
        } catch (Throwable t) {
        }

        try {
            // Flush ObjectStreamClass cache of local class descriptors
            clearMap(null, ObjectStreamClass.class, "localDescs");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, ObjectInputStream.class, "subclassAudits");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, ObjectOutputStream.class, "subclassAudits");
        } catch (Throwable t) {
        }
    }

    /**
     * BeanELResolver maintains property maps statically and leaks any bean class it tries to resolve
     */
    private static void releaseELResolver() {
        try {
            clearMap(null, BeanELResolver.class, "properties");
        } catch (Throwable t) {
        }

        try {
            clearMap(null, BeanELResolver.class, "properties2");
        } catch (Throwable t) {
        }
    }

    /**
     * The naming ResourceManager caches JNDI initialization properties per class loader.
     * The entry of the given class loader is removed from that cache.
     *
     * @param loader the class loader
     */
    private static void releaseNamingResourceManager(ClassLoader loader) {
        // The naming propertiesCache is keyed by class loader, and only the key identical to the
        // given loader is removed.
        try {
            Class clazz = loadClass(loader, "com.sun.naming.internal.ResourceManager");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("propertiesCache");
                field.setAccessible(true);
                // A field of any other map type throws ClassCastException here, which the catch
                // below absorbs.
                WeakHashMap cache = (WeakHashMap)field.get(null);
                if (cache != null) {
                    synchronized (cache) {
                        Iterator i = cache.keySet().iterator();
                        while (i.hasNext()) {
                            Object key = i.next();
                            if (key instanceof ClassLoader) {
                                if (key == loader) {
                                    i.remove();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    private static void releaseUnicastServerRef(ClassLoader loader) {
        try {
            // methodTableCache is keyed by remote classes; clearClassKeyedMap removes the entries
            // whose class this loader defined.
            Class clazz = loadClass(loader, "sun.rmi.server.UnicastServerRef");
            if (clazz != null) {
                // Prevent memory leak in UnicastServerRef
                clearClassKeyedMap(loader, null, clazz, "methodTableCache");
            }
        } catch (Throwable t) {
        }
    }

    private static void releaseBeanValidatorProvider(ClassLoader loader) {
        try {
            // The nested resolver class is named with $; its providersPerClassloader map loses
            // this loader's entry.
            Class<?> defaultValidationProviderResolverClazz = loadClass(loader, "javax.validation.Validation$DefaultValidationProviderResolver");
            if (defaultValidationProviderResolverClazz != null) {
                Class<?> clazz = defaultValidationProviderResolverClazz;
                removeClassLoader(loader, clazz, "providersPerClassloader");
            }
        } catch (Throwable t) {
        }
    }

    private static void releaseJPAProvider(ClassLoader loader) {
        try {
            // The JPA default resolver keeps a providers map, from which this loader's entry is
            // removed.
            Class<?> defaultPersistenceProviderResolver = loadClass(loader,
                    "javax.persistence.spi.PersistenceProviderResolverHolder$DefaultPersistenceProviderResolver");
            if (defaultPersistenceProviderResolver != null) {
                Class<?> clazz = defaultPersistenceProviderResolver;
                removeClassLoader(loader, clazz, "providers");
            }
        } catch (Throwable t) {
        }
    }


    /**
     * A null obj reads a static field; the whole map is emptied under its own lock.
     */
    private static void clearMap(Object obj, Class clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if (clazz == null || fieldName == null) {
            return;
        }

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        Map cache = (Map)field.get(obj);
        if (cache != null) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    private static void clearClassKeyedMap(ClassLoader loader, Object obj, Class clazz, String fieldName)
                    throws NoSuchFieldException, IllegalAccessException {
        if (clazz == null || fieldName == null) {
            return;
        }

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        Map cache = (Map)field.get(obj);
        if (cache != null) {
            synchronized (cache) {
                Iterator i = cache.keySet().iterator();
                while (i.hasNext()) {
                    // Every key must be a Class, or the cast fails and the caller's catch ends the
                    // cleanup.
                    Class cls = (Class)i.next();
                    ClassLoader cl = cls.getClassLoader();
                    // Identity comparison: classes from bootstrap (null loader), parent or child
                    // loaders stay in the map.
                    if (cl == loader) {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * load class by this ClassLoader only that means this method not use parent ClassLoader to load class
     */
    private static Class<?> loadClassByThisClassLoaderOnly(ClassLoader classLoader, String className) throws ClassNotFoundException {
        // These asserts run only when assertions are enabled; otherwise a null loader fails at
        // loadClass, and callers catch that failure.
        assert (classLoader != null);
        assert (className != null);

        // loadClass normally delegates to parent loaders and throws ClassNotFoundException when
        // the class is absent, so the class it returns can belong to a parent.
        Class<?> releaseMe = classLoader.loadClass(className);
        if (releaseMe != null) {
            // For example, when a JSF class is supplied by the server loader, its defining loader
            // differs from the given one, so null is returned and nothing is cleared.
            if(releaseMe.getClassLoader() != classLoader)
                return null;
        }

        return releaseMe;
    }

    private static Class<?> loadClass(ClassLoader classLoader, String className) throws ClassNotFoundException {
        assert (classLoader != null);
        assert (className != null);

        Class<?> releaseMe = classLoader.loadClass(className);
        if (releaseMe != null) {
            ClassLoader classLoaderOfReleaseCandidate = releaseMe.getClassLoader();
            // A null defining loader means the bootstrap loader, so JDK classes such as
            // java.lang.reflect.Proxy are returned; a class from some other library loader is
            // returned only when that loader is the server loader or the root loader, and yields
            // null otherwise.
            if(classLoaderOfReleaseCandidate != null && classLoaderOfReleaseCandidate != classLoader) {
                //the class we're examining is from another class loader.
                //Only classes of the server or root class loader are released,
                //otherwise the class isn't from us and shouldn't be released
                if(classLoaderOfReleaseCandidate == Server.getClassLoader())
                    return releaseMe;
                if(classLoaderOfReleaseCandidate == RootClassLoaderHelper.loader)
                    return releaseMe;

                return null;
            } else {
                return releaseMe;
            }
        }
        return null;
    }
}
