/*
 * Wraps one server-side MessageConnection with a state guarded by stateLock that moves from
 * UNCONNECTED to CONNECTED in connect and to TERMINATED in close. connect opens the underlying
 * connection, lets the ServerAdmin substitute its own connection, and wakes threads blocked in
 * checkState. Incoming messages reach readMessage only after setCallback registers this object as
 * the connection's MessageReader. Each message is audited, run through callback.execute, and any
 * response is written back. sendOneWay and readMessage share connectionLock so their writes never
 * overlap, and errors reach the callback only while CONNECTED.
 */
package jeus.management.remote.generic;

import com.sun.jmx.remote.generic.DefaultConfig;
import com.sun.jmx.remote.generic.ServerAdmin;
import com.sun.jmx.remote.generic.ServerSynchroMessageConnection;
import com.sun.jmx.remote.generic.SynchroCallback;

import java.io.IOException;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.MBeanServerRequestMessage;
import javax.management.remote.message.Message;
import javax.security.auth.Subject;

import jeus.management.remote.jeusmp.IMessageConnection;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * Implementation class to Server Synchro Message Connection interface.
 */

public class ServerSynchroMessageNonblockingConnectionImpl implements ServerSynchroMessageConnection, MessageReader {

    /**
     * Records the lifecycle steps and any failure raised while handling an incoming message.
     */
    private final static JeusLogger logger = JeusLogger.getLogger("jeus.jmx.jmxmp");

    /**
     * Gets one record per MBeanServerRequestMessage whose first parameter is an ObjectName and
     * whose second is a String, and only when its level is enabled.
     */
    private final static JeusLogger auditLogger = JeusLogger.getLogger("jeus.management.jmx.audit");

    //The lock of processing connection request.
    private final Object connectionLock = new Object();

    /**
     * Reassigned in connect to whatever serverAdmin.connectionOpen returns, so later writes,
     * close, getConnectionId and getSubject use that returned connection.
     */
    private MessageConnection connection;

    private ServerAdmin serverAdmin = null;

    /**
     * Read only while the constructor runs, to find the timeout and the ServerAdmin.
     */
    private Map env;

    /**
     * Assigned once by setCallback; a second call throws instead of replacing it.
     */
    private SynchroCallback callback;

    //State of this server connection.
    private ConnectionState serverSynchroMessageConnectionState = ConnectionState.UNCONNECTED;

    //The lock of modifying state.
    private final Object stateLock = new Object();

    /**
     * Maximum milliseconds checkState waits for CONNECTED. A value of 0 or less skips the wait, so
     * a still-unconnected state fails at once.
     */
    private final long stateWaitTimeout;

