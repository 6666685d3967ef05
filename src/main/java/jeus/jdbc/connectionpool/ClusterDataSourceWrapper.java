/*
 * Presents a ClusteredConnectionPool as a JEUSDataSource. Connection requests, the log writer, the
 * login timeout and the type and vendor queries all delegate to the pool. The wrapper adds only a
 * default shareable flag and a resource authentication type, both fixed at construction. For
 * serialization it hands out a SerializableClusterDataSourceFactory built from itself. Raw XA
 * connections and a delegate data source are not offered, and those methods return null or do
 * nothing.
 */
package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.sql.DataSource;
import javax.sql.XAConnection;

import jeus.connector.pool.ConnectionPoolType;
import jeus.ejb.io.IndirectlySerializable;
import jeus.jdbc.JEUSDataSource;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

public class ClusterDataSourceWrapper implements JEUSDataSource, IndirectlySerializable {
    private final ClusteredConnectionPool clusteredPool;
    /**
     * Default flag used by the getConnection overloads that take no shareable argument.
     */
    private final boolean shareable;
    private final Resource.AuthenticationType resAuthType;

    public ClusterDataSourceWrapper(ClusteredConnectionPool pool, boolean shareable, Resource.AuthenticationType resAuthType) {
        this.clusteredPool = pool;
        this.shareable = shareable;
        this.resAuthType = resAuthType;
    }

    ClusteredConnectionPool getConnectionPool() {
        return clusteredPool;
    }

    boolean isShareable() {
        return shareable;
    }

    Resource.AuthenticationType getAuthenticationType() {
        return resAuthType;
    }

    public Connection getConnection() throws SQLException {
        // With no arguments, null user and password are passed to the pool together with the
        // wrapper's shareable default.
        return clusteredPool.getConnection(null, null, shareable);
    }

    public Connection getConnection(String username, String password) throws SQLException {
        return clusteredPool.getConnection(username, password, shareable);
    }

    /**
     * This overload and the one below use the caller's flag for this request only and ignore the
     * field.
     */
    public Connection getConnection(boolean shareable) throws SQLException {
        return clusteredPool.getConnection(null, null, shareable);
    }

    public Connection getConnection(String username, String password, boolean shareable) throws SQLException {
        return clusteredPool.getConnection(username, password, shareable);
    }

    public PrintWriter getLogWriter() throws SQLException {
        return clusteredPool.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        clusteredPool.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        clusteredPool.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return clusteredPool.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return clusteredPool.getParentLogger();
    }

    @Override
    public boolean supportXAEmulation() {
        return clusteredPool.supportXAEmulation();
    }

    @Override
    public ConnectionPoolType getType() {
        return clusteredPool.getType();
    }

    @Override
    public String getDriverVendorName() {
        return clusteredPool.getDriverVendorName();
    }

    @Override
    public boolean isHandleNullTransaction() {
        // Always false for this wrapper, whatever the pool's own settings are.
        return false;
    }

    @Override
    public SerializableClusterDataSourceFactory getSerializableObjectFactory() {
        // A new factory is built from this wrapper on each call.
        return new SerializableClusterDataSourceFactory(this);
    }

    @Override
    public XAConnection getRawXAConnection() throws SQLException {
        return null;
    }

    @Override
    public void closeRawXAConnection(XAConnection con, boolean abnormalClose) throws SQLException {

    }

    @Override
    public DataSource getDelegateDataSource() {
        return null;
    }

    @Override
    public String toString() {
        // Produces the data source id, then ";list=[", the pool's data source list, "],
        // shareable=" and the flag. The capacity of 64 only sizes the initial buffer.
        StringBuilder strBuf = new StringBuilder(64);

        strBuf.append(clusteredPool.getDataSourceId());
        strBuf.append(";list=[");
        strBuf.append(clusteredPool.getDataSourceList());
        strBuf.append("], shareable=");
        strBuf.append(shareable);

        return strBuf.toString();
    }

    public long getCheckQueryPeriod() {
        return clusteredPool.getCheckQueryPeriod();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A null interface yields null instead of an exception.
        if (iface == null)
            return null;

        Object dsInstance = clusteredPool.getActualDataSourceInstance();
        // The test runs against the pool's actual data source instance, not against this wrapper.
        // unwrap(DataSource.class) returns that instance when its class implements DataSource.
        // Otherwise an SQLException is thrown, even if the wrapper itself implements iface.
        if (iface.isAssignableFrom(dsInstance.getClass())) {
            return (T) dsInstance;
        }

        throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._414));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Unlike unwrap, a class argument that is not an interface returns false here. So
        // isWrapperFor can be false for a class that unwrap would still return.
        if (iface == null || !iface.isInterface())
            return false;

        Object dsInstance = clusteredPool.getActualDataSourceInstance();
        if (iface.isAssignableFrom(dsInstance.getClass())) {
            return true;
        }

        return false;
    }
}
