/*
 * Describes one connection definition: five name strings for the managed connection factory,
 * connection factory and connection types, plus inherited config properties and a list of pool
 * settings. Pool entries are added one at a time through addPoolInfo and can only be read back
 * through an unmodifiable view. Two definitions count as equal when their connection factory and
 * managed connection factory names match, whatever their other fields or pools hold.
 */
package jeus.connector.metadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jeus.connector.pool.specific.JCAConnectionPoolInfo;

public class ConnectionDefinitionMetadata extends ConfigPropertyMetadata implements Serializable {
    private static final long serialVersionUID = -2378088631965901019L;

    private String managedConnectionFactoryImpl;

    private String connectionFactory;

    private String connectionFactoryImpl;

    private String connection;

    private String connectionImpl;

    /**
     * Final and never handed out for writing, so addPoolInfo is the only way to change it; the
     * order of addition is kept and duplicates are not filtered.
     */
    private final List<JCAConnectionPoolInfo> poolInfoList = new LinkedList<JCAConnectionPoolInfo>();

    public String getConnectionFactory() {
        return connectionFactory;
    }

    public void setConnectionFactory(String connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    public String getConnectionFactoryImpl() {
        return connectionFactoryImpl;
    }

    public void setConnectionFactoryImpl(String connectionFactoryImpl) {
        this.connectionFactoryImpl = connectionFactoryImpl;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public String getConnectionImpl() {
        return connectionImpl;
    }

    public void setConnectionImpl(String connectionImpl) {
        this.connectionImpl = connectionImpl;
    }

    public String getManagedConnectionFactoryImpl() {
        return managedConnectionFactoryImpl;
    }

    public void setManagedConnectionFactoryImpl(String managedConnectionFactoryImpl) {
        this.managedConnectionFactoryImpl = managedConnectionFactoryImpl;
    }

    public void addPoolInfo(JCAConnectionPoolInfo poolInfo) {
        poolInfoList.add(poolInfo);
    }

    /**
     * Returns a read-only view backed by the list, so later addPoolInfo calls show up in it, and
     * any attempt to modify it throws UnsupportedOperationException.
     */
    public List<JCAConnectionPoolInfo> getPoolInfoList() {
        return Collections.unmodifiableList(poolInfoList);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConnectionDefinitionMetadata that = (ConnectionDefinitionMetadata) o;

        // Only these two fields decide equality; the three other names and the pool list are
        // ignored, so a set of definitions keeps just one entry per pair of names.
        if (connectionFactory != null ? !connectionFactory.equals(that.connectionFactory)
                                      : that.connectionFactory != null) {
            return false;
        }
        if (managedConnectionFactoryImpl != null ? !managedConnectionFactoryImpl
            .equals(that.managedConnectionFactoryImpl) : that.managedConnectionFactoryImpl != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = managedConnectionFactoryImpl != null ? managedConnectionFactoryImpl.hashCode() : 0;
        result = 31 * result + (connectionFactory != null ? connectionFactory.hashCode() : 0);
        return result;
    }
}
