/*
 * Builds a single, non-clustered JDBC connection pool on the client side. The id-based
 * makeConnectionPool reaches the server given by Context.PROVIDER_URL in env and fetches the
 * pool's JDBCConnectionPoolInfo from the remote JDBC resource service over JMX. It then hands that
 * info to the info-based overload. That overload picks a physical connection factory by pool type,
 * fills in the driver vendor name when it is missing, and creates and initializes a
 * ConnectionPoolImpl. Other exceptions are wrapped in ConnectionPoolException, and both destroy
 * methods do nothing.
 */
package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionClientManager2;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JDBC;

public class ClientSideConnectionPoolInitializer implements ConnectionPoolInitializer {


    @Override
    public Object makeConnectionPool(String dataSourceId, Hashtable env) throws ConnectionPoolException {
        try {
            String providerUrl = (String) env.get(Context.PROVIDER_URL);
            HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(providerUrl);

            MBeanServerConnection serverConn;
            try {
                serverConn = MBeanServerConnectionClientManager2.getInstance().get(hostInfo, env);
            } catch (Exception e) {
                throw new JeusRuntimeException(e);
            }
            ObjectName jdbcResourceServiceObjectName = ClientSideJMXUtility.queryJDBCResourceService(serverConn, null);
            JDBCResourceServiceMBean jdbcResourceServiceMBean = MBeanServerInvocationHandler.newProxyInstance(serverConn, jdbcResourceServiceObjectName, JDBCResourceServiceMBean.class, false);

            JDBCConnectionPoolInfo poolInfo = jdbcResourceServiceMBean.getJDBCConnectionPoolInfo(dataSourceId);

            // A ConnectionPoolException thrown by the overload passes through the catch below
            // unchanged. It therefore keeps the overload's message instead of the one built from
            // _4.
            return makeConnectionPool(poolInfo, env);
        } catch (Throwable th) {
            if (th instanceof ConnectionPoolException)
                throw (ConnectionPoolException) th;
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._4, dataSourceId), th);
        }
    }


    @Override
    public ConnectionPoolImpl makeConnectionPool(JDBCConnectionPoolInfo poolInfo, Hashtable env) throws ConnectionPoolException {
        String dataSourceId = poolInfo.getConnectionPoolId();
        try {
            // The data source object must match the pool type. XA pools cast it to XADataSource
            // and every other type casts it to ConnectionPoolDataSource. A ClassCastException from
            // a mismatched instance is wrapped by the catch below.
            Object dataSourceInstance = poolInfo.getDataSource();
            PhysicalConnectionFactory phyConnfactory;
            if (poolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE) {
                phyConnfactory = new JDBCXAConnectionFactory((XADataSource) dataSourceInstance);
            } else {
                phyConnfactory = new JDBCPooledConnectionFactory((ConnectionPoolDataSource) dataSourceInstance);
            }

            // Vendor detection is called only when no vendor name is set, so a name already
            // present in the info is kept.
            if (poolInfo.getDriverVendorName() == null)
                ConnectionPoolManager.detectAndSetDatabaseVendor(poolInfo);

            ConnectionPoolImpl pool = new ConnectionPoolImpl(poolInfo, phyConnfactory, env);
            // The pool is initialized before it is returned. If initialize throws, the caller gets
            // the exception instead of a half-built pool.
            pool.initialize();
            return pool;
        } catch (Throwable th) {
            if (th instanceof ConnectionPoolException)
                throw (ConnectionPoolException) th;
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._412, dataSourceId), th);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void destroy(String dataSourceID) {

    }
}
