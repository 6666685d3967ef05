/*
 * Handles messages arriving on a connection for a JNSLocal and routes them to its DirService for
 * replicate, drop and event dispatch. receiveMessage logs the message, casts it to Message and
 * passes it to handle. Any exception there is logged, then the socket stream is destroyed and
 * jnsLocal is cancelled. connectionClosed logs according to the kind of exception and always
 * cancels jnsLocal in its finally block. runDelegatedTask runs the processor on the calling
 * thread, and the remaining callbacks do nothing.
 */
package jeus.jndi.jns.local;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.JNSCode;
import jeus.jndi.jns.common.Message;
import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNSLocal;

public class JNSLocalConnectionListener implements ConnectionListener {
    private JNSLocal jnsLocal;
    /**
     * Static, so one logger obtained from JNSLocal is shared by all listeners.
     */
    private static JeusLogger logger = JNSLocal.getLogger();

    public JNSLocalConnectionListener(JNSLocal jnsLocal) {
        this.jnsLocal = jnsLocal;
    }

    public void connectionConnected(SocketStream sockStream)
            throws SocketException {
    }

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData)
            throws Exception {
    }

    /**
     * Runs the processor directly on the calling thread. The reply flag and the message are
     * ignored.
     */
    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        messageProcessor.run();
    }

    /**
     * Returns the piggybacked data unchanged; the message type and the stream are not used.
     */
    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
        return piggybackedData;
    }

    public void writeDone(SocketStream sockStream) {
    }

    /**
     * A msg that is not a Message fails the cast inside the try and takes the same error path as a
     * failure inside handle.
     */
    public void receiveMessage(Object msg, SocketStream sockStream, Object controlInfo) throws Exception {
        try {
            if (logger.isLoggable(JeusMessage_JNSLocal._41_LEVEL)) {
                logger.log(JeusMessage_JNSLocal._41_LEVEL, JeusMessage_JNSLocal._41, msg);
            }
            handle((Message) msg);
        } catch (Exception e) {
            logger.logp(JeusMessage_JNSLocal._46_LEVEL, "Receiver",
                    "dispatchMsg", JeusMessage_JNSLocal._46, e);
            logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver",
                    "dispatchMsg", JeusMessage_JNSLocal._43);
            logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                    "dispatchMsg", JeusMessage_JNSLocal._44, this.toString());
            // The error path destroys the stream first and then cancels the owning JNSLocal. The
            // exception is not rethrown, so the caller sees a normal return.
            sockStream.destroy();
            if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
                logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
                        new Object[]{"exception occured during receiving"});
            }
            // jnsLocal is null only if the constructor received null; both this path and handle
            // check for it.
            if (jnsLocal != null) {
                jnsLocal.cancel();
            }
        }
    }

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        try {
            if (exception != null) {
                // Order matters here: SocketException and EOFException are subclasses of
                // IOException, so they must be tested before the IOException branch or they would
                // fall into it. ClassNotFoundException is checked first and is not an IOException.
                if (exception instanceof ClassNotFoundException) {
                    logger.logp(JeusMessage_JNSLocal._42_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._42, exception);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (exception instanceof SocketException) {
                    logger.logp(JeusMessage_JNSLocal._61_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._61, exception);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (exception instanceof EOFException) {
                    // End of stream logs only the two summary messages, with no exception detail.
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else if (exception instanceof IOException) {
                    logger.logp(JeusMessage_JNSLocal._45_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._45, exception);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._44, this);
                } else {
                    logger.logp(JeusMessage_JNSLocal._46_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._46, exception);
                    logger.logp(JeusMessage_JNSLocal._43_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._43);
                    logger.logp(JeusMessage_JNSLocal._44_LEVEL, "Receiver",
                            "dispatchMsg", JeusMessage_JNSLocal._44, this);
                }
            } else {
                // A null exception means the connection closed without an error, and that case is
                // only logged.
                if (logger.isLoggable(JeusMessage_JNSLocal._63_LEVEL)) {
                    logger.log(JeusMessage_JNSLocal._63_LEVEL, JeusMessage_JNSLocal._63);
                }
            }
        } finally {
            // Being in finally, the cancel runs even if one of the logging calls above throws.
            if (logger.isLoggable(JeusMessage_JNDI._74_LEVEL)) {
                logger.log(JeusMessage_JNDI._74_LEVEL, JeusMessage_JNDI._74,
                        new Object[]{"ConnectionClosed is requested"});
            }
            if (jnsLocal != null) {
                jnsLocal.cancel();
            }
        }
    }

    /**
     * A missing jnsLocal and a missing DirService log the same message, and the message is
     * dropped.
     */
    private void handle(final Message msg) {
        int msgType = msg.getType();
        if (jnsLocal == null) {
            logger.log(JeusMessage_JNSLocal._145_LEVEL, JeusMessage_JNSLocal._145);
            return;
        }
        DirService dirService = jnsLocal.getDirService();
        if (dirService == null) {
            logger.log(JeusMessage_JNSLocal._145_LEVEL, JeusMessage_JNSLocal._145);
            return;
        }
        // Dispatches on the message type. Type 2 carries an opcode plus FIRST and SECOND payloads,
        // and unknown opcodes are ignored. Type 3 throws, and any other type is ignored.
        switch (msgType) {
            case 2:
                int opcode = msg.getCode();
                Object first = msg.get(JNSConstants.FIRST);
                Object second = msg.get(JNSConstants.SECOND);
                switch (opcode) {
                    // FIRST is cast to String and SECOND is passed as is. Any failure, including a
                    // bad cast, is printed and swallowed, so it never reaches receiveMessage's
                    // teardown.
                    case JNSCode.REPLICATE:
                        try {
                            dirService.replicate(
                                    (String) first,
                                    second);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case JNSCode.DROP:
                        try {
                            // Only FIRST is used, cast to String; failures are printed and
                            // swallowed as in the replicate case.
                            dirService.drop((String) first);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                }
                break;
            case JNSCode.EVENT:
                try {
                    // The whole message goes to dispatchEvent, not its extracted payloads.
                    dirService.dispatchEvent(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // This is not caught locally, so it reaches receiveMessage, which destroys the
                // socket stream and cancels jnsLocal.
                throw new RuntimeException();
        }
    }
}
