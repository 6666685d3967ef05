/*
 * Runs the security node's network side: a single instance exports an endpoint whose connections
 * each get a server security listener, then sends security messages over the endpoint's open
 * socket streams. Messages go out as a broadcast, a request to the first stream, or a request to
 * the stream whose listener reports a given remote environment. Requests wait for a reply under
 * the listener's lock and are retried once on a fresh stream if the write or wait fails. The class
 * needs SecurityInstaller to have an environment when it loads, and export must run before any
 * send, since it sets the shared endpoint.
 */
package jeus.security.base;

import java.io.IOException;
import java.net.Socket;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.impl.network.SecurityConnectionListener;
import jeus.security.impl.network.ServerSecurityConnectionListener;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

/**
 * This SecurityNetworkServer class performs remote communication between servers or server to client.
 */
public class SecurityNetworkServer {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.security");
    /**
     * Static and set only by export; getEndpoint and both send methods read it, so they need
     * export to have run first.
     */
    private static Endpoint endpoint;
    /**
     * Created during class initialization, before the static block below runs, because static
     * initializers run in text order.
     */
    private static SecurityNetworkServer singletone = new SecurityNetworkServer();
    public static final String RETRY_ATTEMPTS_PROPERTY_KEY = "retries";
    /**
     * Set in export and read by the connection listener factory each time a socket is accepted, so
     * every connection shares the system pool.
     */
    private ManagedThreadPool managedThreadPool;
    private static final Object[] connectPiggybackData = new Object[2];

