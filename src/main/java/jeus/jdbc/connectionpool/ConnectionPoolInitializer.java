/*
 * Contract for building connection pools, either by data source id or from pool info, and for
 * tearing them down for one id or for all.
 */
package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

public interface ConnectionPoolInitializer {
    Object makeConnectionPool(String dataSourceId, Hashtable env) throws ConnectionPoolException;

    ConnectionPoolImpl makeConnectionPool(JDBCConnectionPoolInfo poolInfo, Hashtable env) throws ConnectionPoolException;

    void destroy(String dataSourceID);

    void destroy();
}
