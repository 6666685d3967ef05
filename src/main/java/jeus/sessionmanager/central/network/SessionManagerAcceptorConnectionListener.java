/*
 * Server-side listener for one accepted session-server connection. When the connection is allowed,
 * it registers per-socket data with the shared ServiceHandler and writes the control packet back.
 * It hands each incoming message to the SessionServerAcceptor and runs delegated message
 * processing on the thread pool the acceptor supplies. A close for any reason other than a cross
 * connection sets a flag that stops later messages, and the socket's data is then cleared from the
 * handler.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;

import jeus.net.AcceptorConnectionListenerSupport;
import jeus.net.NetworkControlPacket;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.connection.CrossConnectionException;
import jeus.sessionmanager.Constants;
import jeus.util.logging.JeusLogger;
import static jeus.util.message.JeusMessage_Session2.*;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.Work;

public class SessionManagerAcceptorConnectionListener extends AcceptorConnectionListenerSupport {
    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    private SessionServerAcceptor acceptor;
    private ManagedThreadPool managedThreadPool;
    private ServiceHandler serviceHandler;
    /**
     * Set only by connectionClosed and never reset, so after a close both connectionAllowed and
     * receiveMessage just log and return without doing any work.
     */
    private boolean destoyed;

    public SessionManagerAcceptorConnectionListener(SessionServerAcceptor acceptor, ManagedThreadPool managedThreadPool, ServiceHandler serviceHandler) {
        this.acceptor = acceptor;
        this.managedThreadPool = managedThreadPool;
        this.serviceHandler = serviceHandler;
        this.destoyed = false;
    }

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        // A close caused by a CrossConnectionException is only logged: the flag stays false and
        // the per-socket data in the handler is left in place.
        if ((exception != null) && (exception instanceof CrossConnectionException)) {
            if (logger.isLoggable(_22121_LEVEL))
                logger.log(_22121_LEVEL, _22121, socketStream.getSocketID());
            return;
        }

        if (logger.isLoggable(_22122_LEVEL)) {
            if (exception == null)
                logger.log(_22122_LEVEL, _22122, socketStream.getSocketID());
            else
                logger.log(_22122_LEVEL, _22122, socketStream.getSocketID(), exception);
        }
        destoyed = true;

        // Releases what connectionAllowed created through makeDataPerSocketId for the same
        // SocketID.
        serviceHandler.clearDataPerSocketId(socketStream.getSocketID());
    }

    public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData) throws IOException {
        if (logger.isLoggable(_22120_LEVEL))
            logger.log(_22120_LEVEL, _22120, sockStream.getSocketID());

        if (destoyed) {
            if (logger.isLoggable(_22124_LEVEL))
                logger.log(_22124_LEVEL, _22124, sockStream.getSocketID());
            return;
        }

        // Stays true unless makeDataPerSocketId throws; any Throwable, errors included, is caught
        // and logged rather than propagated.
        boolean accepted = true;
        try {
            SocketID socketId = sockStream.getSocketID();
            serviceHandler.makeDataPerSocketId(socketId);
        } catch (Throwable t) {
            accepted = false;
            if (logger.isLoggable(_22125_LEVEL))
                logger.log(_22125_LEVEL, _22125, sockStream.getSocketID(), t);
        } finally {
            // The control packet is written in finally, so the peer gets its reply even when
            // registration failed; the stream is destroyed only after that write.
            sockStream.write(packet);
        }

        if (!accepted) {
            sockStream.destroy();
        }
    }

    public void receiveMessage(Object obj, SocketStream sockStream, Object controlInfo) {
        if (destoyed) {
            if (logger.isLoggable(_22124_LEVEL))
                logger.log(_22124_LEVEL, _22124, sockStream.getSocketID());
            return;
        }

        // The acceptor passes the message on to the service handler.
        acceptor.handle(obj, sockStream);
    }

    public void runDelegatedTask(final Runnable messageProcessor, boolean isReplyPacket, Object message) {
        // Wraps the processor in a Work whose release frees nothing and whose run only delegates,
        // so message processing happens on a pool thread instead of the caller's.
        managedThreadPool.schedule(new Work() {
            public String getName() {
                return "SessionServer-Central";
            }

            public void release() {
            }

            public void run() {
                messageProcessor.run();
            }
        });
    }
}
