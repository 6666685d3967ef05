package jeus.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MethodParamsType;

/**
 * Reflection over a class and its super classes, up to (not including) a stop class.
 */
public class ClassUtil {
	public static Class<?> getWrapperClass(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return Void.class;
	}

	/**
	 * The classes of the method parameters of a descriptor; null when it gives none.
	 */
	public static Class<?>[] getMethodParameters(MethodParamsType methodParams, ClassLoader loader) throws ClassNotFoundException {
		if (methodParams == null)
			return null;
		List<JavaTypeType> params = methodParams.getMethodParam();
		Class<?>[] classes = new Class<?>[params.size()];
		for (int i = 0; i < classes.length; i++)
			classes[i] = StringUtil.getClassFromString(params.get(i).getValue(), loader);
		return classes;
	}

	/**
	 * The class and its super classes below the stop class, the class first.
	 */
	public static Class<?>[] getAllSuperClasses(Class<?> cls, Class<?> stopClass) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> c = cls; c != null && c != stopClass; c = c.getSuperclass())
			list.add(c);
		return list.toArray(new Class<?>[list.size()]);
	}

	public static Field[] getAllDeclaredFields(Class<?> cls, Class<?> stopClass) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c : getAllSuperClasses(cls, stopClass)) {
			for (Field f : c.getDeclaredFields())
				list.add(f);
		}
		return list.toArray(new Field[list.size()]);
	}

	public static Field[] getAllStaticFields(Class<?> cls, Class<?> stopClass) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : getAllDeclaredFields(cls, stopClass)) {
			if (Modifier.isStatic(f.getModifiers()))
				list.add(f);
		}
		return list.toArray(new Field[list.size()]);
	}

	public static List<Method> getAllMethods(Class<?> cls, Class<?> stopClass) {
		List<Method> list = new ArrayList<Method>();
		for (Class<?> c : getAllSuperClasses(cls, stopClass)) {
			for (Method m : c.getDeclaredMethods())
				list.add(m);
		}
		return list;
	}

	public static List<Method> getAllStaticMethods(Class<?> cls, Class<?> stopClass) {
		List<Method> list = new ArrayList<Method>();
		for (Method m : getAllMethods(cls, stopClass)) {
			if (Modifier.isStatic(m.getModifiers()))
				list.add(m);
		}
		return list;
	}

	/**
	 * The annotations of the type on the class and its super classes, the class's first.
	 */
	public static <A extends Annotation> List<A> getAllAnnotations(Class<?> cls, Class<A> annotationType, Class<?> stopClass) {
		List<A> list = new ArrayList<A>();
		for (Class<?> c : getAllSuperClasses(cls, stopClass)) {
			A a = c.getAnnotation(annotationType);
			if (a != null)
				list.add(a);
		}
		return list;
	}

	/**
	 * Whether a value of the wrapper class may be passed for the primitive type: the same type, or
	 * a widening conversion (an Integer for a long, a Float for a double, ...).
	 */
	public static boolean checkSafePrimitiveTypeConversion(Class<?> actual, Class<?> primitive) {
		if (getWrapperClass(primitive) == actual)
			return true;
		if (primitive == short.class)
			return actual == Byte.class;
		if (primitive == int.class)
			return actual == Byte.class || actual == Short.class || actual == Character.class;
		if (primitive == long.class)
			return actual == Byte.class || actual == Short.class || actual == Character.class || actual == Integer.class;
		if (primitive == float.class)
			return actual == Byte.class || actual == Short.class || actual == Character.class || actual == Integer.class || actual == Long.class;
		if (primitive == double.class)
			return actual == Byte.class || actual == Short.class || actual == Character.class || actual == Integer.class || actual == Long.class
					|| actual == Float.class;
		return false;
	}
}
