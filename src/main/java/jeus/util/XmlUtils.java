package jeus.util;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Helpers for the JAXB binding objects of the configuration and the descriptors: their schema
 * defaults, trimming and printing.
 */
public class XmlUtils {
	/**
	 * Sets the unset properties of the binding object (and of its nested ones) to their schema
	 * defaults.
	 */
	public static <T> T fillDefault(T binding) {
		if (binding instanceof JeusBindingInterface) {
			try {
				((JeusBindingInterface) binding).fillDefault();
			} catch (javax.xml.bind.JAXBException e) {
				throw new IllegalStateException(e);
			}
		}
		return binding;
	}

	/**
	 * The schema default of a property of a binding class: from its getDefault&lt;Property&gt;
	 * method, or else from the defaultValue of its element annotation; null when it
	 * has none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getDefaultValue(Class<?> bindingClass, String property, Class<T> type) {
		String capitalized = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			Method method = bindingClass.getMethod("getDefault" + capitalized);
			Object target = Modifier.isStatic(method.getModifiers()) ? null : bindingClass.getDeclaredConstructor().newInstance();
			return (T) method.invoke(target);
		} catch (NoSuchMethodException e) {
			// look at the annotations
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the default of " + property + " of " + bindingClass.getName(), e);
		}
		for (Class<?> c = bindingClass; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(property);
				String value = null;
				XmlElement element = field.getAnnotation(XmlElement.class);
				if (element != null && !"\u0000".equals(element.defaultValue()))
					value = element.defaultValue();
				return value == null ? null : convert(value, type);
			} catch (NoSuchFieldException e) {
				// in a super class
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T convert(String value, Class<T> type) {
		if (type == String.class)
			return (T) value;
		if (type == Boolean.class || type == boolean.class)
			return (T) Boolean.valueOf(value);
		if (type == Integer.class || type == int.class)
			return (T) Integer.valueOf(value);
		if (type == Long.class || type == long.class)
			return (T) Long.valueOf(value);
		if (type.isEnum()) {
			try {
				return (T) type.getMethod("fromValue", String.class).invoke(null, value);
			} catch (Exception e) {
				return (T) Enum.valueOf((Class) type, value);
			}
		}
		try {
			return type.getConstructor(String.class).newInstance(value);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot convert " + value + " to " + type.getName(), e);
		}
	}

	/**
	 * Trims the text values of the binding object and of the binding objects in it.
	 */
	public static void strip(Object binding) {
		strip(binding, new IdentityHashMap<Object, Object>());
	}

	private static void strip(Object binding, Map<Object, Object> done) {
		if (binding == null || done.put(binding, binding) != null)
			return;
		for (Class<?> c = binding.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
					continue;
				try {
					field.setAccessible(true);
					Object value = field.get(binding);
					if (value instanceof String) {
						field.set(binding, ((String) value).trim());
					} else if (value instanceof JeusBindingInterface) {
						strip(value, done);
					} else if (value instanceof Collection) {
						for (Object item : (Collection<?>) value) {
							if (item instanceof JeusBindingInterface)
								strip(item, done);
						}
					}
				} catch (Exception e) {
					// a field we can't reach stays as it is
				}
			}
		}
	}

	/**
	 * The binding object, trimmed, as XML text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String stripToString(Object binding) {
		if (binding == null)
			return null;
		strip(binding);
		try {
			Class<?> type = binding.getClass();
			JAXBContext context = JAXBContext.newInstance(type);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter writer = new StringWriter();
			if (type.isAnnotationPresent(XmlRootElement.class)) {
				marshaller.marshal(binding, writer);
			} else {
				XmlType xmlType = type.getAnnotation(XmlType.class);
				String name = xmlType != null && xmlType.name().length() > 0 ? xmlType.name() : type.getSimpleName();
				marshaller.marshal(new JAXBElement(new QName(name), type, binding), writer);
			}
			return writer.toString();
		} catch (Exception e) {
			return binding.toString();
		}
	}
}
