package jeus.ejb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean class as clustered. The deployment descriptor's enable-clustering overrides it.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Clustered {
	/**
	 * Whether invocations prefer the bean in the caller's own server (dynamic load balancing off).
	 */
	boolean useDlr() default true;
}
