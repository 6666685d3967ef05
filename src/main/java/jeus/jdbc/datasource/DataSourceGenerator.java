/*
 * Builds a JDBC driver data-source object from pool configuration. The class named in the pool
 * info is loaded through the server's root class loader and created with its no-argument
 * constructor. Each configured property is then applied by reflection as a call to the matching
 * public setter. getTypeClass and getValue turn a property's declared type name and string value
 * into a parameter class and an argument. getWrapperClass supplies the boxed class for a retry,
 * and invokeMethod performs each call.
 */
package jeus.jdbc.datasource;

import java.lang.reflect.Method;
import java.util.Properties;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.security.encrypt.EncryptionUtil;

public class DataSourceGenerator {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");
    /**
     * Returns the configured object without connecting; callers check which interface it
     * implements. methodName and cl are declared outside the try so the catch can report the
     * failing setter and class.
     */
    public static Object getDataSource(JDBCConnectionPoolInfo info) throws DBDataSourceException {
        String methodName = null;
        Class cl = null;

        try {
            String dataSourceClassName = info.getDataSourceClassName();
            // Because this exception is thrown inside the try, the catch below wraps it again
            // under message _3 with the pool ID.
            if(dataSourceClassName == null || dataSourceClassName.equals("")) {
                logger.log(JeusMessage_JDBC._54_LEVEL, JeusMessage_JDBC._54);
                throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._54));
            }

            // Classes under jeus.jdbc.driver.blackbox only add a log entry; they are built the
            // same way as any other.
            if(dataSourceClassName.startsWith("jeus.jdbc.driver.blackbox") && logger.isLoggable(JeusMessage_JDBC._378_LEVEL)) {
                logger.log(JeusMessage_JDBC._378_LEVEL, JeusMessage_JDBC._378, info.getConnectionPoolId());
            }

            // Needs a public no-argument constructor; loading or instantiation errors end in the
            // generic _3 failure.
            cl = getDSClassLoader().loadClass(dataSourceClassName);
            Object src = cl.newInstance();

            // One-element arrays reused for every property; both slots are reassigned at the start
            // of each iteration, and argTypes[0] may be switched to the wrapper class during
            // retries.
            Class[] argTypes = new Class[1];
            Object[] args = new Object[1];

            // 설정된 프로퍼티 값들을 읽어들여서 데이터 소스에 설정한다.

