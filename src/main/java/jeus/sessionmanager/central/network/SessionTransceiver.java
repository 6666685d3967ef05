/*
 * Gives the central session server a client connection to each peer node, cached in a static table
 * keyed by NodeInfo. A static initializer builds one shared outgoing Endpoint with no listen port,
 * exported when the class loads, and all its connection listeners share the same table.
 * getTransceiver returns the cached transceiver, or opens a new socket stream and registers it.
 * sendAsync only writes a packet, while send also waits on a MsgSync and decodes a byte-array
 * reply into a Packet. stop and the static destroy close streams and empty the table, and destroy
 * also unexports the endpoint.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.MsgSync;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.util.JeusRuntimeException;
import jeus.util.SafeCastingUtil;
import jeus.util.logging.JeusLogger;
import static jeus.util.message.JeusMessage_Session2.*;
import jeus.util.properties.JeusNetProperties;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.JeusEnvironment;

/**
 * This class is used in CENTRAL mode. Through the SessionTransceiver, a
 * SessionServer can send requests to other SessionServers in an
 * asynchronous/synchronous manner.
 *
 */
public class SessionTransceiver {
    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;
    /**
     * Shared with every SessionTransceiverConnectionListener the endpoint creates; start adds
     * entries under NodeInfo and stop removes them.
     */
    private static final ConcurrentHashMap LOCAL_SERVER_TABLE = new ConcurrentHashMap();
    private static final Object[] connectPiggybackData = new Object[0];
    private static Endpoint endpoint;

    private AtomicBoolean running = new AtomicBoolean();
    private SocketStream sockStream;
    /**
     * Guards the destroy of sockStream, so stop and getSocketStream together destroy a given
     * stream at most once.
     */
    private AtomicBoolean sockStreamClosed = new AtomicBoolean(false);
    private NodeInfo nodeInfo;
    private int connectionTimeout;
    private int replyWaitTimeout;

