package jeus.util;

/**
 * Narrowing casts that don't wrap around.
 */
public class SafeCastingUtil {
	/**
	 * The long as an int, held to Integer.MIN_VALUE..Integer.MAX_VALUE.
	 */
	public static int casting2Int(long value) {
		// 3000000000L gives 2147483647 instead of the wrapped value -1294967296.
		if (value > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		if (value < Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		return (int) value;
	}
}
