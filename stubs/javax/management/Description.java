/*
 * Stand-in for javax.management.Description, a JMX annotation that was planned for the JDK and never
 * shipped. Compiled into java.management with --patch-module (see pom.xml). It describes an MBean
 * interface, operation or parameter for the management tools.
 */
package javax.management;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
public @interface Description {
    String value();
}
