/*
 * Base for generator helper classes: it holds the owning source generator and maps a primitive
 * type to the simple name of its wrapper class.
 */
package jeus.ejb.compiler;

import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB11;

class ClassInfo {
	
	protected EJBSourceGenerator generator;
	
	protected final String getWrapperClassName(Class cl) {
		if (cl == Boolean.TYPE) {
			return "Boolean";
		} else if (cl == Byte.TYPE) {
			return "Byte";
		} else if (cl == Character.TYPE) {
			return "Character";
		} else if (cl == Short.TYPE) {
			return "Short";
		} else if (cl == Integer.TYPE) {
			return "Integer";
		} else if (cl == Long.TYPE) {
			return "Long";
		} else if (cl == Float.TYPE) {
			return "Float";
		} else if (cl == Double.TYPE) {
			return "Double";
		}				
		
		// Any class that is not one of the eight primitives, including void, reaches this throw.
		throw new JeusRuntimeException(JeusMessage_EJB11._7015);
	}

}