    static {
        // Same client-mode SSL setup as the acceptor; the config reaches the endpoint only when
        // the global SSL setting is on.
        SSLConfig sslConfig = JeusEnvironment.currentServerContext().getSSLConfig();
        if (sslConfig != null) {
        	sslConfig = (SSLConfig)sslConfig.clone();
            sslConfig.setUseClientMode(true);
        }

        String name = "SessionTransceiver";
        try {
            endpoint = new Endpoint(name,
                    CentralConstants.SESSION_CLIENT_USE_NIO ?
                            new IOComponentCreator(1, "IO-" + name, JeusNetProperties.WRITE_REPEAT_COUNT, CentralConstants.WRITE_BUFFER_LIMIT_BYTE, CentralConstants.WRITE_BUFFER_RESTART_BYTE) :
                            new IOComponentCreator(2, "IO-" + name),
                    new NoListenID(),
                    new ContentHandlerCreator(),
                    new ConnectionListenerFactory() {
                        public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
                            try {
                                return new SessionTransceiverConnectionListener(LOCAL_SERVER_TABLE);
                            } catch (Exception e) {
                                // createConnectionListener cannot throw checked exceptions, so a
                                // failure is wrapped in a runtime exception.
                                throw new JeusRuntimeException(e);
                            }
                        }
                    },
                    CentralConstants.SESSION_GLOBAL_USE_SSL ? sslConfig : null);
            endpoint.export();
        } catch (IOException e) {
            // An IOException during export is rethrown unchecked from the static initializer and
            // surfaces as a failure to initialize the class.
            throw new JeusRuntimeException(e);
        }
    }

    public static SessionTransceiver getTransceiver(NodeInfo nodeInfo, long connectTimeout, long replyWaitTimeout) throws IOException {
        SessionTransceiver transceiver = (SessionTransceiver) LOCAL_SERVER_TABLE.get(nodeInfo);
        // On a cache miss a new transceiver is created and started; start throws IOException when
        // no stream can be opened, and in that case nothing is cached.
        if (transceiver == null) {
            transceiver = new SessionTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
            transceiver.start();
        }
        
        return transceiver;
    }

    public static void destroy() {
        Iterator iter = LOCAL_SERVER_TABLE.values().iterator();
        while (iter.hasNext()) {
            SessionTransceiver transceiver = (SessionTransceiver) iter.next();
            transceiver.stop();
            // stop already removes its own NodeInfo entry by key; iter.remove drops whatever is
            // left of that entry.
            iter.remove();
        }

        endpoint.unexport();
    }

    private SessionTransceiver(NodeInfo nodeInfo, long connectionTimeout, long replyWaitTimeout) {
        this.nodeInfo = nodeInfo;
        // Timeouts arrive as long and are narrowed to int through SafeCastingUtil, because
        // getSocketStream takes them as int.
        this.connectionTimeout = SafeCastingUtil.casting2Int(connectionTimeout);
        this.replyWaitTimeout = SafeCastingUtil.casting2Int(replyWaitTimeout);
    }

    private void start() throws IOException {
        running.set(true);

        if (logger.isLoggable(_22100_LEVEL))
            logger.log(_22100_LEVEL, _22100);

        try {
            // Connects to the peer, passing CONNECTION_RETRY_COUNT, the empty piggyback array and
            // both timeouts.
            sockStream = endpoint.getSocketStream(nodeInfo,
                    CentralConstants.CONNECTION_RETRY_COUNT, connectPiggybackData, connectionTimeout, replyWaitTimeout);
            sockStreamClosed.set(false);
            if (logger.isLoggable(_22101_LEVEL))
                logger.log(_22101_LEVEL, _22101, nodeInfo);
        } catch (IOException e) {
            if (logger.isLoggable(_22102_LEVEL))
                logger.log(_22102_LEVEL, _22102, e);
            throw e;
        }

        // The transceiver is registered only after a stream is open, so the table holds only
        // transceivers whose connect succeeded.
        LOCAL_SERVER_TABLE.put(nodeInfo, this);
    }

    public void stop() {
        // compareAndSet lets the shutdown body run once; later calls return at once.
        if (!running.compareAndSet(true, false))
            return; // ignore

        if (logger.isLoggable(_22103_LEVEL))
            logger.log(_22103_LEVEL, _22103);

        // Only the caller that flips sockStreamClosed destroys the stream; if getSocketStream
        // already did so, this step is skipped.
        if (sockStream != null && sockStreamClosed.compareAndSet(false, true)) {
            sockStream.destroy();
            sockStream = null;
        }

        LOCAL_SERVER_TABLE.remove(nodeInfo);
        if (logger.isLoggable(_22105_LEVEL))
            logger.log(_22105_LEVEL, _22105, nodeInfo);
    }

    public void sendAsync(Packet sndpkt) throws IOException {
        if (!running.get())
            throw new IOException("<SessionTransceiver> Attempting to reconnect.");

        SocketStream currentSockStream = getSocketStream();
        // A null stream means it was closed and destroyed; no reconnect happens here, and the
        // caller just gets an IOException.
        if (currentSockStream == null)
            throw new IOException("<SessionTransceiver> Attempting to reconnect.");

        sndpkt.send(currentSockStream);
    }

    public Packet send(Packet sndpkt, MsgSync reply) throws IOException {
        if (!running.get())
            throw new IOException("<SessionTransceiver> Attempting to reconnect.");

        SocketStream currentSockStream = getSocketStream();
        if (currentSockStream == null)
            throw new IOException("<SessionTransceiver> Attempting to reconnect.");

        sndpkt.send(currentSockStream, reply);
        // Blocks until the reply arrives through the MsgSync; any reply that is not a byte array
        // ends in an IOException.
        Object obj = reply.waitReply();
        if (obj instanceof byte[]) {
            Packet rcvpkt = new Packet();
            rcvpkt.receive((byte[]) obj);
            return rcvpkt;
        } else {
            throw new IOException("<SessionTransceiver> Received an unexpected reply message.");
        }
    }

    private SocketStream getSocketStream() {
        if (sockStream != null) {
            // A stream found closed is destroyed and nulled once, so later sends fail fast with an
            // IOException.
            if (sockStream.isClosed() && sockStreamClosed.compareAndSet(false, true)) {
                sockStream.destroy();
                sockStream = null;
            }
        }
        return sockStream;
    }

    public int getCurrentConnections() {
        // Counts the streams on the shared static endpoint, so the result covers every peer, not
        // just this transceiver's.
        SocketStream[] socketStreams = endpoint.getSocketStreams();
        if (socketStreams != null) {
            return socketStreams.length;
        }
        return 0;
    }

    public String toString() {
        // Going through getSocketStream means that printing can itself destroy and null a stream
        // it finds closed.
        SocketStream info = getSocketStream();
        return (info == null) ? "SessionTransceiver(It has already been closed or is not valid.)" : "SessionTransceiver(" + info.toString() + ")";
    }
}
