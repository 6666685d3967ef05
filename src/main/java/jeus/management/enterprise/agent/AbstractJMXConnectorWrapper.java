/*
 * Base for wrappers that hold a JMXConnector and its connection id behind a read-write lock.
 * Readers get the current connector, its id or an MBeanServerConnection under the read lock, while
 * close, and any subclass that swaps in a new connector, hold the write lock and so exclude them.
 * The constructor records the id of the first connector so that a later reconnect can compare
 * against it. Reconnect itself is left to subclasses.
 */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public abstract class AbstractJMXConnectorWrapper implements JMXConnectorWrapper {
    /** JMXConnector */
    protected volatile JMXConnector connector;
    
    /** connection id */
    protected volatile String connectionId;
    
    /** For more light-weight synchronization */
    protected final ReadWriteLock connectorLock = new ReentrantReadWriteLock();
    /**
     * Any number of readers may hold this at once; the write lock excludes all of them.
     */
    protected final Lock connectorReadLock = connectorLock.readLock();
    protected final Lock connectorWriteLock = connectorLock.writeLock();
    
    /** Logger */
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management.remote");
    
    public AbstractJMXConnectorWrapper(JMXConnector connector) throws IOException {
        assert connector != null;
        this.connector = connector;
        // Records the id at construction so a reconnect request can tell whether the caller's id
        // is still current; an IOException from getConnectionId propagates out of the constructor.
        this.connectionId = connector.getConnectionId();
        if (logger.isLoggable(JeusMessage_JMXRemote._16_LEVEL))
            logger.log(JeusMessage_JMXRemote._16_LEVEL, JeusMessage_JMXRemote._16, this, this.connector, this.connectionId);
    }
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#getConnectionId()
     */
    public String getConnectionId() {
        connectorReadLock.lock();
        try {
            return connectionId;
        } finally {
            connectorReadLock.unlock();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#getConnector()
     */
    public JMXConnector getConnector() {
        connectorReadLock.lock();
        try {
            return connector;
        } finally {
            connectorReadLock.unlock();
        }
    }       
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#getMBeanServerConnection()
     */
    public MBeanServerConnection getMBeanServerConnection() throws IOException {
        connectorReadLock.lock();
        try {
            // Holding the read lock prevents a concurrent replacement of the connector during this
            // call, so the connection comes from one consistent connector.
            return connector.getMBeanServerConnection();
        } finally {
            connectorReadLock.unlock();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#getMBeanServerConnection(
     * jeus.security.base.Subject)
     */
    public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
        connectorReadLock.lock();
        try {
            // Converts the JEUS subject to a JAAS subject for delegation, and a conversion failure
            // becomes an IOException so callers see a single exception type; a null
            // delegationSubject throws NullPointerException here.
            return connector.getMBeanServerConnection(delegationSubject.toJAASSubject());
        } catch (jeus.security.base.SecurityException e) {
            throw new IOException(e);
        } finally {
            connectorReadLock.unlock();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#reconnect(java.lang.String)
     */    
    public abstract void reconnect(String previousConnectionId) throws IOException;
    
    /*
     * (non-Javadoc)
     * @see jeus.management.enterprise.agent.JMXConnectorWrapper#close()
     */
    public void close() {
        connectorWriteLock.lock();
        try {
            // Checked because the constructor's assert does not run when assertions are disabled.
            if (connector != null) {
                // Any IOException from closing is swallowed, so close never throws and the write
                // lock is always released.
                connector.close();
            }
        } catch (IOException e) {
        } finally {
            connectorWriteLock.unlock();
        }
    }
    
}
