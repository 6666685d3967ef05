package jeus.security.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Turns the values of management operations into strings and back: strings, the wrappers of the
 * primitive types, and arrays of these. A value is read back with the static valueOf(String)
 * method of its class (String itself is taken as it is).
 */
public class StringSerializer {

    private StringSerializer() {
    }

    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    public static String[] toStringFromArray(Object[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = toString(values[i]);
        }
        return result;
    }

    /**
     * Reads a value of the given type (or of the component type of an array type) from its
     * string; null if the type cannot be read from a string.
     */
    public static Object fromString(String s, Class type) {
        if (s == null) {
            return null;
        }
        // An array type reads one value of its component type. For example, "5" with int[].class
        // gives Integer 5.
        if (type.isArray()) {
            type = type.getComponentType();
        }
        if (type == String.class || type == Object.class) {
            return s;
        }
        if (type == Character.class || type == char.class) {
            // Only the first character is kept, and an empty string gives null.
            return s.length() > 0 ? Character.valueOf(s.charAt(0)) : null;
        }
        try {
            // The wrapper's valueOf parses the trimmed text, so " 42 " with int.class gives 42.
            // Any failure, such as "4x" for a number, gives null.
            Method valueOf = wrapper(type).getMethod("valueOf", String.class);
            return valueOf.invoke(null, s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads each string as a value of the component type of the given array type.
     */
    public static Object[] fromString(String[] strings, Class type) {
        Class component = type.isArray() ? type.getComponentType() : type;
        // The array is made of the wrapper type, because a primitive array such as int[] is not an
        // Object[] and the cast would fail.
        Object[] result = (Object[]) Array.newInstance(wrapper(component), strings.length);
        for (int i = 0; i < strings.length; i++) {
            result[i] = fromString(strings[i], component);
        }
        return result;
    }

    private static Class wrapper(Class type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        // Every primitive not matched above is taken as double.
        return Double.class;
    }
}