            for (ResourceConfigurationProperty property : info.getProperties()) {

                argTypes[0] = getTypeClass(property.getType());
                args[0] = getValue(argTypes[0], property.getValue());

                // Upper-cases the first letter to form the setter name, e.g. serverName becomes
                // setServerName; an empty name fails with StringIndexOutOfBoundsException.
                String name = property.getName()
                        .substring(0, 1).toUpperCase() + property.getName().substring(1);

                // The password value is passed through EncryptionUtil.decryptPassword; if that
                // yields null, the problem is logged and an empty password is set instead.
                if (name.equalsIgnoreCase("password")) {
                    args[0] = EncryptionUtil.decryptPassword((String)args[0]);
                    if (args[0] == null) {
                        logger.log(JeusMessage_JDBC._359_LEVEL, JeusMessage_JDBC._359, info.getConnectionPoolId());
                        args[0] = "";
                    }
                }

                // First attempt: a setter taking the primitive type from getTypeClass, e.g.
                // setPortNumber(int) for a java.lang.Integer property.
                try {
                    methodName = "set" + name;
                    invokeMethod(cl, methodName, argTypes, src, args);
                } catch (Exception ex1) {
                    // Second attempt: user and password try an all-lowercase setter (setuser,
                    // setpassword) and move on if it works; other properties retry with the boxed
                    // type, e.g. setPortNumber(Integer).
                    try {
                        if (name.equalsIgnoreCase("user")) {
                            methodName = "setuser";
                            invokeMethod(cl, methodName, argTypes, src, args);
                            continue;
                        } else if (name.equalsIgnoreCase("password")) {
                            methodName = "setpassword";
                            invokeMethod(cl, methodName, argTypes, src, args);
                            continue;
                        }
                        argTypes[0] = getWrapperClass(argTypes[0]);
                        methodName = "set" + name;
                        invokeMethod(cl, methodName, argTypes, src, args);
                    } catch (Exception ex) {
                        // Third attempt for user and password: the capitalized name with the
                        // wrapper type, a failure here escaping to the outer catch; other
                        // properties have their error ignored when CTS_ENABLED is set and rethrown
                        // otherwise.
                        if (name.equalsIgnoreCase("user") || name.equalsIgnoreCase("password")) {
                            argTypes[0] = getWrapperClass(argTypes[0]);
                            methodName = "set" + name;
                            invokeMethod(cl, methodName, argTypes, src, args);
                        } else if (JeusProperties.CTS_ENABLED) { }
                        else {
                            throw ex;
                        }
                    }
                }
            }
            return src;
        } catch (Throwable ex) {
            // A missing setter is reported with the property name, made by stripping the
            // three-letter set prefix from methodName (setuser gives user), plus the class name
            // and pool ID.
            if ((ex instanceof NoSuchMethodException || ex instanceof NoSuchMethodError) && cl != null && methodName != null) {
                if(logger.isLoggable(JeusMessage_JDBC._377_LEVEL)) {
                    logger.log(JeusMessage_JDBC._377_LEVEL, JeusMessage_JDBC._377, methodName.substring(3), cl.getName(),
                            info.getConnectionPoolId(), ex);
                }
                throw new DBDataSourceException (
                        JeusMessageBundles.getMessage(JeusMessage_JDBC._377, methodName.substring(3), cl.getName(),
                                info.getConnectionPoolId()), ex);
            }
            // Everything else, including class loading, value conversion and exceptions thrown by
            // setters, is wrapped with message _3 and the pool ID.
            throw new DBDataSourceException (
                    JeusMessageBundles.getMessage(JeusMessage_JDBC._3, info.getConnectionPoolId()), ex);
        }
    }

    private static Class getTypeClass(String type) {
        // Maps a declared wrapper type name to the primitive class used for the first setter
        // lookup; String and Properties map to themselves, and any unrecognized name falls through
        // to char. A null type throws NullPointerException.
        if (type.equals("java.lang.Boolean"))
            return boolean.class;
        else if (type.equals("java.lang.String"))
            return String.class;
        else if (type.equals("java.lang.Integer"))
            return int.class;
        else if (type.equals("java.lang.Double"))
            return double.class;
        else if (type.equals("java.lang.Byte"))
            return byte.class;
        else if (type.equals("java.lang.Short"))
            return short.class;
        else if (type.equals("java.lang.Long"))
            return long.class;
        else if (type.equals("java.lang.Float"))
            return float.class;
        else if (type.equals("java.util.Properties"))
            return Properties.class;

        return char.class;
    }

    /**
     * Boxed counterpart used for the retry lookup; String maps to itself and any class not listed
     * yields Character.
     */
    private static Class getWrapperClass(Class type) {
        if (type.equals(boolean.class))
            return Boolean.class;
        else if (type.equals(String.class))
            return String.class;
        else if (type.equals(int.class))
            return Integer.class;
        else if (type.equals(double.class))
            return Double.class;
        else if (type.equals(byte.class))
            return Byte.class;
        else if (type.equals(short.class))
            return Short.class;
        else if (type.equals(long.class))
            return Long.class;
        else if (type.equals(float.class))
            return Float.class;

        return Character.class;
    }

    /**
     * Converts the configured string into an argument for the given parameter class; primitives
     * come back boxed, which Method.invoke unboxes. Numeric types throw NumberFormatException on
     * unparsable text, boolean is false for anything but "true" in any case, and the char fallback
     * takes the first character, e.g. "xyz" gives 'x', failing on an empty string.
     */
    public static Object getValue(Class type, String value) {
        if (type.equals(Properties.class)) {
            Properties propeties = new Properties();
            StringUtil.setPropertiesToMap(value, propeties);
            return propeties;
        } else if (type.equals(boolean.class))
            return Boolean.valueOf(value);
        else if (type.equals(String.class))
            return value;
        else if (type.equals(int.class))
            return new Integer(value);
        else if (type.equals(double.class))
            return new Double(value);
        else if (type.equals(byte.class))
            return new Byte(value);
        else if (type.equals(short.class))
            return new Short(value);
        else if (type.equals(long.class))
            return new Long(value);
        else if (type.equals(float.class))
            return new Float(value);

        return new Character(value.charAt(0));
    }

    /**
     * Data source classes are resolved through the loader held in RootClassLoaderHelper.loader.
     */
    public static ClassLoader getDSClassLoader() {
        return RootClassLoaderHelper.loader;
    }

    /**
     * 특정 클래스의 public 메소드를 수행하는 메소드다.
     */
    public static void invokeMethod(Class cl, String methodName, Class[] argTypes,
            Object instance, Object[] args) throws Exception {

        // getMethod finds only public methods, inherited ones included, whose parameter types
        // match exactly, so an int setter is not found with Integer.class; getDataSource retries
        // for that reason. Exceptions thrown by the setter arrive wrapped in
        // InvocationTargetException.
        Method m = cl.getMethod(methodName, argTypes);
        m.invoke(instance, args);
    }
}
