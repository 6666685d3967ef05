package jeus.ejb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells whether the home create method of a clustered bean may be retried on another server.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CreateIdempotent {
	/**
	 * Defaults to true, so the bare annotation allows the retry.
	 */
	boolean value() default true;
}
