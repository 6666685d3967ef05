/*
 * Serves as the invocation handler of a proxy connection. It forwards each call to an
 * MBeanServerConnection obtained from a JMXConnectorWrapper for one Subject, and reconnects once
 * when a call fails with IOException. Calls run under the read lock, while retry swaps the
 * delegate and connection id under the write lock. The id read before a call lets retry tell
 * whether another thread already reconnected, so concurrent failures cause a single reconnect.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServerConnection;

import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public class RemoteMBeanServerConnectionInvocationHandler implements
        InvocationHandler {
    /**
     * Per-thread switch set by changeRetryMode; a thread that never set it retries by default.
     */
    private static final ThreadLocal<Boolean> retryMode =
            new ThreadLocal<Boolean>();

    private final JMXConnectorWrapper connectorWrapper;
    private MBeanServerConnection delegated;
    private final Subject subject;
    /**
     * Identifies the connection the current delegate came from; it changes only inside retry,
     * under the write lock.
     */
    private String connectionId;

    private final ReadWriteLock delegatedLock =
            new ReentrantReadWriteLock();
    private final Lock delegatedReadLock = delegatedLock.readLock();
    private final Lock delegatedWriteLock = delegatedLock.writeLock();

    private static final JeusLogger logger =
        JeusLogger.getLogger("jeus.management.remote");

    public RemoteMBeanServerConnectionInvocationHandler(
            JMXConnectorWrapper connectorWrapper,
            Subject subject) throws IOException {
        this.connectorWrapper = connectorWrapper;
        this.subject = subject;

        connectionId = connectorWrapper.getConnectionId();

        try {
            delegated = connectorWrapper.getMBeanServerConnection(subject);
        } catch (IOException e) {
            // A failure on the first connection attempt triggers one reconnect; if that also
            // fails, the IOException leaves the constructor.
            retry(connectionId);
        }


        if (logger.isLoggable(JeusMessage_JMXRemote._20_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._20_LEVEL, JeusMessage_JMXRemote._20, new Object[] { this,
                connectorWrapper, connectionId, delegated, this.subject });
        }
    }

    private void retry(String connectionId) throws IOException {

        if (logger.isLoggable(JeusMessage_JMXRemote._21_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._21_LEVEL, JeusMessage_JMXRemote._21, this, connectionId);
        }

        delegatedWriteLock.lock();
        try {
            // another thread has already reconnected
            if (!connectionId.equals(this.connectionId)) {
                if (logger.isLoggable(JeusMessage_JMXRemote._22_LEVEL)) {
                    logger.log(JeusMessage_JMXRemote._22_LEVEL, JeusMessage_JMXRemote._22, new Object[] { this,
                            connectionId,
                            this.connectionId,
                            delegated });
                }
                return;
            }

            // The stale id is passed to reconnect, and the delegate and id are refreshed only
            // after it returns, so a failed reconnect leaves both unchanged and its IOException
            // goes to the caller.
            connectorWrapper.reconnect(connectionId);

            delegated =
                connectorWrapper.getMBeanServerConnection(subject);

            this.connectionId = connectorWrapper.getConnectionId();

            if (logger.isLoggable(JeusMessage_JMXRemote._23_LEVEL)) {
                logger.log(JeusMessage_JMXRemote._23_LEVEL, JeusMessage_JMXRemote._23, new Object[] { this,
                        connectionId,
                        this.connectionId,
                        delegated });
            }

        } finally {
            delegatedWriteLock.unlock();
        }
    }
    /*
     * See changeRetryMode method
     */
    private boolean isRetry() {
        if (retryMode == null) 
            return true;
        // changeRetryMode(false) autoboxes through Boolean.valueOf, which yields the shared
        // Boolean.FALSE, so this identity comparison matches it.
        if (retryMode.get() == Boolean.FALSE)
            return false;
        return true;
    }

    public static void changeRetryMode(boolean flag) {
        retryMode.set(flag);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Answered from the wrapper without taking the lock or touching the delegate.
        if (method.getName().equals("getJMXConnector")) {
            return connectorWrapper.getConnector();
        }

        delegatedReadLock.lock();
        // Read while holding the read lock, so it matches the delegate used for this attempt.
        String connectionId = this.connectionId;
        try {
            return method.invoke(delegated, args);
        } catch (InvocationTargetException e) {
            // An IOException with retry enabled falls through to the reconnect below; every other
            // exception is unwrapped and rethrown as is.
            if (e.getTargetException() instanceof IOException && isRetry()) {
            } else {
                throw e.getTargetException();
            }
        } finally {
            delegatedReadLock.unlock();
        }

        // Runs after the read lock is released, because a thread holding a
        // ReentrantReadWriteLock's read lock blocks forever when it asks for the write lock.
        retry(connectionId);

        delegatedReadLock.lock();
        try {
            // The second attempt is final: any exception, IOException included, is rethrown, so
            // each call is retried at most once.
            return method.invoke(delegated, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        } finally {
            delegatedReadLock.unlock();
        }
    }
}
