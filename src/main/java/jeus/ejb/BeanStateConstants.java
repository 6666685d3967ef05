/*
 * Maps each BeanState to a string that matches the constant's declared name.
 */
package jeus.ejb;

public final class BeanStateConstants {
	/**
	 * Every constant maps to its own name. A null state throws NullPointerException from the switch.
	 */
	public static String getStringFrom(BeanState state) {
		// Every current constant has its own case. The default branch is reached only by a
		// constant with no case here.
		switch (state) {
			case NONE: return "NONE";
			case NOT_READY: return "NOT_READY";
			case DEP_INJECTION: return "DEP_INJECTION";
			case AROUND_CONSTRUCT: return "AROUND_CONSTRUCT";
			case POST_CONSTRUCT: return "POST_CONSTRUCT";
			case PRE_DESTROY: return "PRE_DESTROY";
			case PRE_PASSIVATE: return "PRE_PASSIVATE";
			case POST_ACTIVATE: return "POST_ACTIVATE";
			case EJB_HOME: return "EJB_HOME";
			case BMP_FIND: return "BMP_FIND";
			case ENTITY_POST_CREATE: return "ENTITY_POST_CREATE";
			case AFTER_BEGIN: return "AFTER_BEGIN";
			case BEFORE_COMPLETION: return "BEFORE_COMPLETION";
			case AFTER_COMPLETION: return "AFTER_COMPLETION";
			case READY: return "READY";
			case TIMEOUT: return "TIMEOUT";
			case WEBENDPOINT: return "WEBENDPOINT";
			default: throw new IllegalArgumentException("Invalid BeanState");
		}
	}
}
