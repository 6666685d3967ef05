package jeus.security.util;

import java.lang.reflect.Constructor;

/**
 * Makes an instance of a class named in a configuration file, with the public constructor that
 * takes the given arguments.
 */
public class InstanceMaker {

    private InstanceMaker() {
    }

    /**
     * @param className name of the class, loaded with the context class loader of the thread when
     *                  there is one
     * @param args      constructor arguments, null or empty for the no-argument constructor; a
     *                  null argument fits any parameter that is not primitive
     * @return the new instance
     * @throws NoSuchMethodException if no public constructor takes the arguments
     */
    public static Object makeInstance(String className, Object[] args) throws Exception {
        // Null is treated as no arguments.
        if (args == null) {
            args = new Object[0];
        }
        Class<?> c = loadClass(className);
        // getConstructors returns its constructors in no fixed order. If two fit, such as a null
        // argument for overloads taking String and Integer, either may run.
        for (Constructor<?> ctor : c.getConstructors()) {
            if (accepts(ctor.getParameterTypes(), args)) {
                // Constructor exceptions arrive wrapped in InvocationTargetException; wrappers are
                // unboxed into primitive parameters.
                return ctor.newInstance(args);
            }
        }
        // The message names the class and argument count, e.g. "Foo.<init>(2)".
        throw new NoSuchMethodException(className + ".<init>" + "(" + args.length + ")");
    }

    static Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // true initializes the class as it is loaded.
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // fall back to the loader of the security classes
            }
        }
        // The loader of this class is used when there is no context loader or it lacks the class.
        return Class.forName(className);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                // Null cannot become a primitive, so such a constructor does not fit.
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        // Double is the only primitive parameter type left.
        return Double.class;
    }
}
