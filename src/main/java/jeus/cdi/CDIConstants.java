/*
 * Holds the directory names, file names and suffixes used to find CDI descriptors, extension
 * registrations and classes inside archives, all joined with '/' as the separator.
 */
package jeus.cdi;

public interface CDIConstants {
    public static final char SEPARATOR_CHAR = '/';
    public static final String WEB_INF = "WEB-INF";
    public static final String META_INF = "META-INF";
    public static final String LIB = "lib";
    public static final String CLASSES = "classes";
    public static final String BEANS_XML = "beans.xml";
    public static final String JAR_SUFFIX = ".jar";
    public static final String CLASS_SUFFIX = ".class";
    /**
     * Resolves to META-INF/services/javax.enterprise.inject.spi.Extension.
     */
    public static final String EXTENSION = META_INF + SEPARATOR_CHAR + "services"
            + SEPARATOR_CHAR + "javax.enterprise.inject.spi.Extension";

    public static final String CDI_VERSION_1_1 = "1.1";

    public static final String WEB_INF_LIB = WEB_INF + SEPARATOR_CHAR + LIB;
    /**
     * Same as WEB_INF_LIB with a trailing slash, giving WEB-INF/lib/.
     */
    public static final String WEB_INF_LIB_SEPARATOR = WEB_INF + SEPARATOR_CHAR + LIB + SEPARATOR_CHAR;
    public static final String WEB_INF_BEANS_XML = WEB_INF + SEPARATOR_CHAR + BEANS_XML;
    public static final String WEB_INF_CLASSES = WEB_INF + SEPARATOR_CHAR + CLASSES;
    public static final String META_INF_BEANS_XML = META_INF + SEPARATOR_CHAR + BEANS_XML;
    /**
     * Resolves to WEB-INF/classes/META-INF/beans.xml.
     */
    public static final String WEB_INF_CLASSES_META_INF_BEANS_XML = WEB_INF_CLASSES + SEPARATOR_CHAR + META_INF_BEANS_XML;
}
