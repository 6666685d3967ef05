/*
 * Holds one web-services setting, read as the String "false" by default, not as a boolean.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusWebServicesProperties extends JeusProperties {

	public static final String JAXRPC_AXIS = getSystemProperty("jeus.webservices.jaxrpc.axis", "false");
}
