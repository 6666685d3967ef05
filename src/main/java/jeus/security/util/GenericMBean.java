/*
 * Exposes an arbitrary object as a JMX dynamic MBean, using a supplied MBeanInfo to decide which
 * attributes and operations are reachable and reflection to call the object's methods. Attribute
 * reads and writes look the name up in the MBeanInfo and then call the matching is, get or set
 * accessor. Operations must match both their name and their signature strings before the method is
 * invoked. Private helpers turn type-name strings into classes, accepting primitive names and
 * letting wrapper values stand in for primitives. Reflection failures surface as
 * ReflectionException, exceptions thrown by the target method as MBeanException, and a static
 * helper combines two MBeanInfo descriptions into one.
 */
package jeus.security.util;

import java.lang.reflect.InvocationTargetException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class GenericMBean implements DynamicMBean {

    /**
     * Target object whose accessors and operations are called reflectively; name lookups expect
     * its methods to be named is, get or set followed by the exact attribute name.
     */
    private Object resource;
    /**
     * Every lookup scans this description, so anything absent from it cannot be read, written or
     * invoked, even if the resource has the method.
     */
    private MBeanInfo info;

    public GenericMBean(Object resource, MBeanInfo info) {
        this.resource = resource;
        this.info = info;
    }

    @Override
    public Object getAttribute(String attribute)
            throws AttributeNotFoundException, MBeanException,
            ReflectionException {
        // Uses the first attribute with this exact name; isIs picks the prefix, so attribute
        // Enabled with isIs true calls isEnabled(), otherwise getEnabled().
        MBeanAttributeInfo[] attrs = info.getAttributes();
        for (MBeanAttributeInfo attr : attrs) {
            if (attr.getName().equals(attribute)) {
                try {
                    if (attr.isIs()) {
                        return ReflectionUtil.invokeMethod(resource, "is" + attribute);
                    } else {
                        return ReflectionUtil.invokeMethod(resource, "get" + attribute);
                    }
                } catch (IllegalAccessException iae) {
                    throw new ReflectionException(iae);
                } catch (NoSuchMethodException nsme) {
                    throw new ReflectionException(nsme);
                } catch (InvocationTargetException ite) {
                    throw new MBeanException(ite);
                }
            } //if
        } //for
        // Reached only when no attribute in the MBeanInfo has this name.
        throw new AttributeNotFoundException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._111,
                attribute));
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        // Attributes whose read throws are left out without notice, so the returned list can be
        // shorter than the request and callers must check names.
        AttributeList list = new AttributeList();
        for (String attribute : attributes) {
            try {
                Object o = getAttribute(attribute);
                list.add(new Attribute(attribute, o));
            } catch (Exception e) {

            }
        }
        return list;
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return info;
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        MBeanOperationInfo[] ops = info.getOperations();

        // Signature strings are resolved to classes before any operation is matched, so an unknown
        // type name fails with ReflectionException even when no operation would match; a null
        // signature means no parameters.
        Class[] clSig = null;
        if (signature == null) {
            clSig = new Class[0];
        } else {
            clSig = new Class[signature.length];
            for (int i = 0; i < signature.length; i++) {
                try {
                    clSig[i] = getClass(signature[i]);
                } catch (Exception e) {
                    throw new ReflectionException(e);
                }
            }
        }

        // Both the name and the exact declared type strings must match, which tells overloads
        // apart; the first matching operation wins.
        for (MBeanOperationInfo op : ops) {
            if (op.getName().equals(actionName)
                    && signatureMatches(op.getSignature(), signature)) {
                try {
                    return ReflectionUtil.invokeMethod(resource, actionName, params, clSig);
                } catch (IllegalAccessException iae) {
                    throw new ReflectionException(iae);
                } catch (NoSuchMethodException nsme) {
                    throw new ReflectionException(nsme);
                } catch (InvocationTargetException ite) {
                    // The target method's own exception is logged when that level is enabled, then
                    // rethrown wrapped in MBeanException.
                    Throwable t = ite.getCause();
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._38_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._38_LEVEL, JeusMessage_Security._38, t);
                    }
                    throw new MBeanException(ite);
                }
            }
        }

        // No operation matched both the name and the signature.
        throw new ReflectionException(new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._112,
                actionName)));
    }

    /**
     * Null and empty parameter lists count as equal; otherwise types are compared position by
     * position as plain strings, so "int" does not match "java.lang.Integer".
     */
    private boolean signatureMatches(MBeanParameterInfo[] infos, String[] classes) {
        if (infos == null) {
            //the op has no params
            return classes == null || classes.length == 0;
        } else if (classes == null) {
            return infos.length == 0;
        } else if (classes.length != infos.length) {
            return false;
        }

        for (int i = 0; i < infos.length; i++) {
            String type = infos[i].getType();
            if (!type.equals(classes[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void setAttribute(Attribute attribute)
            throws InvalidAttributeValueException, AttributeNotFoundException,
            MBeanException, ReflectionException {
        MBeanAttributeInfo[] attrs = info.getAttributes();
        for (MBeanAttributeInfo attr : attrs) {
            if (attr.getName().equals(attribute.getName())) {
                try {
                    Object o = attribute.getValue();
                    // The value's class is checked against the declared type before any setter
                    // call; an Integer passes for type int, while an Integer for type long is
                    // rejected with InvalidAttributeValueException.
                    if (!checkType(o.getClass(), attr.getType())) {
                        throw new InvalidAttributeValueException(
                                ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._113,
                                        new Object[]{o.getClass().getName(), attr.getType()}));
                    }
                    // The setter is looked up with the declared type resolved by getClass, so an
                    // int attribute needs setX(int), not setX(Integer).
                    ReflectionUtil.invokeMethod(resource, "set" + attribute.getName(), new Object[]{o},
                            new Class[]{getClass(attr.getType())});
                    return;
                } catch (IllegalAccessException iae) {
                    throw new ReflectionException(iae);
                } catch (NoSuchMethodException nsme) {
                    throw new ReflectionException(nsme);
                } catch (InvocationTargetException ite) {
                    throw new MBeanException(ite);
                } catch (ClassNotFoundException cnfe) {
                    throw new ReflectionException(cnfe);
                }
            } //if
        } //for
        throw new AttributeNotFoundException(
                ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._114, attribute.getName()));
    }

    /**
     * Accepts an exact class-name match, or a wrapper object for the primitive of the same kind;
     * there is no widening, so a Short for a long attribute fails.
     */
    private boolean checkType(Class passedIn, String allowed) {
        if (passedIn.getName().equals(allowed)) {
            return true;
        }

        if (passedIn == Integer.class && allowed.equals(int.class.getName())) {
            return true;
        } else if (passedIn == Float.class && allowed.equals(float.class.getName())) {
            return true;
        } else if (passedIn == Double.class && allowed.equals(double.class.getName())) {
            return true;
        } else if (passedIn == Character.class && allowed.equals(char.class.getName())) {
            return true;
        } else if (passedIn == Boolean.class && allowed.equals(boolean.class.getName())) {
            return true;
        } else if (passedIn == Short.class && allowed.equals(short.class.getName())) {
            return true;
        } else if (passedIn == Long.class && allowed.equals(long.class.getName())) {
            return true;
        } else if (passedIn == Byte.class && allowed.equals(byte.class.getName())) {
            return true;
        }

        return false;
    }

    private Class getClass(String type) throws ClassNotFoundException {
        try {
            // Class.forName cannot load primitive names such as int, so that failure is caught and
            // the eight primitive names are mapped by hand; any other name rethrows the original
            // exception.
            return Class.forName(type);
        } catch (ClassNotFoundException cnf) {
            if (type.equals("int")) {
                return int.class;
            } else if (type.equals("float")) {
                return float.class;
            } else if (type.equals("long")) {
                return long.class;
            } else if (type.equals("double")) {
                return double.class;
            } else if (type.equals("boolean")) {
                return boolean.class;
            } else if (type.equals("char")) {
                return char.class;
            } else if (type.equals("byte")) {
                return byte.class;
            } else if (type.equals("short")) {
                return short.class;
            }

            throw cnf;
        }
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        // Holds only the attributes that were actually set; failures are logged and skipped, and a
        // null input yields an empty list.
        AttributeList list = new AttributeList();
        if (attributes != null) {
            for (Object attribute : attributes) {
                // The cast sits outside the try, so an element that is not an Attribute throws
                // ClassCastException to the caller.
                Attribute att = (Attribute) attribute;
                try {
                    setAttribute(att);
                    list.add(att);
                } catch (Exception e) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._35_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._35_LEVEL, JeusMessage_Security._35, e);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Builds a new MBeanInfo that keeps primary's class name and description, with each of the
     * four descriptor arrays combined from both inputs into an array sized to hold every entry of
     * both.
     */
    public static MBeanInfo mergeMBeanInfos(MBeanInfo primary, MBeanInfo secondary) {

        MBeanAttributeInfo[] atts1 = primary.getAttributes();
        MBeanOperationInfo[] ops1 = primary.getOperations();
        MBeanConstructorInfo[] cons1 = primary.getConstructors();
        MBeanNotificationInfo[] nots1 = primary.getNotifications();
        String description = primary.getDescription();
        String className = primary.getClassName();

        MBeanAttributeInfo[] atts2 = secondary.getAttributes();
        MBeanOperationInfo[] ops2 = secondary.getOperations();
        MBeanConstructorInfo[] cons2 = secondary.getConstructors();
        MBeanNotificationInfo[] nots2 = secondary.getNotifications();

        MBeanAttributeInfo[] mAtts = (MBeanAttributeInfo[]) Arrays.mergeArrays(atts1, atts2,
                new MBeanAttributeInfo[atts1.length + atts2.length]);
        MBeanOperationInfo[] mOps = (MBeanOperationInfo[]) Arrays.mergeArrays(ops1, ops2,
                new MBeanOperationInfo[ops1.length + ops2.length]);
        MBeanConstructorInfo[] mCons = (MBeanConstructorInfo[]) Arrays.mergeArrays(cons1, cons2,
                new MBeanConstructorInfo[cons1.length + cons2.length]);
        MBeanNotificationInfo[] mNots = (MBeanNotificationInfo[]) Arrays.mergeArrays(nots1, nots2,
                new MBeanNotificationInfo[nots1.length + nots2.length]);

        return new MBeanInfo(className, description, mAtts, mCons, mOps, mNots);
    }

}
