package jeus.server.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ordering hint of an observer or handler class: a position ("absolute", "relative",
 * "before:query|query" or "after:query|query") and an order number.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Order {
    /**
     * Order number used with the position; 0 unless set.
     */
    int value() default 0;

    /**
     * Relative unless a position is given.
     */
    String position() default "relative";
}
