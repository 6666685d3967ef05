package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps create methods to init methods. A key is the create name plus the exact parameter class
 * names in order, with the return type ignored; "*" stands for a missing create name.
 */
public class InitMethodTable {
	protected Map<String, Method> table = new HashMap<String, Method>();

	// Let createMethodName be the Create Method Name and initMethod be corresponding init method.

	// For equivalent
	// 1. ignore return type.
	// 2. demand exact param_type and order for comparison between two args.

	/*
	 *	key structure :
	 *	create method exists
	 *	create_method_name(p1,p2,...)
	 *  	with parameter type separator ','.
	 *	create method missing
	 *	*
	 */
	public void add(String createMethodName, Method initMethod) {
		assert (initMethod != null);
		String key = makeKey(createMethodName, initMethod.getParameterTypes());
		table.put(key, initMethod);
	}

	/**
	 *
	 * @param createMethodName create method name, it can be null when create method is missing
	 * @param paramTypes parameter type array for the create method
	 */
	public Method get(String createMethodName, Class[] paramTypes) {
		// The exact name-and-signature key is tried first, then "*". Because "*" holds no
		// parameter types, the fallback ignores them and returns whichever nameless init method
		// was added last.
		String key = makeKey(createMethodName, paramTypes);
		Method method = table.get(key);
		if (method != null)
			return method;

		key = makeKey(null, paramTypes);
		method = table.get(key);
		if (method != null)
			return method;

		return null;
	}

	private String makeKey(String name, Class[] paramTypes) {
		assert (paramTypes != null);
		StringBuffer buf = new StringBuffer();
		// Null and "" both map to "*", so they share one entry. Otherwise a key looks like
		// "create(int,java.lang.String)".
		if (name == null || name.equals("")) {
			buf.append("*");  // if create method is missing then key = *
		} else {
			buf.append(name);
			buf.append("(");
			for (int i = 0; i < paramTypes.length; i++) {
				if (i > 0)
					buf.append(",");
				buf.append(paramTypes[i].getName());
			}
			buf.append(")");
		}
		return buf.toString();
	}
}
