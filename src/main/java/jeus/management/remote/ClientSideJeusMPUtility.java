package jeus.management.remote;

import java.io.IOException;
import java.util.Hashtable;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;

import jeus.util.protocol.ssl.SSLConfig;
import jeus.management.remote.generic.ClientSynchroMessageNonblockingConnectionImpl;
import jeus.management.remote.jeusmp.UnifiedTransportConnection;
import jeus.management.remote.security.JeusSecurityClientHandler;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * Utility to create the client side JeusMP environment and JMXConnector.
 */
public class ClientSideJeusMPUtility {

    protected final static JeusLogger logger = JeusLogger.getLogger("jeus.management.remote");    
    
    /**
     * Create JeusMP environment.
     *
     * @param originalEnv whole environment variable for jmx remote connection.
     * @param url an address of the JMX connector server.
     * @return JeusMP environment.
     */
    public static Hashtable<String, Object> createJeusMPEnv(Hashtable<String, Object> originalEnv, JMXServiceURL url, int checktmout) {

        // The caller's table is copied so that the puts below leave it untouched. The values
        // themselves are shared, not copied.
        Hashtable<String, Object> env = new Hashtable<String, Object>(originalEnv);

        SSLConfig sslConfig = (SSLConfig) originalEnv.get("jeus.jmx.sslConfig");
        // A clone is made so the connection does not share the caller's SSLConfig. Without one,
        // system properties supply the configuration.
        sslConfig = sslConfig != null? (SSLConfig) sslConfig.clone() :
            SSLConfig.createWithSystemProperties();

        // The transport connection receives only the sslConfig entry, not the whole environment.
        MessageConnection connection = new UnifiedTransportConnection(url.getHost(),
            url.getPort(), url.getURLPath(), checktmout, java.util.Collections.<String, Object>singletonMap("jeus.jmx.sslConfig", sslConfig));

        env.put("jmx.remote.profiles", "JEUS/PLAIN");
        env.put("jmx.remote.profile.provider.pkgs", "jeus.management.remote.profile");
        env.put("jmx.remote.protocol.provider.pkgs", "jeus.management.remote.protocol");
        
        // set jmx.remote.x.request.timeout value
        String jmxmpRequestWaitTime = System.getProperty("jmx.remote.x.request.timeout");
        // The value is set only when the system property exists. It then overrides any value
        // passed in originalEnv.
        if (jmxmpRequestWaitTime != null) {
            env.put("jmx.remote.x.request.timeout", jmxmpRequestWaitTime);
            if (logger.isLoggable(JeusMessage_JMXRemote._151_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._151_LEVEL, JeusMessage_JMXRemote._151, jmxmpRequestWaitTime);
            }
        }
        
        // set jmx.remote.x.client.connection.check.period value
        String connectionCheckPeriod = System.getProperty("jmx.remote.x.client.connection.check.period");
        // As above, a set system property overrides the caller's value.
        if (connectionCheckPeriod != null) {
            env.put("jmx.remote.x.client.connection.check.period", connectionCheckPeriod);
            if (logger.isLoggable(JeusMessage_JMXRemote._157_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._157_LEVEL, JeusMessage_JMXRemote._157, connectionCheckPeriod);
            }
        }

        // create ClientSynchroMessageNonblockingConnectionImpl for client connection expansion
        env.put("com.sun.jmx.remote.generic.synchro.client",
            new ClientSynchroMessageNonblockingConnectionImpl(connection, env));

        // A subject already present in the environment is kept. Only when it is absent does
        // putSubject fill in the environment.
        Subject s = (Subject) env.get("jeus.subject");
        if (s == null)
            JeusSecurityClientHandler.putSubject(env);
        
        return env;
    }


    /**
     * Utility method to create client JeusMP connection.
     *
     * @param url the address of the connector to which the remote client will be connected.
     * @param originalEnv environment variable which will be created JeusMP environment variable.
     *
     * @return the newly created local proxy.
     *
     * @exception java.io.IOException if the remote connector cannot be made because of a communication problem.
     */
    public static JMXConnector createJeusMPClient(JMXServiceURL url, Hashtable<String, Object> originalEnv, int checktmout)
        throws IOException {
        // checktmout is passed unchanged to the transport connection.
        Hashtable<String, Object> env = createJeusMPEnv(originalEnv, url, checktmout);
        return JMXConnectorFactory.connect(url, env);
    }
}
