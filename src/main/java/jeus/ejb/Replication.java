package jeus.ejb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets how the state of a clustered stateful bean is replicated after a call of a method, or of every method of a class.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Replication {
	// Without an explicit mode, the state is replicated before the call returns.
	ReplicationMode value() default ReplicationMode.SYNC;
}
