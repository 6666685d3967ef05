/*
 * Reflection helpers for configuring connector beans from descriptor text. A declared type name is
 * mapped to a class, the string value is parsed into that class, and a named public method is
 * invoked with the result. Also builds capitalised property names used to form setter names.
 */
package jeus.connector;

import java.lang.reflect.Method;

import javax.resource.spi.InvalidPropertyException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JCA0;
import jeus.xml.binding.j2ee.ConfigPropertyType;

public class ConnectorUtility {

    /**
     * A null or unrecognised name throws InvalidPropertyException; "long" and "java.lang.Long"
     * both return long.class, while String stays String.class.
     */
    public static Class getPrimitiveTypeClass(String className) throws InvalidPropertyException {
        if(className == null) {
            throw new InvalidPropertyException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1525, className));
        }
        if (className.equals(Boolean.TYPE.getName()) || className.equals(Boolean.class.getName())) {
            return Boolean.TYPE;
        }
        if (className.equals(String.class.getName())) {
            return String.class;
        }
        if (className.equals(Integer.TYPE.getName()) || className.equals(Integer.class.getName())) {
            return Integer.TYPE;
        }
        if (className.equals(Double.TYPE.getName()) || className.equals(Double.class.getName())) {
            return Double.TYPE;
        }
        if (className.equals(Byte.TYPE.getName()) || className.equals(Byte.class.getName())) {
            return Byte.TYPE;
        }
        if (className.equals(Short.TYPE.getName()) || className.equals(Short.class.getName())) {
            return Short.TYPE;
        }
        if (className.equals(Long.TYPE.getName()) || className.equals(Long.class.getName())) {
            return Long.TYPE;
        }
        if (className.equals(Float.TYPE.getName()) || className.equals(Float.class.getName())) {
            return Float.TYPE;
        }
        if (className.equals(Character.TYPE.getName()) || className.equals(Character.class.getName())) {
            return Character.TYPE;
        }
        throw new InvalidPropertyException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1525, className));
    }

    /**
     * Boolean.valueOf yields false for any text other than "true" in any case, numeric types throw
     * NumberFormatException on bad text, and char keeps only the first character, so "xyz" gives
     * 'x'. A type outside the nine listed throws InvalidPropertyException.
     */
    public static Object getPrimitiveClassValue(Class type, String value) throws InvalidPropertyException {
        if (type.equals(Boolean.TYPE)) {
            return Boolean.valueOf(value);
        }
        if (type.equals(String.class)) {
            return value;
        }
        if (type.equals(Integer.TYPE)) {
            return new Integer(value);
        }
        if (type.equals(Double.TYPE)) {
            return new Double(value);
        }
        if (type.equals(Byte.TYPE)) {
            return new Byte(value);
        }
        if (type.equals(Short.TYPE)) {
            return new Short(value);
        }
        if (type.equals(Long.TYPE)) {
            return new Long(value);
        }
        if (type.equals(Float.TYPE)) {
            return new Float(value);
        }
        if (type.equals(Character.TYPE)) {
            return value.charAt(0);
        }
        throw new InvalidPropertyException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1525, type));
    }

    public static void invokeMethod(Class cl, String methodName, Class[] argTypes, Object instance, Object[] args) throws Exception {
        // getMethod finds public methods only, including inherited ones, and needs exact parameter
        // types, which is why callers retry with wrapper types. Exceptions thrown by the invoked
        // method arrive wrapped in InvocationTargetException.
        Method m = cl.getMethod(methodName, argTypes);
        m.invoke(instance, args);
    }

    public static String getPropertyName(ConfigPropertyType property) {
		String propertyName = property.getConfigPropertyName().getValue();
		// For example "userName" becomes "UserName".
		propertyName = propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1);
		return propertyName;
	}
}
