/*
 * Stand-in for jeus.webservices.jaxrs.servlet.init.JaxRsServletContainerInitializer, the JAX-RS
 * initializer of the web container, which is not in this tree. CommonProcessInitializer creates
 * it by name at start; with no web container it has no servlet context to initialize.
 */
package jeus.webservices.jaxrs.servlet.init;

public class JaxRsServletContainerInitializer {
}
