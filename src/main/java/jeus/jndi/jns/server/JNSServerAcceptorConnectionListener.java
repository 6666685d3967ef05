/*
 * Receives JNDI requests from accepted connections and chooses which thread runs each one. Reply
 * packets and BIND, REBIND and REPLICATE requests run on the calling thread, and all other
 * requests go to the managed pool passed to the constructor. Every message is served by the single
 * ServiceHandlerFromRemoteClient this listener creates, so state that the handler keeps, such as
 * the client protocol version recorded by connectionAllowed, carries across messages.
 * receiveMessage accepts only message type 1 and turns any failure into an EXCEPTION reply.
 * connectionClosed removes the authentication info kept for the socket's host and base port.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.naming.NamingException;

import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.security.spi.AuthenticationService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.Work;

public class JNSServerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {
    private static final JeusLogger logger = JNSServer.getLogger();

    /**
     * Pool that runDelegatedTask uses for requests that are not run inline; the listener only
     * schedules on it and never creates or shuts it down.
     */
    private ManagedThreadPool managedThreadPool;

    /**
     * Created once per listener and reused for every message, so the protocol version and the
     * message and stream fields it stores are shared by all requests handled here.
     */
    private ServiceHandlerFromRemoteClient serviceHandler;

    public JNSServerAcceptorConnectionListener(ManagedThreadPool managedThreadPool) {
        this.managedThreadPool = managedThreadPool;
        serviceHandler = new ServiceHandlerFromRemoteClient();
    }

    @Override
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        // Replies to earlier outgoing requests skip opcode inspection and are completed directly
        // on the calling thread.
        if (isReplyPacket) {
            messageProcessor.run();
        } else {
            try {
                // If the cast or getCode fails, the empty catch lets the request fall through to
                // pool scheduling. For example, a non-Message payload is still run, but on a pool
                // thread.
                Message msg = (Message) message;
                int opcode = msg.getCode();
                // these requests are processed on the calling thread
                if (opcode == JNSCode.REBIND || opcode == JNSCode.BIND || opcode == JNSCode.REPLICATE) {
                    messageProcessor.run();
                    return;
                }
            } catch (Exception ignored) {
            }

            // Wraps the processor as pool Work named "JNSServerWork". release has nothing to free
            // because the work holds only the processor reference.
            managedThreadPool.schedule(new Work() {
                @Override
                public String getName() {
                    return "JNSServerWork";
                }

                @Override
                public void release() {
                }

                @Override
                public void run() {
                    messageProcessor.run();
                }
            });
        }
    }

    @Override
    public void connectionAllowed(final SocketStream sockStream, final NetworkControlPacket packet, int connectionType,
                                  Object piggybackedData) throws IOException {
        // Only connection type -1 is accepted; any other type aborts the handshake with a
        // RuntimeException.
        if (connectionType == -1) {
            // The piggybacked value must be an Integer. When it is absent, the handler keeps its
            // current protocol version, which for a new handler is the int default 0.
            if (piggybackedData != null) {
                int clientJndiProtocolVersion = ((Integer) piggybackedData).intValue();
                serviceHandler.setClientJndiProtocolVersion(clientJndiProtocolVersion);
            }

            // The same control packet is sent back carrying the value 2 and an empty set as its
            // data.
            Set<String> setForCompatability = Collections.emptySet();
            packet.setData(new Object[]{2, setForCompatability});

            sockStream.write(packet);
        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public void connectionAccepted(SocketStream sockStream, int connectionType, Object packet) {
    }

    @Override
    public void connectionClosed(Exception exception, SocketStream socketStream) {
        // A close without an exception is treated as normal and is not logged.
        if (exception != null) {
            if (logger.isLoggable(JeusMessage_JNSServer._242_LEVEL)) {
                logger.log(JeusMessage_JNSServer._242_LEVEL, JeusMessage_JNSServer._242, exception);
            }
        }
        // Either the stream or its SocketID may be missing; in that case there is no key to clear.
        if (socketStream != null) {
            SocketID socketID = socketStream.getSocketID();
            if (socketID != null) {
                // drop authentication info kept for this connection
                AuthenticationService.removeAuthenticatedInfo(socketID.getHost(), socketID.getBasePort());
            }
        }
    }

    @Override
    public void receiveMessage(Object message, SocketStream socketStream, Object controlInfo) {
        Message msg = (Message) message;

        try {
            // Only type 1 messages are served; any other type goes through the same failure path
            // as a handler error.
            int msgType = msg.getType();
            if (msgType != 1) {
                throw new RuntimeException();
            }
            serviceHandler.handle(msg, socketStream);
        } catch (Exception e) {
            // Two entries are logged at separate levels: one names the stream and the error text,
            // the other records the exception alone.
            if (logger.isLoggable(JeusMessage_JNSServer._91_LEVEL)) {
                logger.logp(JeusMessage_JNSServer._91_LEVEL, "NonBlockingReceiver", "handle",
                        JeusMessage_JNSServer._91,
                        new String[]{socketStream.toString(), e.toString()}, e);
            }

            if (logger.isLoggable(JeusMessage_JNSServer._92_LEVEL)) {
                logger.logp(JeusMessage_JNSServer._92_LEVEL, "NonBlockingReceiver", "handle",
                        JeusMessage_JNSServer._92, e);
            }

            // The client receives an EXCEPTION message whose NamingException text is "[JNSServer]"
            // followed by the original exception's toString. If writing that reply fails, the
            // stack trace is printed and nothing more is attempted.
            try {
                socketStream.writeReply(new Message(JNSCode.EXCEPTION, null, new NamingException("[JNSServer]" + e), null));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
