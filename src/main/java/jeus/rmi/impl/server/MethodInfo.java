package jeus.rmi.impl.server;

import java.lang.reflect.Method;

import jeus.util.properties.JeusRMIProperties;

/**
 * Picks the wire format of a remote method. Arguments that are all primitives (and Strings,
 * when strings are simple) travel as raw data, others by serialization. The return type number
 * names the field of the call that carries the result: 0 void, 1 int, 2 boolean, 3 byte, 4 char,
 * 5 short, 6 long, 7 float, 8 double, 9 to 16 arrays of those in the same order, 17 String and
 * 18 any other object.
 */
public final class MethodInfo {

    /** Whether Strings travel as raw UTF data rather than serialized. */
    public static final boolean isStringSimple = JeusRMIProperties.ENALBE_STRING_SIMPLE;

    /**
     * The index in this array is the type number. For example, int[] is at 9 and String at 17.
     * Reordering or inserting shifts every later number, and getResult and setResult switch on
     * those numbers.
     */
    private static final Class<?>[] numberedTypes = {
            void.class, int.class, boolean.class, byte.class, char.class, short.class, long.class, float.class,
            double.class, int[].class, boolean[].class, byte[].class, char[].class, short[].class, long[].class,
            float[].class, double[].class, String.class};

    private MethodInfo() {
    }

    public static boolean isSimpleParams(Method method) {
        for (Class<?> type : method.getParameterTypes()) {
            if (!isSimpleType(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a value of the type travels as raw data.
     */
    public static boolean isSimpleType(Class<?> type) {
        // Wrapper types such as Integer are not primitive, so they are serialized. String counts
        // as simple only when isStringSimple is set.
        return type.isPrimitive() || (isStringSimple && type == String.class);
    }

    public static byte getReturnTypeNumber(Method method) {
        return getTypeNumber(method.getReturnType());
    }

    public static byte getTypeNumber(Class<?> type) {
        for (int i = 0; i < numberedTypes.length; i++) {
            if (numberedTypes[i] == type) {
                return (byte) i;
            }
        }
        // 18 covers everything not listed, including wrapper types and arrays of objects.
        return 18;
    }

    public static boolean isVoidReturn(byte returnTypeNumber) {
        return returnTypeNumber == 0;
    }
}
