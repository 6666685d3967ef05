package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jeus.ejb.MethodInterfaceType;

/**
 * Represents the attributes associated with one or more methods of EJB
 * components.
 * <p/>
 * It can be used to map methods to attribute instances, e.g. to store
 * transaction attribute or method-permission information for EJB components.
 * 
 * @see #defaultAttribute
 * 		This is the default attributes applied when the attributes of method have
 *      not been set.
 */
public class MethodAttrTable<T> {

	/**
	 * It contains <tt>&lt;Key, T&gt;</tt> pairs. The key consists of 4 things:
	 * a method name, types of parameters, a type of method interface, and class
	 * name of constituent method interface.
	 * <p/>
	 * it can also include 'expanded key'(key with wildcard(*) which means key
	 * with multiple items at the same time)
	 */
	protected Map<Key, T> methodAttrMap;

	/**
	 * default method attribute of current table <br>
	 * when trying to get the attribute for the specified method, if no
	 * attribute was set for the method, return this default attribute instead.
	 */
	protected T defaultAttribute;

	/**
	 * get returns the default for any method without a matching entry, unless the caller disables
	 * it.
	 */
	public MethodAttrTable(T defaultAttribute) {
		methodAttrMap = new HashMap<Key, T>(128);
		this.defaultAttribute = defaultAttribute;
	}

	// ////////////////////////////////////////////////////////////////
	// Methods as write manager
	// ////////////////////////////////////////////////////////////////

	// /////////////////////////////////////
	// Add new T for a method signature.
	// /////////////////////////////////////

	public void set(String methodName, Class[] methodSignature,
					MethodInterfaceType methodInterface, T attr) {
		set(methodName, methodSignature, methodInterface, null, attr);
	}

	/**
	 * Class objects are turned into names with Class.getName, so lookups by Method and by string
	 * signature hit the same keys.
	 */
	public void set(String methodName, Class[] methodSignature,
					MethodInterfaceType methodInterface, Class interfaceClass, T attr) {
		set(methodName, getTypes(methodSignature), methodInterface,
				getType(interfaceClass), attr);
	}

	// And this method really implements the adding code.
	public void set(String methodName, String[] methodSignature,
					MethodInterfaceType methodInterface, String interfaceClass, T attr) {
		// A null attribute could not be told apart from a missing entry, since lookups treat null
		// as not found and fall through.
		assert (attr != null);

		Key key = new Key(methodName, methodSignature, methodInterface, interfaceClass);
		methodAttrMap.put(key, attr);
	}

	// /////////////////////////////////////
	// Remove added T for a method.
	// /////////////////////////////////////
	public void remove(String methodName, Class[] methodSignatrue,
					   MethodInterfaceType methoidInterface) {
		remove(methodName, getTypes(methodSignatrue), methoidInterface);
	}

	/**
	 * Remove every method including specified method name, method signature,
	 * and interface type.
	 * <p/>
	 * If all of <tt>methodName</tt>, <tt>methodSignature</tt>, and
	 * <tt>methodInterface</tt> are specified, only the entry with exactly that
	 * key is removed.
	 * <p/>
	 * If some of them are <tt>null</tt>, the <tt>null</tt> arguments act as
	 * wildcards and every entry matching the specified arguments is removed.
	 * <p/>
	 * if <tt>methodName</tt>, <tt>methodSignature</tt>, and
	 * <tt>methodInterface</tt> are all <tt>null</tt>, this method removes all
	 * attributes for any method.
	 * <p/>
	 * Notice : this method scans all entries in the map to find the expanded
	 * keys which is consistent with the specified method, so the performance
	 * may hurt. If there is any consideration on performance, try to specify
	 * method signature.
	 * <p/>
	 * parameter type strings must be class names as returned by
	 * {@link Class#getName()}.
	 */
	public void remove(String methodName, String[] methodSignature,
			MethodInterfaceType methoidInterface) {
		if (methodName == null || methodSignature == null
				|| methoidInterface == null) {
			// interfaceClass is passed as null, so matching entries are removed whatever their
			// interface class.
			if (methodName != null || methodSignature != null
					|| methoidInterface != null) {

				// expanded remove
				internalRemove(methodName, methodSignature, methoidInterface, null);

			} else {
				// clear all entries in the table.
				methodAttrMap.clear();
			}

		} else {
			// The key is built with a null interface class, so entries set with a specific
			// interface class are not removed here.
			Key key = new Key(methodName, methodSignature, methoidInterface, null);
			methodAttrMap.remove(key);
		}
	}
 
