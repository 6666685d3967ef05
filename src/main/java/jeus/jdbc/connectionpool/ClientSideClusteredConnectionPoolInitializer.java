/*
 * Builds a clustered connection pool on the client side by asking a remote server over JMX for the
 * cluster data source settings. The id-based makeConnectionPool resolves the server from
 * Context.PROVIDER_URL in env and obtains an MBean connection. It then proxies the JDBC resource
 * service and builds a ClusteredConnectionPool from the returned info. The pool is initialized
 * before it is returned. The overload taking JDBCConnectionPoolInfo always throws, and both
 * destroy methods do nothing.
 */
package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionClientManager2;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JDBC;

public class ClientSideClusteredConnectionPoolInitializer implements ConnectionPoolInitializer {

    @Override
    public Object makeConnectionPool(String dataSourceId, Hashtable env) throws ConnectionPoolException {
        try {
            String providerUrl = (String) env.get(Context.PROVIDER_URL);
            HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(providerUrl);

            MBeanServerConnection serverConn;
            try {
                serverConn = MBeanServerConnectionClientManager2.getInstance().get(hostInfo, env);
            } catch (Exception e) {
                // Connection failures are wrapped in an unchecked exception so the outer catch
                // turns them into a ConnectionPoolException that names the data source id.
                throw new JeusRuntimeException(e);
            }
            ObjectName jdbcResourceServiceObjectName = ClientSideJMXUtility.queryJDBCResourceService(serverConn, null);
            JDBCResourceServiceMBean jdbcResourceServiceMBean = MBeanServerInvocationHandler.newProxyInstance(serverConn, jdbcResourceServiceObjectName, JDBCResourceServiceMBean.class, false);

            ClusteredConnectionPool pool = new ClusteredConnectionPool(jdbcResourceServiceMBean.getClusterDsInfo(dataSourceId), env);
            pool.initializePool();

            return pool;
        } catch (Throwable th) {
            // A ConnectionPoolException is rethrown unchanged. Any other Throwable, including an
            // Error, is wrapped with a localized message carrying dataSourceId.
            if (th instanceof ConnectionPoolException)
                throw (ConnectionPoolException) th;
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._412, dataSourceId), th);
        }
    }


    @Override
    public ConnectionPoolImpl makeConnectionPool(JDBCConnectionPoolInfo poolInfo, Hashtable env) throws ConnectionPoolException {
        // Pool info alone cannot yield a clustered pool here, so this overload fails on every
        // call.
        throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._413));
    }

    @Override
    public void destroy() {

    }

    @Override
    public void destroy(String dataSourceID) {

    }
}
