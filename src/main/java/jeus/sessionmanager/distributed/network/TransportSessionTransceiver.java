/*
 * Moves session packets between servers over the platform's "jeus" transport. As a lifecycle
 * component, start binds a listening server on this server's local address and listen port under a
 * fixed virtual ID, and hands accepted connections to the listener given as the first start
 * parameter; stop shuts it down. For outgoing traffic, connectToTarget opens a client transport to
 * a peer and sends the given server name as a one-way message. sendPacket then issues a request on
 * such a connection and waits up to the reply timeout. Connection and request failures are logged
 * and returned as null rather than thrown.
 */
package jeus.sessionmanager.distributed.network;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.server.Server;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.LifeCycleSupport;
import jeus.transport.TransportAcceptListener;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportWaitTimeoutException;
import jeus.transport.jeus.JEUSClientTransport;
import jeus.transport.jeus.JEUSTransportConfig;
import jeus.transport.jeus.JEUSTransportServer;
import jeus.util.SafeCastingUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.server.JeusEnvironment;

public class TransportSessionTransceiver extends LifeCycleSupport implements SCConstants {
    private static final transient JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * Byte sizes handed to the server config's non-blocking write settings: 10 * 1024 * 1024 =
     * 10,485,760 and 3 * 1024 * 1024 = 3,145,728.
     */
    private static final int NETWORK_WRITE_LIMIT         = 10 * 1024 * 1024;
    private static final int NETWORK_WRITE_RESTART_LIMIT = 3 * 1024 * 1024;

    private int connectionTimeout;
    private int replyWaitTimeout;

    private JEUSTransportServer transportServer;
    private JEUSTransportConfig transportConfig;
    private TransportFactory transportFactory;

    private int reservedThreadNum; 
    
    /**
     * Both timeouts are narrowed from long to int through SafeCastingUtil. If the factory lookup
     * throws, the stack trace is printed and construction still completes.
     */
    public TransportSessionTransceiver(int reservedThreadNum, long connectionTimeout, long replyWaitTimeout) {
    	this.reservedThreadNum = reservedThreadNum;
        this.connectionTimeout = SafeCastingUtil.casting2Int(connectionTimeout);
        this.replyWaitTimeout = SafeCastingUtil.casting2Int(replyWaitTimeout);
        try {
            transportFactory = TransportFactory.getTransportFactory("jeus");
        } catch (TransportException e) {
            e.printStackTrace();
        }
    }

    /**
     * param[0] must be a TransportAcceptListener. The listener is set before start, so it is in
     * place when the server begins accepting.
     */
    protected void doStart(Object[] param) throws Throwable {
        transportConfig = (JEUSTransportConfig)transportFactory.createTransportConfig();
        setTransportConfig(transportConfig);

        transportServer = (JEUSTransportServer)transportFactory.bind(transportConfig);
        transportServer.setAcceptListener((TransportAcceptListener)param[0]);
        transportServer.start();
    }

    private void setTransportConfig(JEUSTransportConfig transportConfig) {
        transportConfig.setName("DistributedSessionTransceiver");
        transportConfig.setNonBlockingWriteRestart(NETWORK_WRITE_LIMIT);
        transportConfig.setNonBlockingWriteRepeat(NETWORK_WRITE_RESTART_LIMIT);
        transportConfig.setManagedThreadPoolFactory(new SessionManagedThreadPoolFactory(reservedThreadNum));
        // Host and port come from the running server's context, and the virtual ID is the same
        // constant that connectToTarget sets on outgoing connections.
        transportConfig.setHost(JeusEnvironment.currentServerContext().getLocalAddress());
        transportConfig.setPort(JeusEnvironment.getListenPort());
        transportConfig.setVirtualID(SESSION_TRANSCEIVER_VIRTUAL_ID);
        transportConfig.setConnectTimeout(connectionTimeout);

    }
    /**
     * Errors from stop are discarded and the field is cleared, so a second stop does nothing.
     */
    protected void doStop(Object[] param) throws Throwable {
        if (transportServer != null) {
            try {transportServer.stop();} catch (Throwable t) { }
        }
        transportServer = null;
    }

