package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * Properties of the client side; read at start with the other property groups.
 */
public class JeusClientProperties extends JeusProperties {
}
