/*
 * Turns the network callbacks of one JNDI client's connection into client actions. On accept it
 * records the server's JNDI protocol version. Each incoming message is logged and sent by type to
 * the client's directory service or to JNDIClientClusterManager. A failed dispatch and every close
 * callback both end by closing the client. All callbacks share the one wrapped client: when it is
 * null, accept and failed dispatch throw ConnectionClosedException, handle ignores the message,
 * and connectionClosed only logs.
 */
package jeus.jndi.jns.local;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import jeus.jndi.Action;
import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNDIRemoteClient;

public class JNDIClientConnectionListener implements ConnectionListener {

    /**
     * Client whose protocol version, directory service and close these callbacks drive; it may be
     * null, and each method that uses it checks.
     */
    protected JNDIClient jndiClient;

    private final static JeusLogger logger = JNDIRemoteClient.getLogger();

    public JNDIClientConnectionListener(JNDIClient jndiClient) {
        this.jndiClient = jndiClient;
    }

    /**
     * No work is done here; the server's protocol version is taken in connectionAccepted instead.
     */
    public void connectionConnected(SocketStream sockStream) throws SocketException {

    }

    /**
     * The piggybacked data must be an Object[] whose element 0 is an Integer; another shape fails
     * with ClassCastException, and a null element fails with NullPointerException on unboxing.
     */
    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
        final Object[] piggybackedDataArray = (Object[]) piggybackedData;
        final int jndiProtocolVersion = (Integer) piggybackedDataArray[0];

        // The version is read before this null check, so a malformed payload fails first even when
        // no client is attached.
        if(jndiClient == null) {
            throw new ConnectionClosedException(JeusMessageBundles.getMessage(JeusMessage_JNDIRemoteClient._144));
        }
        
        jndiClient.setServerJndiProtocolVersion(jndiProtocolVersion);
    }


    /**
     * Returns the given piggybacked data unchanged, so this listener adds nothing of its own.
     */
    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
        return piggybackedData;
    }

    /**
     * Any exception from handle, including the RuntimeException thrown for message type 3, is
     * handled as fatal for this connection.
     */
    public void receiveMessage(Object msg, SocketStream sockStream, Object controlInfo) throws Exception {
        try {
            if (logger.isLoggable(JeusMessage_JNDIRemoteClient._41_LEVEL)) {
                logger.log(JeusMessage_JNDIRemoteClient._41_LEVEL, JeusMessage_JNDIRemoteClient._41, msg);
            }
            handle((Message) msg);
        } catch (Exception e) {
            logger.logp(JeusMessage_JNDIRemoteClient._46_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._46, e);
            logger.logp(JeusMessage_JNDIRemoteClient._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._43);
            logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, toString());
            // The socket is destroyed first, so this stream is stopped before the client itself is
            // closed.
            sockStream.destroy();

            if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
                logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[]{"an exception occurred while receiving."});
            }
            // With no client to close, the caller gets ConnectionClosedException in place of the
            // original exception.
            if(jndiClient == null) {
                throw new ConnectionClosedException(JeusMessageBundles.getMessage(JeusMessage_JNDIRemoteClient._144));
            }
            jndiClient.close();
        }
    }

    /**
     * SocketException and EOFException are subclasses of IOException, so their branches must come
     * before the IOException branch or they would never be reached. A null exception logs nothing
     * here.
     */
    public void connectionClosed(Exception exception, SocketStream socketStream) {
        try {
            if (exception != null) {
                if (exception instanceof ClassNotFoundException) {
                    logger.logp(JeusMessage_JNDIRemoteClient._42_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._42, exception);
                    logger.logp(JeusMessage_JNDIRemoteClient._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._43);
                    logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, this);
                } else if (exception instanceof SocketException) {
                    logger.logp(JeusMessage_JNDIRemoteClient._61_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._61, exception);
                    logger.logp(JeusMessage_JNDIRemoteClient._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._43);
                    logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, this);
                } else if (exception instanceof EOFException) {
                    logger.logp(JeusMessage_JNDIRemoteClient._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._43);
                    logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, this);
                } else if (exception instanceof IOException) {
                    logger.logp(JeusMessage_JNDIRemoteClient._45_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._45, exception);
                    logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, this);
                } else {
                    logger.logp(JeusMessage_JNDIRemoteClient._46_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._46, exception);
                    logger.logp(JeusMessage_JNDIRemoteClient._43_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._43);
                    logger.logp(JeusMessage_JNDIRemoteClient._44_LEVEL, "Receiver", "dispatchMsg", JeusMessage_JNDIRemoteClient._44, this);
                }
            }
        } finally {
            // The finally block closes the client on every close callback, with or without an
            // exception, and even if logging throws.
            if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
                logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74, new Object[]{"a connection close has been requested."});
            }
            if (jndiClient != null) {
                jndiClient.close();
            }
        }
    }
    
    /**
     * Runs the processor synchronously on the calling thread; isReplyPacket and message are not
     * used.
     */
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        messageProcessor.run();
    }


    /**
     * Dispatches first by message type and then, for type 2, by the message's code; unknown types
     * and codes are ignored.
     */
    private void handle(Message msg) {
        final int msgType = msg.getType();

        if (jndiClient == null) {
            return;
        }

        DirService dirService = jndiClient.getDirService();
        // A cluster client is let through without a directory service, because its cluster-member
        // messages go to JNDIClientClusterManager; every other client needs a directory service.
        if (!(jndiClient instanceof JNDIClusterClient) && dirService == null) {
            logger.log(JeusMessage_JNDIRemoteClient._145_LEVEL, JeusMessage_JNDIRemoteClient._145);
            return;
        }

        switch (msgType) {
            // Throwing here makes receiveMessage destroy the socket and close the client.
            case 3:
                throw new RuntimeException();

            case 2: {
                int opcode = msg.getCode();
                Object first = msg.get(JNSConstants.FIRST);
                Object second = msg.get(JNSConstants.SECOND);

                switch (opcode) {
                    case JNSCode.REPLICATE:
                        // Replication and drop failures are printed and swallowed, so the
                        // connection stays open.
                        try {
                            dirService.replicate((String) first, second);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case JNSCode.DROP:
                        try {
                            dirService.drop((String) first);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case JNSCode.CLUSTER_MEMBER:
                        logger.log(JeusMessage_JNDI._3003_LEVEL, JeusMessage_JNDI._3003, msg);
                        String clusterId = (String) first;
                        Action action = (Action) second;
                        // Element 2 holds the server name. Element 3, the host, is read only for
                        // Action.ADD, so every other action passes a null host.
                        String serverName = (String) msg.get(2);
                        String serverHost = null;
                        if (action == Action.ADD) {
                            serverHost = (String) msg.get(3);
                        }

                        JNDIClientClusterManager.getInstance().processMessage(clusterId, action, serverName, serverHost);
                        break;

                    default:
                        break;
                }
                break;
            }

            // EVENT is matched against the message type, not the opcode, and the whole message
            // goes to the directory service.
            case JNSCode.EVENT:
                try {
                    dirService.dispatchEvent(msg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }



}
