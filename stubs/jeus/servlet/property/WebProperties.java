/*
 * Stand-in for jeus.servlet.property.WebProperties, the system properties of the web container.
 * The web container is not in this tree (see jeus.servlet.engine.WebContainer in stubs/), so
 * there are no web properties to read: CommonProcessInitializer.checkSystemProperties calls
 * initSystemProperty by name, and it reads nothing.
 */
package jeus.servlet.property;

public class WebProperties {
    public static void initSystemProperty() {
    }
}