	/**
	 * Internal remove code to support remove from which the wild card key (*)
	 * has one or more wild card.
	 * @see #remove(String, String[], MethodInterfaceType)
	 */
	private void internalRemove(String methodName, String[] methodSignature, MethodInterfaceType methodInterface, String interfaceClass) {
		// expanded remove
		Iterator<Key> entries = methodAttrMap.keySet().iterator();
		Key key;
		while (entries.hasNext()) {
			key = entries.next();
			if (key.matches(methodName, methodSignature, methodInterface, interfaceClass)) {
				// Removal goes through the iterator; removing from the map directly inside this
				// loop would throw ConcurrentModificationException.
				entries.remove();
			}
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Methods as read manager.
	// ////////////////////////////////////////////////////////////////
	public T get(Method method, MethodInterfaceType methodInterface) {
		return get(method, methodInterface, null);
	}

	public T get(Method method, MethodInterfaceType methodInterface, Class interfaceClass) {
		assert (method != null);
		return get(method.getName(), getTypes(method.getParameterTypes()), methodInterface, getType(interfaceClass));
	}

	/**
	 * @param enableDefaultAttribute if false, null is returned instead of the
	 * 		default attribute when no attribute was found
	 */
	public T get(Method method, MethodInterfaceType methodInterface, Class interfaceClass, boolean enableDefaultAttribute) {
		assert (method != null);
		return get(method.getName(), getTypes(method.getParameterTypes()),
				methodInterface, getType(interfaceClass), enableDefaultAttribute);
	}

	/**
	 * to support search through wildcard key.
	 */
	public T get(String methodName, String[] methodSignature, MethodInterfaceType methodInterface, String interfaceClass) {
		return get(methodName, methodSignature, methodInterface, interfaceClass, true);
	}

	/**
	 * to support search through wildcard key.
	 */
	public T get(String methodName, String[] methodSignature, MethodInterfaceType methodInterface, String interfaceClass, boolean enableDefaultAttribute) {
		// Lookup widens the method part step by step: exact name and parameters, then the name
		// with any parameters, then any method. Each step lets find widen the interface part
		// first, so a more specific method entry beats any interface wildcard. For example
		// foo(int) is tried as foo(int), then foo(*), then *.
		assert (methodName != null && methodSignature != null);

		T attr;

		/**
		 *  1. find an attribute for the exact method name and parameter types.
		 */
		attr = find(methodName, methodSignature, methodInterface, interfaceClass);
		if(attr != null) {
			return attr;
		}

		/**
		 *  2. find an attribute for the method name with any parameter types.
		 */
		attr = find(methodName, null, methodInterface, interfaceClass);
		if(attr != null) {
			return attr;
		}

		/**
		 *  3. find an attribute for any method.
		 */
		attr = find(null, null, methodInterface, interfaceClass);
		if(attr != null) {
			return attr;
		}

		// 4. return default attribute of current table.
		return enableDefaultAttribute ? defaultAttribute : null;
	}

	/**
	 * to perform wildcard search.
	 * there is expression that interfaceClass or interfaceType is null.
	 * in this case, this method will not use both of them related keys for searching.
	 */
	private T find(String methodName, String[] methodSignature, MethodInterfaceType methodInterface, String interfaceClass) {
		// Search order for one method part: exact key, then interface class as wildcard, then
		// interface type as wildcard, then both as wildcard. Steps that would rebuild a key
		// already tried are skipped, so with both interface arguments null only the exact key is
		// checked.
		Key key;
		T attr;

		/**
		 * 1. If there is a value for the key consisting of methodName, methodSignature, methodInterface, interfaceClass, return it.
		 */
		key = new Key(methodName, methodSignature, methodInterface,  interfaceClass);
		attr = methodAttrMap.get(key);
		if(attr != null) {
			return attr;
		}

		/**
		 * 2. When both methodInterface and interfaceClass is not null
		 */
		if(interfaceClass != null && methodInterface != null) {
			// 2-a. If there is a value for the key, return it. In the key, interfaceClass element is wildcard(*).
			key = new Key(methodName, methodSignature, methodInterface,  null);
			attr = methodAttrMap.get(key);
			if(attr != null) {
				return attr;
			}

			// 2-b. If there is a value for the key, return it. In the key, methodInterface element is wildcard(*).
			key = new Key(methodName, methodSignature, null,  interfaceClass);
			attr = methodAttrMap.get(key);
			if(attr != null) {
				return attr;
			}
		}

		/**
		 * 3. when either interfaceClass or methodInterface is not null, check following
		 */
		if(interfaceClass != null || methodInterface != null) {
			// Return the existing value for the key consisting of methodName
			// and methodSignature. In this case, key's interfaceClass and methodInterface element are wildcard(*).
			key = new Key(methodName, methodSignature, null,  null);
			attr = methodAttrMap.get(key);
			if(attr != null) {
				return attr;
			}
		}

		// There is no value for its key. Return null;
		return null;
	}

 
	// ////////////////////////////////////////////////////////////////
	// static util
	// ////////////////////////////////////////////////////////////////
	private static String[] getTypes(Class[] classes) {
		// A null array stays null and so acts as the any-parameters wildcard in a key.
		if (classes == null) return null;

		String[] params = new String[classes.length];
		for (int i = 0; i < classes.length; i++) {
			// Array parameters use the JVM form, e.g. String[] becomes [Ljava.lang.String;.
			params[i] = classes[i].getName();
		}

		return params;
	}

	private static String getType(Class clazz) {
		return (clazz == null) ? null : clazz.getName();
	}

 
	// ////////////////////////////////////////////////////////////////
	// inner class for key
	// ////////////////////////////////////////////////////////////////

	/*
	 * use instance of this class as key to map method attributes to EJB
	 * components. <p> key is composed of method's <b>method name, types of
	 * method parameters, calling interface type and interface class</b>.
	 */
	static class Key {
		final String name;
		final String[] paramTypes;
		final MethodInterfaceType interfaceType;
		final String interfaceClass;
		/**
		 * Cached at construction. The paramTypes array is kept, not copied, so changing it after
		 * building a key breaks map lookups.
		 */
		final int hashCode;

		Key(String name, String[] paramTypes,
			MethodInterfaceType interfaceType, String interfaceClass) {

			this.name = name;
			this.paramTypes = paramTypes;
			this.interfaceType = interfaceType;
			this.interfaceClass = interfaceClass;

			this.hashCode = calcHashCode();
		}

		/**
		 * Null fields contribute 0, so a key made of wildcards only hashes to 0.
		 */
		private int calcHashCode() {
			int result;

			result = (name != null) ? name.hashCode() : 0;
			result = 31 * result
					+ ((paramTypes != null) ? Arrays.hashCode(paramTypes) : 0);
			result = 31 * result
					+ ((interfaceClass != null) ? interfaceClass.hashCode()
							: 0);
			result = 31 * result
					+ ((interfaceType != null) ? interfaceType.hashCode() : 0);

			return result;
		}

		public int hashCode() {
			return hashCode;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			Key that = (Key) obj;
			if (this.name != null ? !this.name.equals(that.name)
					: that.name != null)
				return false;
			if (!Arrays.equals(this.paramTypes, that.paramTypes))
				return false;
			if (this.interfaceClass != null ? !this.interfaceClass
					.equals(that.interfaceClass) : that.interfaceClass != null)
				return false;
			// Enum constants are compared by identity.
			if (this.interfaceType != that.interfaceType)
				return false;

			return true;
		}

		boolean matches(Key key) {
			return matches(key.name, key.paramTypes, key.interfaceType, key.interfaceClass);
		}

		/**
		 * Nulls among the arguments match anything, but a null field in this key only matches a
		 * null argument, so a stored wildcard entry is not hit by a specific argument.
		 */
		boolean matches(String name, String[] paramTypes,
				MethodInterfaceType interfaceType, String interfaceClass) {
			/**
			 * null arguments act as wildcards and match any value.
			 */
			if (name != null && !name.equals(this.name))
				return false;
			if (paramTypes != null && !Arrays.equals(paramTypes, this.paramTypes))
				return false;
			if (interfaceType != null	&& interfaceType != this.interfaceType)
				return false;
			if (interfaceClass != null && !interfaceClass.equals(this.interfaceClass))
				return false;

			return true;
		}

		/**
		 * Wildcards print as *, e.g. foo(int,java.lang.String),*,*. Without a name the parameters
		 * are not printed, giving *,*,* for a key made of wildcards only.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();

			if (name == null) {
				buf.append("*");
			} else {
				buf.append(name);
				buf.append("(");
				if (paramTypes == null) {
					buf.append("*");
				} else {
					for (int i = 0; i < paramTypes.length; i++) {
						if (i > 0) {
							buf.append(",");
						}
						buf.append(paramTypes[i]);
					}
				}
				buf.append(")");
			}

			buf.append(",");
			if (interfaceType == null) {
				buf.append("*");
			} else {
				buf.append(interfaceType.name());
			}

			buf.append(",");
			if (interfaceClass == null) {
				buf.append("*");
			} else {
				buf.append(interfaceClass);
			}

			return buf.toString();
		}
	}

}
