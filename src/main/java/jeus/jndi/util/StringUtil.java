package jeus.jndi.util;

import jeus.jndi.JNSConstants;

/**
 * String helpers of the naming service.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Whether a property name is a naming property: one of java.naming.*, jeus.naming.* or
     * jeus.jndi.*.
     */
    public static boolean isNamingProperty(String name) {
        // The dot is required, so a name equal to a bare prefix does not match. A null name gives
        // false.
        return name != null && (name.startsWith(JNSConstants.PREFIX_JAVA_NAMING + ".")
                || name.startsWith(JNSConstants.PREFIX_JEUS_NAMING + ".")
                || name.startsWith(JNSConstants.PREFIX_JEUS_JNDI + "."));
    }
}
