/*
 * Reads two deprecated switches through JeusDeprecatedPropertyValues, which logs a notice when the
 * key is set. Both constants get true whether or not the key is set.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;
import jeus.util.message.JeusMessage_DeprecatedProperties;

public class JeusDeprecatedProperties extends JeusProperties {
    // jeus.container.autorestart
    public static final boolean CONTAINER_RESTART = JeusDeprecatedPropertyValues.getBooleanSystemProperty("jeus.container.autorestart", "<auto-restart>");
    // jeus.ejb.client.latest.version
    public static final boolean EJB_CLIENT_VERSION = JeusDeprecatedPropertyValues.getBooleanSystemProperty("jeus.ejb.client.latest.version", JeusMessage_DeprecatedProperties._4);
}
