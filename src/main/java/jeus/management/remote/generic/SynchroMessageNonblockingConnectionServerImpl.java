/*
 * Adapts a MessageConnectionServer to the synchronous connection-server interface. start, stop and
 * getAddress hand straight to the wrapped server. accept wraps each accepted MessageConnection in
 * a new ServerSynchroMessageNonblockingConnectionImpl built with the constructor's env. That
 * object starts UNCONNECTED, so its connect must run before its sends succeed.
 */
package jeus.management.remote.generic;

import com.sun.jmx.remote.generic.DefaultConfig;
import com.sun.jmx.remote.generic.ServerAdmin;
import com.sun.jmx.remote.generic.ServerSynchroMessageConnection;
import com.sun.jmx.remote.generic.SynchroMessageConnectionServer;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnectionServer;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * Implementation class to Server Synchro Message Connection Server interface.
 */

public class SynchroMessageNonblockingConnectionServerImpl implements
        SynchroMessageConnectionServer {

    /**
     * Stored from the constructor and handed to every connection created by accept.
     */
    @SuppressWarnings("rawtypes")
	private Map env;

    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jmx.jmxmp");

    private MessageConnectionServer msServer;

    private final ServerAdmin serverAdmin;

    /**
     * Constructor of SynchroMessageNonblockingConnectionServerImpl.
     *
     * @param msServer
     *            MessageConnectionServer Interface
     * @param env
     *            All attribute that related with connection server.
     */
    public SynchroMessageNonblockingConnectionServerImpl(MessageConnectionServer msServer, @SuppressWarnings("rawtypes") Map env) {
        // Rejected here because every later method delegates to it.
        if (msServer == null)
            throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._221));
        this.msServer = msServer;
        this.env = env;
        // Resolved from the same env that each accepted connection reads its own admin from.
        serverAdmin = DefaultConfig.getServerAdmin(this.env);
    }

    // see SynchroMessageConnectionServer.start(Map)
    public void start(@SuppressWarnings("rawtypes") Map env) throws IOException {

        if (logger.isLoggable(JeusMessage_JMXRemote._100_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._100_LEVEL, JeusMessage_JMXRemote._100);
        }

        // The map given here goes to the wrapped server only; it does not replace the stored env
        // used by accept.
        msServer.start(env);
    }

    // see SynchroMessageConnectionServer.accept()
    public ServerSynchroMessageConnection accept() throws IOException {
        if (logger.isLoggable(JeusMessage_JMXRemote._101_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._101_LEVEL, JeusMessage_JMXRemote._101);
        }

        // A null from msServer.accept makes the constructor throw IllegalArgumentException.
        return new ServerSynchroMessageNonblockingConnectionImpl(msServer
                .accept(), env);
    }

    // see SynchroMessageConnectionServer.stop()
    public void stop() throws IOException {

        if (logger.isLoggable(JeusMessage_JMXRemote._102_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._102_LEVEL, JeusMessage_JMXRemote._102);
        }

        msServer.stop();
    }

    public JMXServiceURL getAddress() {
        return msServer.getAddress();
    }

    /**
     * Just for AsynchroMessageServer.
     */
    public MessageConnectionServer getAsynchronConnection() {
        // Exposes the wrapped server itself, bypassing the synchronous wrapper.
        return msServer;
    }

}
