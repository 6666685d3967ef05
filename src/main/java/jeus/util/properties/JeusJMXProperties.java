/*
 * Holds JMX remote request, server check and ping timing values, read once from system properties
 * at class initialization. Unlike its neighbours, this class extends JeusBootstrapPropertyValues
 * directly.
 */
package jeus.util.properties;

public class JeusJMXProperties extends JeusBootstrapPropertyValues {
    public static final long JMXMP_REQUEST_TIMEOUT = getLongSystemProperty("jeus.jmx.remote.request.timeout", 0);
    /**
     * 60 * 1000 = 60000.
     */
    public static final int CHECK_TIMEOUT = JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.checktmout", 60 * 1000);
    public static final long JMXMP_PING_PERIOD = JeusJMXProperties.getLongSystemProperty("jeus.jmx.ping.period", 15000);
    public static final long JMXMP_PING_TIMEOUT = JeusJMXProperties.getLongSystemProperty("jeus.jmx.ping.timeout", 15000);
}
