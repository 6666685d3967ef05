package jeus.management.enterprise.agent;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import jeus.security.base.Subject;

/**
 * JMXConnectorWrapper interface provides reconnect functionality.
 */
public interface JMXConnectorWrapper {

    /**
     * @return JMXConnector connection id
     */
    public abstract String getConnectionId();

    /**
     * @return JMXConnector
     */
    public abstract JMXConnector getConnector();

    /**
     * @return MBeanServerConnection
     * @throws IOException
     *             will be thrown if physical JMXConnection fails
     * @see JMXConnector#getMBeanServerConnection()
     */
    public abstract MBeanServerConnection getMBeanServerConnection() throws IOException;

    /**
     * @param subject
     *            subject
     * @return MBeanServerConnection
     * @throws IOException
     *             will be thrown if physical JMXConnection fails
     * @see JMXConnector#getMBeanServerConnection(javax.security.auth.Subject)
     */
    public abstract MBeanServerConnection getMBeanServerConnection(Subject subject) throws IOException;

    /**
     * Reconnect physical connection with previousConnectionId.
     * 
     * @param previousConnectionId
     *            the value which existed before.
     * @throws IOException
     *             exception occurred during reconnect physical connection.
     */
    public abstract void reconnect(String previousConnectionId) throws IOException;

    /**
     * Close physical connection.
     */
    public abstract void close();
}
