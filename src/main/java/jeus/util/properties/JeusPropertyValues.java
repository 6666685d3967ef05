package jeus.util.properties;

/**
 * Values derived from the properties when the system properties are checked at start.
 */
public class JeusPropertyValues extends JeusBootstrapPropertyValues {
}
