package jeus.util;

import java.lang.reflect.Array;

public class ArrayUtil {
	/**
	 * The elements of the arrays, one array after the other; null arrays are skipped.
	 */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static <T> T[] concatArrays(T[]... arrays) {
		int length = 0;
		Class<?> componentType = null;
		for (T[] array : arrays) {
			if (array == null)
				continue;
			length += array.length;
			if (componentType == null)
				componentType = array.getClass().getComponentType();
		}
		if (componentType == null)
			componentType = arrays.getClass().getComponentType().getComponentType();
		T[] result = (T[]) Array.newInstance(componentType, length);
		int pos = 0;
		for (T[] array : arrays) {
			if (array == null)
				continue;
			System.arraycopy(array, 0, result, pos, array.length);
			pos += array.length;
		}
		return result;
	}
}
