/*
 * Keeps a per-thread stack of SecurityContext objects and a pointer to its top. Under JACC it also
 * mirrors the top into PolicyContext handler data. Push and pop must be paired on the same thread.
 */
package jeus.security.container.shared;

import javax.security.jacc.PolicyContext;

import jeus.security.util.JACCUtil;
import jeus.util.ArrayListStack;

public class SecurityUtil {
	/**
	 * Each thread gets its own empty stack on first use.
	 */
	static final ThreadLocal<ArrayListStack<SecurityContext>> contextStack = new ThreadLocal<ArrayListStack<SecurityContext>>() {
		protected ArrayListStack<SecurityContext> initialValue() {
			return new ArrayListStack<SecurityContext>();
		}
	};

	static final ThreadLocal<SecurityContext> currentSecurityContext = new ThreadLocal<SecurityContext>();

	/* For JACC SPEC */
	public static void pushSecurityContext(SecurityContext sc) {
		contextStack.get().push(sc);
		if (JACCUtil.isJACCUsed()) {
			PolicyContext.setHandlerData( sc );
		}
		currentSecurityContext.set(sc);
	}

	public static SecurityContext peekSecurityContext() {
		return currentSecurityContext.get();
	}

	/* For JACC SPEC */
	public static SecurityContext popSecurityContext() {
		ArrayListStack<SecurityContext> ctx = contextStack.get(); 
		// Popping an empty stack only clears the current context and handler data, then returns
		// null.
		if (ctx.isEmpty()) {
			if (JACCUtil.isJACCUsed()) {
				PolicyContext.setHandlerData( null );				
			}
			currentSecurityContext.set(null);
			return null;
		}
		SecurityContext sc = ctx.pop();
		// After the pop, the new top becomes both the handler data and the current context. When
		// the stack empties, both are cleared.
		if (JACCUtil.isJACCUsed()) {
			SecurityContext previousContext = ctx.isEmpty() ? null : ctx.peek();
			PolicyContext.setHandlerData( previousContext);
		}
		if (ctx.isEmpty()) {
			if (JACCUtil.isJACCUsed()) {
				PolicyContext.setHandlerData( null );				
			}
			currentSecurityContext.set(null);
		} else {
			currentSecurityContext.set( ctx.peek());
		}
		return sc;
	}
}
