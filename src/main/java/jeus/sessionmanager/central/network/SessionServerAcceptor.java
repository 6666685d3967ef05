/*
 * Sets up the central session server's listening endpoint and routes its incoming messages to one
 * shared ServiceHandler. init must run first: it builds the handler, picks a reserved or system
 * thread pool, builds the NodeInfo and Endpoint, and exports it. Every connection listener the
 * endpoint then requests shares this acceptor, pool and handler. handle tags each byte-array
 * message with a numbered handler id before passing it on, and destroy stops handling, drops the
 * id table, unexports the endpoint and destroys the handler.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;

import jeus.io.helper.IOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.CentralConstants;
import jeus.util.logging.JeusLogger;
import static jeus.util.message.JeusMessage_Session2.*;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.properties.JeusNetProperties;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.server.JeusEnvironment;

/**
 * Accepts session server connections and, as a connection listener factory
 * (ConnectionListenerFactory), creates a connection listener for each
 * accepted socket.
 */
public class SessionServerAcceptor implements ConnectionListenerFactory {
    private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;

    /**
     * Cleared by destroy; while it is false, handle drops messages without logging.
     */
    private boolean running = true;

    /**
     * Maps each handler id to itself; entries are added in handle and taken out through
     * removeHandler.
     */
    private Hashtable serviceHandlers;
    /**
     * Last number used in a handler id; it wraps to zero after 65535, so ids repeat and a reused
     * id overwrites the same key.
     */
    private int counter;
    private Endpoint endpoint;

    protected static final Object[] connectPiggybackData = new Object[0];

    NodeInfo nodeInfo;

    private int reservedThreadNum;

    boolean isNonBlocking = true;

    private boolean isSSL = CentralConstants.SESSION_GLOBAL_USE_SSL;
    private ManagedThreadPool managedThreadPool;

    private ServiceHandler serviceHandler;

    public SessionServerAcceptor(int reservedThreadNum, boolean isNio) {
        serviceHandlers = new Hashtable();
        counter = 0;
        endpoint = null;
        serviceHandler = null;
        this.reservedThreadNum = reservedThreadNum;
        this.isNonBlocking = isNio;
    }

    public Hashtable getHandlers() {
        return serviceHandlers;
    }

    public void init(String hostname, int virtualPort, J2EEManagedObject parent) throws IOException, InstanceAlreadyExistsException {
        serviceHandler = new ServiceHandler(this);

        // A positive reservedThreadNum gets a dedicated pool named C-Session with that many
        // threads; zero or a negative value falls back to the shared system thread pool.
        if (reservedThreadNum > 0) {
            managedThreadPool = ManagedThreadPoolFactory.getReservedThreadPool("C-Session", reservedThreadNum);
        } else {
            managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
        }

        String name = "SessionManagerAcceptor";
        // With SSL the node is built from hostname and virtualPort; otherwise from the server's
        // listen port, with virtualPort passed as a string.
        if(isSSL){
            nodeInfo = new NodeInfo(hostname, virtualPort);
        }else{
            nodeInfo = new NodeInfo(hostname, JeusEnvironment.getListenPort(), String.valueOf(virtualPort));
        }
        
        SSLConfig sslConfig = JeusEnvironment.currentServerContext().getSSLConfig();
        if(sslConfig != null){
        	// The clone, not the server context's own config, is the one switched to client mode.
        	sslConfig = (SSLConfig)sslConfig.clone();
            sslConfig.setUseClientMode(true);
        }
        // The non-blocking choice passes the write repeat count and the buffer limit and restart
        // sizes, while the blocking one takes only its type and name; the SSL config is used only
        // when isSSL is set.
        endpoint = new Endpoint(name,
                isNonBlocking ?
                new IOComponentCreator(1, "IO-" + name, JeusNetProperties.WRITE_REPEAT_COUNT, CentralConstants.WRITE_BUFFER_LIMIT_BYTE, CentralConstants.WRITE_BUFFER_RESTART_BYTE) :
                new IOComponentCreator(2, "IO-" + name),
                nodeInfo,
                new ContentHandlerCreator(),
                this,
                isSSL?sslConfig:null);

        endpoint.export();
        running = true;
    }

    public void destroy() {
        running = false;
        // running is cleared before the table is nulled, so handle returns early instead of
        // reaching the table.
        if (serviceHandlers != null) {
            serviceHandlers.clear();
            serviceHandlers = null;
        }

        if (endpoint != null) {
            nodeInfo = null;
            endpoint.unexport();
            endpoint = null;
        }

        if(serviceHandler != null) {
            serviceHandler.destroy();
            serviceHandler= null;
        }
    }

    public void handle(Object message, SocketStream sockStream) {
        if (!running) return;

        // Anything other than a non-null byte array with a stream is logged with a fresh
        // Exception, which gives a stack trace, and is not passed on.
        if (message == null || !(message instanceof byte[]) || sockStream == null) {
            if (logger.isLoggable(_22081_LEVEL))
                logger.log(_22081_LEVEL, _22081, new Exception("Handling the message failed."));
        } else {
            // Example: once counter is 65535, the next message makes it 65536, which resets it to
            // 0 and gives the id ServiceHandler-0.
            counter++;
            if (counter > 65535) counter = 0;
            String handlerId = "ServiceHandler-" + counter;
            serviceHandlers.put(handlerId, handlerId);
            serviceHandler.receivePacket((byte[]) message, sockStream, handlerId);
        }
    }

    public void removeHandler(String name) {
        if (serviceHandlers != null) {
            serviceHandlers.remove(name);
        }
    }

    public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
        // Each accepted socket gets its own listener, but all of them share this acceptor, its
        // thread pool and the single ServiceHandler, so init must have run first.
        return new SessionManagerAcceptorConnectionListener(this, managedThreadPool, serviceHandler);
    }
}
