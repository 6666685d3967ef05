/*
 * Holds the settings of one JMS connection factory. JmsConnectionFactoryRef fills it in, passes it
 * to the resource creator and wraps it in a JmsConnectionFactoryBindingObject. All fields are
 * mutable through setters.
 */
package jeus.container.namingenv;

import java.util.Properties;

/**
 * This represent jms connection factory as DTO
 */
public class JmsConnectionFactoryInfo implements ResourceInfo{

    private String name;
    private String interfaceName;
    private boolean isTransactional;
    private String clientID;
    private int maxThread;
    /**
     * The constructor overwrites this empty default, so properties is null whenever null is passed
     * in.
     */
    private Properties properties = new Properties();

    /**
     * The parameter order differs from the field order: interface name, client id, transactional
     * flag, max threads, name, then properties.
     */
    public JmsConnectionFactoryInfo(String interfaceName, String clientID, boolean isTransactional, int maxThread, String name, Properties properties) {
        this.interfaceName = interfaceName;
        this.clientID = clientID;
        this.isTransactional = isTransactional;
        this.maxThread = maxThread;
        this.name = name;
        this.properties = properties;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public boolean isTransactional() {
        return isTransactional;
    }

    public void setTransactional(boolean transactional) {
        this.isTransactional = transactional;
    }

    public int getMaxThread() {
        return maxThread;
    }

    public void setMaxThread(int maxThread) {
        this.maxThread = maxThread;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