    static {
        // Class loading fails with a RuntimeException when no environment is installed, so this
        // class must not be touched before SecurityInstaller has one.
        Environment localEnv = SecurityInstaller.getEnvironment();
        if (localEnv == null) {
            throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._9));
        }

        connectPiggybackData[0] = SecurityInstaller.getGlobalPassword();
        connectPiggybackData[1] = localEnv;
    }

    private SecurityNetworkServer() {
    }

    /**
     * Each accepted socket gets a new ServerSecurityConnectionListener. Any failure while building
     * or exporting the endpoint is wrapped in a ServiceException.
     */
    public void export() throws ServiceException {
        try {
            managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

            NodeInfo nodeInfo = new NodeInfo(NetworkConstants.LOCAL_HOSTNAME, JeusEnvironment.getListenPort(),
                    "SecurityServer", 0);
            endpoint = new Endpoint("SecurityServer", nodeInfo,
                    new ContentHandlerCreator(), new ConnectionListenerFactory() {

                @Override
                public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
                    return new ServerSecurityConnectionListener(managedThreadPool);
                }
            });
            endpoint.export();
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._10), e);
        }
    }

    public static SecurityNetworkServer getNetworkService() {
        return singletone;
    }

    public static Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Returns an array including the Environment of remote servers.
     *
     * @return returns an array including the Environment of remote servers, or null if security is not installed.
     */
    public static Environment[] getRemoteEnvironments() throws ServiceException, SecurityException {
        if (!SecurityInstaller.isSecurityInstalled()) {
            return null;
        }
        return getNetworkService().doGetRemoteEnvironments();
    }

    /**
     * Result index i matches socket stream i. Each listener must be a SecurityConnectionListener,
     * or the cast throws.
     */
    private Environment[] doGetRemoteEnvironments() {
        SocketStream sockStreams[] = endpoint.getSocketStreams();
        Environment result[] = new Environment[sockStreams.length];
        for (int i = 0; i < sockStreams.length; i++) {
            SocketStream sockStream = sockStreams[i];
            result[i] = ((SecurityConnectionListener) sockStream.getListener()).getRemoteEnvironment();
        }
        return result;
    }

    /**
     * With targetEnv set, the match is by reference (==), so the argument must be the same
     * instance a listener holds, for example one from getRemoteEnvironments. If nothing matches,
     * or a broadcast finishes, the result is null.
     */
    public final Object doSendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv)
            throws ServiceException, SecurityException {
        if (message == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._11));
        }
        SocketStream streams[] = endpoint.getSocketStreams();
        // With no open stream, a broadcast silently does nothing. A client environment tries
        // connect once and fails if still nothing is open.
        if (streams.length == 0) {
            if (broadcast) {
                return null;
            }
            if (SecurityInstaller.getEnvironment().client) {
                // connect here has an empty body; being protected, it can be overridden.
                connect();
                streams = endpoint.getSocketStreams();
                if (streams.length == 0) {
                    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._12));
                }
            }
        }

        try {
            if (targetEnv == null) {
                if (broadcast) {
                    // A MASTER_TO_SLAVE message is rewritten to SLAVE and sent with first argument
                    // 0. That makes the next check match too, so it goes out again with 1. A SLAVE
                    // message is sent once with 1, and any other type is not sent.
                    if (message.getBroadcastType() == NetworkUtil.BROADCAST_MASTER_TO_SLAVE) {
                        message.setBroadcastType(NetworkUtil.BROADCAST_SLAVE);
                        endpoint.broadcast(0, null,
                                SecurityNetUtil.convertToStream(message, true));
                    }
                    if (message.getBroadcastType() == NetworkUtil.BROADCAST_SLAVE) {
                        endpoint.broadcast(1, null,
                                SecurityNetUtil.convertToStream(message, true));
                    }
                    return null;
                } else {
                    return sendRequest(streams[0], message, false);
                }
            } else {
                for (int i = 0; i < streams.length; i++) {
                    // Only the first stream whose listener holds this exact environment object
                    // gets the request.
                    if (((SecurityConnectionListener) streams[i].getListener()).getRemoteEnvironment() == targetEnv) {
                        return sendRequest(streams[i], message, false);
                    }
                }
            }
        } catch (ServiceException se) {
            throw se;
        } catch (SecurityException sc) {
            throw sc;
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._13), e);
        }

        return null;
    }

    /**
     * Locking on the listener lets only one request at a time on a connection wait for a reply.
     * setWaitReply is called before the write so a reply that arrives right after it is not
     * missed.
     */
    private Object sendRequest(SocketStream target, NetworkMessage message, boolean async) throws Exception {
        SecurityConnectionListener listener = ((SecurityConnectionListener) target.getListener());
        target.getHostName();

        Exception brokenPipeException;
        Object result;

        synchronized (listener) {
            if (!async) {
                listener.setWaitReply();
            }
            byte stream[] = SecurityNetUtil.convertToStream(message);
            try {
                target.write(stream);
                if (async) {
                    return null;
                }

                result = listener.getReply();
            } catch (Exception e) {
                // On a timeout or I/O failure the stream is destroyed and the same bytes are
                // resent once on the first open stream. If no stream is left after connect, or
                // that stream is closed, the first exception is rethrown.
                brokenPipeException = e;
                if (brokenPipeException instanceof WaitTimeoutException) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, e);
                    }
                } else if (brokenPipeException instanceof IOException) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
                        LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, e);
                    }
                }
                // destroy target
                target.destroy();
                // reconnect
                SocketStream streams[] = endpoint.getSocketStreams();
                if (streams.length == 0) {
                    connect();
                    streams = endpoint.getSocketStreams();
                    if (streams.length == 0) {
                        throw brokenPipeException;
                    }
                }
                if (streams[0].isClosed()) {
                    throw brokenPipeException;
                }
                target = streams[0];
                listener = ((SecurityConnectionListener) target.getListener());

                if (LoggerUtil.logger.isLoggable(JeusMessage_Security._76_LEVEL)) {
                    LoggerUtil.logger.log(JeusMessage_Security._76_LEVEL, JeusMessage_Security._76, new Object[]{target.getHostName()});
                }

                // This lock nests inside the first listener's lock, which is still held during the
                // retry.
                synchronized (listener) {
                    try {
                        if (!async) {
                            listener.setWaitReply();
                        }
                        target.write(stream);
                        if (async) {
                            return null;
                        }

                        result = listener.getReply();
                    } catch (Exception ee) {
                        brokenPipeException = e;
                        if (brokenPipeException instanceof WaitTimeoutException) {
                            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
                                LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, e);
                            }
                        } else if (brokenPipeException instanceof IOException) {
                            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
                                LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, e);
                            }
                        }
                        // A second failure destroys the new stream and propagates the second
                        // exception; there is no third attempt.
                        target.destroy();
                        throw ee;
                    }
                }
            }
        }

        // Replies that are Exception objects are thrown here, so a remote failure surfaces as this
        // call's exception.
        if (result instanceof Exception) {
            throw ((Exception) result);
        }
        return result;
    }

    protected void connect() {
    }

    /**
     * The parsed host and port must equal index 0 of the remote environment's hostNames and
     * remoteBaseSecurityPorts. A match at a later index is not found, and no match raises a
     * ServiceException naming the target, host and port.
     */
    public final Object doSendMessage(NetworkMessage message, String targetNode) throws ServiceException, SecurityException {
        Environment targetEnv = null;
        int i;
        HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(targetNode);
        int port = hostInfo.getPort();
        String node = hostInfo.getHostname();
        SocketStream streams[] = endpoint.getSocketStreams();
        for (i = 0; i < streams.length; i++) {
            SocketStream stream = streams[i];
            Environment remoteEnv = ((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment();
            if (remoteEnv.hostNames[0].equals(node) && remoteEnv.remoteBaseSecurityPorts[0] == port) {
                targetEnv = remoteEnv;
                break;
            }
        }
        if (targetEnv == null) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14, new Object[]{targetNode, node, String.valueOf(port)}));
        }

        return doSendMessage(message, false, targetEnv);
    }

    public final Class getType() {
        return SecurityNetworkServer.class;
    }
}