    /**
     * Looks up the factory again on each call and replaces the field. Connect try count is 0, the
     * selector group is named after the given server, and the SSL config is taken from the base
     * unified transport server. If start or the one-way send throws, the error is logged (a full
     * stack trace at FINE or FINEST) and the connection is stopped. A TransportException while
     * building or connecting returns null without logging.
     */
    public JEUSClientTransport connectToTarget(String serverName, InetSocketAddress targetAddress) {
        JEUSClientTransport targetConnection = null;
        try {
            transportFactory = TransportFactory.getTransportFactory("jeus");
            JEUSTransportConfig transportConfig = (JEUSTransportConfig) transportFactory.createTransportConfig();
            transportConfig.setHost(targetAddress.getAddress().getHostAddress());
            transportConfig.setPort(targetAddress.getPort());
            transportConfig.setVirtualID(SESSION_TRANSCEIVER_VIRTUAL_ID);
            transportConfig.setConnectTimeout(connectionTimeout);
            transportConfig.setConnectTryCount(0);
            transportConfig.setSelectorGroupName("ejb_session["+serverName+"]");
            transportConfig.setSSLConfig(Server.getInstance().getBaseUnifiedTransportServer().getConfig().getSSLConfig());

            targetConnection = (JEUSClientTransport) transportFactory.connect(transportConfig);

            try {
                targetConnection.start();
                targetConnection.oneway(serverName);
                return targetConnection;
            } catch (Throwable t) {
                if(logger.isLoggable(Level.FINE)||logger.isLoggable(Level.FINEST)) {
                    t.printStackTrace();
                } else {
                    if(logger.isLoggable(JeusMessage_Session3._37115_LEVEL)) {
                        logger.log(JeusMessage_Session3._37115_LEVEL, JeusMessage_Session3._37115, t.getMessage());
                    }
                }
                try {if (targetConnection != null) targetConnection.stop();} catch (Throwable tt){}
                return null;
            }
        } catch(TransportException te) {
            return null;
        }
    }

    /**
     * Reads the server made in doStart, so it needs a started transceiver.
     */
    public int getConnectionCount() {
        return transportServer.getConnectionCount();
    }

    public Hashtable getConnectionStatus() {
        return Constants.EMPTY_HASHTABLE;
    }

    /**
     * A null or disconnected transport returns null without sending. A reply timeout is logged
     * with the packet's opcode and any other TransportException is logged as well; both give null,
     * so callers must treat null as no reply. The reply is cast but not passed through recv here.
     */
    public SessionPacket sendPacket(JEUSClientTransport targetTransport, SessionPacket sendingPacket) {
        SessionPacket receivePacket = null;
        try {
            if (targetTransport == null) {
                return receivePacket;
            }
            if (!targetTransport.isConnected()) {
                return receivePacket;
            }
            receivePacket = (SessionPacket)targetTransport.request(sendingPacket, replyWaitTimeout);
        } catch (TransportException t) {
            if (t instanceof TransportWaitTimeoutException) {
                //cannot receive response data during WaitTimeout
                if(logger.isLoggable(JeusMessage_Session3._37021_LEVEL)) logger.log(JeusMessage_Session3._37021_LEVEL, JeusMessage_Session3._37021, new Object[]{"("+targetTransport.getRemoteSocketAddress()+")", "Empty Header ^^", sendingPacket.getOpcode()}, t);
                receivePacket = null;
            } else {
                if(logger.isLoggable(JeusMessage_Session3._37109_LEVEL)) logger.log(JeusMessage_Session3._37109_LEVEL, JeusMessage_Session3._37109, t);
                receivePacket = null;
            }
        }
        return receivePacket;
    }

    public SessionPacket transceive(SessionPacket sendingPacket, SocketID remoteId) {
        return null;
    }
}