    /**
     * Constructor of ServerSynchroMessageNonblockingConnectionImpl.
     *
     * @param mc   MessageConnection Interface.
     * @param env  All attributes that related to the connection.
     */
    public ServerSynchroMessageNonblockingConnectionImpl(MessageConnection mc, Map env) {
        // Rejected here so every later method can dereference the connection without a null check.
        if (mc == null)
            throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._211));
        this.env = env;
        stateWaitTimeout = DefaultConfig.getTimeoutForWaitConnectedState(env);

        // The same admin that opens the connection in connect is notified in close and asked for
        // the Subject.
        serverAdmin = DefaultConfig.getServerAdmin(this.env);
        this.connection = mc;
    }

    // see ServerSynchroMessageConnection.connect(java.util.Map)
    public void connect(Map env) throws IOException {

        // Holding stateLock keeps connect and close from interleaving. Only the first connect from
        // UNCONNECTED does any work, and a connect after close does nothing.
        synchronized (stateLock) {

            if (serverSynchroMessageConnectionState == ConnectionState.UNCONNECTED) {
                // The underlying connection must be connected before the admin sees it.
                connection.connect(env);
                this.connection = serverAdmin.connectionOpen(connection);
                serverSynchroMessageConnectionState = ConnectionState.CONNECTED;
                // Wakes every thread waiting in checkState so they can proceed with their send.
                stateLock.notifyAll();
            }
        }
    }

    // see SynchroMessageConnection.sendOneWay(Message)
    public void sendOneWay(Message msg) throws IOException {

        if (logger.isLoggable(JeusMessage_JMXRemote._96_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._96_LEVEL, JeusMessage_JMXRemote._96);
        }

        // Blocks until connected or throws IOException, so no write reaches an unconnected or
        // closed connection.
        checkState();

        synchronized (connectionLock) {
            this.connection.writeMessage(msg);
        }
    }

    // see SynchroMessageConnection.setCallback(SynchroCallback)
    public void setCallback(SynchroCallback callback) {
        // An existing callback is rejected before the argument is checked, so a second call fails
        // even with a null argument.
        if (this.callback != null)
            throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._219));

        if (callback == null)
            throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._220));

        // The callback is stored before this object is registered as reader, because readMessage
        // calls it as soon as messages arrive.
        this.callback = callback;

        // To pass asynchronous responses/notifications from the client to
        // the SynchroCallback (this instance),
        // register "this" in the MessageReader of the connection first.

        ((IMessageConnection) connection).setMessageReader(this);
    }

    // see SynchroMessageConnection.getConnectionId()
    public String getConnectionId() {
        return connection.getConnectionId();
    }

    // see SynchroMessageConnection.close()
    public void close() throws IOException {

        if (logger.isLoggable(JeusMessage_JMXRemote._97_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._97_LEVEL, JeusMessage_JMXRemote._97);
        }

        synchronized (stateLock) {
            // Makes close idempotent: a second call returns without closing or notifying the admin
            // again.
            if (serverSynchroMessageConnectionState == ConnectionState.TERMINATED)
                return;

            // Set before the connection is closed so readMessage and connectionException stop
            // forwarding errors from the close itself.
            serverSynchroMessageConnectionState = ConnectionState.TERMINATED;

            if (logger.isLoggable(JeusMessage_JMXRemote._98_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._98_LEVEL, JeusMessage_JMXRemote._98);
            }

            if (connection != null) {
                connection.close();
            }

            serverAdmin.connectionClosed(connection);

            if (logger.isLoggable(JeusMessage_JMXRemote._99_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._99_LEVEL, JeusMessage_JMXRemote._99);
            }

            // Send TERMINATED
            stateLock.notify();
        }
    }

    /**
     * Just for the AsynchroMessageServer.
     */
    public MessageConnection getAsynchroConnection() {
        // Returns the current connection, which after connect is the one the admin returned.
        return connection;
    }

    // see MessageReader.readMessage(Message)
    public void readMessage(Message msg) {

        try {
            // The level test comes first, so parameters are inspected only when audit logging is
            // on.
            if(auditLogger.isLoggable(JeusMessage_JMXRemote._301_LEVEL) && msg instanceof MBeanServerRequestMessage) {
                Object[] params = ((MBeanServerRequestMessage)msg).getParams();
                // Requires at least two parameters, with the ObjectName at index 0 and the
                // operation name at index 1. Any other shape is passed on without an audit record.
                if(params.length > 1 && params[1] instanceof String && params[0] instanceof ObjectName) {
                    String connectionId = connection.getConnectionId();
                    String operationName = (String) params[1];
                    String objectName = ((ObjectName)params[0]).getCanonicalName();
                    auditLogger.log(JeusMessage_JMXRemote._301_LEVEL, JeusMessage_JMXRemote._301, new Object[] {connectionId, operationName, objectName});
                }
            }

            // Every message, audited or not, goes to the callback, and its result is the reply.
            Message resp = callback.execute(msg);

            // A null result means the message needs no reply.
            if (resp != null) {
                synchronized (connectionLock) {
                    try {
                        connection.writeMessage(resp);
                    }
                    catch (IllegalStateException e) {
                        // Ignore : the connection has been closed locally
                        // by a concurrent call to close().
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a write error other than IllegalStateException, is logged
            // with the message that caused it.
            if (logger.isLoggable(JeusMessage_JMXRemote._150_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._150_LEVEL, JeusMessage_JMXRemote._150, msg, t);
            }

            // Reports only while CONNECTED, so failures during or after close are dropped. A
            // Throwable that is not an Exception is wrapped, with itself as cause.
            synchronized (stateLock) {
                if (serverSynchroMessageConnectionState == ConnectionState.CONNECTED && callback != null) {
                    if (t instanceof Exception)
                        callback.connectionException((Exception) t);
                    else
                        callback.connectionException(new Exception(t.getMessage(), t));
                }
            }
        }
    }

    /**
     * Forwards errors reported by the connection, with the same CONNECTED-only rule as
     * readMessage.
     */
    public void connectionException(Exception ex) {
        synchronized (stateLock) {
            if (serverSynchroMessageConnectionState == ConnectionState.CONNECTED && callback != null) {
                callback.connectionException(ex);
            }
        }
    }

    public Subject getSubject() {
        return this.serverAdmin.getSubject(connection);
    }

    /**
     * Returns at once when CONNECTED and throws at once when TERMINATED. Otherwise it waits on
     * stateLock, which connect and close notify.
     */
    private void checkState() throws IOException {

        synchronized (stateLock) {
            if (serverSynchroMessageConnectionState == ConnectionState.CONNECTED) {
                return;
            }

            if (serverSynchroMessageConnectionState == ConnectionState.TERMINATED) {
                throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._217));
            }

            long remainingTime = stateWaitTimeout;
            // Used to recompute the wait after each wakeup, so an early wakeup does not restart
            // the full timeout.
            LeftTime leftTime = new LeftTime(stateWaitTimeout);
            while ((serverSynchroMessageConnectionState != ConnectionState.CONNECTED && serverSynchroMessageConnectionState != ConnectionState.TERMINATED)
                    && remainingTime > 0) {
                try {
                    stateLock.wait(remainingTime);
                }
                catch (InterruptedException ire) {
                    // An interrupt ends the wait early; the state is still checked once more
                    // below.
                    break;
                }

                remainingTime = leftTime.check();
            }

            // Reached after a notify, a timeout or an interrupt. Only CONNECTED lets the send
            // proceed.
            if (serverSynchroMessageConnectionState == ConnectionState.CONNECTED) {
                // Ok.
                return;
            }

            // ConnectionState.TERMINATED or ConnectionState.UNCONNECTED
            throw new IOException(JeusMessageBundles.getMessage(JeusMessage_JMXRemote._218));
        }

    }

}
