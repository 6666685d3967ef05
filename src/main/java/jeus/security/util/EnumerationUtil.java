/*
 * Joins an enumeration's elements into one string, using each element's toString and ", " between
 * them.
 */
package jeus.security.util;

import java.util.Enumeration;

public class EnumerationUtil {
    private EnumerationUtil() {
    }

    /**
     * A delimiter is added only when another element follows. Example: a, b, c give "a, b, c"; an
     * empty enumeration gives "".
     */
    private static String toString(Enumeration en, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasValue = en.hasMoreElements();

        while (hasValue) {
            stringBuilder.append(en.nextElement().toString());
            hasValue = en.hasMoreElements();
            if (hasValue) {
                stringBuilder.append(delimiter);
            }
        }

        return stringBuilder.toString();
    }

    public static String toString(Enumeration en) {
        return toString(en, ", ");
    }
}
