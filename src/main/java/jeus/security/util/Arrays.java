package jeus.security.util;

/**
 * Array helpers of the security classes.
 */
public class Arrays {

    private Arrays() {
    }

    /**
     * Copies the elements of a and then those of b into dest, which must hold both.
     *
     * @return dest
     */
    public static Object[] mergeArrays(Object[] a, Object[] b, Object[] dest) {
        // dest must hold at least a.length + b.length elements. For lengths 2 and 3 it needs 5, or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(a, 0, dest, 0, a.length);
        // b starts right after a, at index a.length.
        System.arraycopy(b, 0, dest, a.length, b.length);
        return dest;
    }

    /**
     * @return true if both arrays hold the same bytes (two nulls are equal)
     */
    public static boolean compareByteArrays(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /**
     * Null gives the text "null", not an exception.
     */
    public static String toString(Object[] a) {
        return java.util.Arrays.toString(a);
    }

    public static String toString(int[] a) {
        return java.util.Arrays.toString(a);
    }
}
