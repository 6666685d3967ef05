/*
 * Picks pooled connections by rotating through the cluster's data sources with a shared counter,
 * trying each data source at most once per request. Absent or failed pools are skipped. A wait
 * timeout ends the search at once, other errors are logged before the next data source is tried,
 * and a DataSourceFailedException is thrown once all have been tried.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.jdbc.connectionpool.ClusteredConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.DataSourceFailedException;
import jeus.jdbc.connectionpool.WaitTimeoutException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

public class SimpleRoundRobinLoadBalancer extends ClusterDataSourceLoadBalancer {
    private ClusteredConnectionPool clusterCP;
    private AtomicInteger dataSourceIndex = new AtomicInteger(0);

    public SimpleRoundRobinLoadBalancer(List<String> dataSourceList, ClusteredConnectionPool clusterCP) {
        super(dataSourceList);
        this.clusterCP = clusterCP;
    }

    @Override
    public Connection getConnection(String username, String password, boolean shareable) throws SQLException {
        List<Integer> failedList = new ArrayList<>();

        // The finally block records every index it reaches, including skipped null or failed
        // pools, so the loop ends after each index has been tried once.
        while (failedList.size() < dataSourceList.size()) {
            int index = getConnection();
            if (!failedList.isEmpty()) {
                // An index already tried is skipped without being recorded again, so the list
                // holds no duplicates and the shared counter simply moves on.
                if (failedList.contains(index)) {
                    continue;
                }
            }
            String dataSourceName = dataSourceList.get(index);
            try {
                ConnectionPoolImpl pool = clusterCP.getTargetConnectionPool(index);
                if (pool == null || pool.isFailed()) {
                    continue;
                }
                return pool.getConnection(username, password, shareable);
            } catch (Throwable th) {
                if (th instanceof WaitTimeoutException) {
                    throw new SQLException(th.getMessage());
                }
                logger.logp(JeusMessage_JDBC._305_LEVEL, "ClusteredConnectionPool", "getConnection", JeusMessage_JDBC._305, dataSourceName);
                logger.logp(JeusMessage_JDBC._322_LEVEL, "ClusteredConnectionPool", "getConnection", JeusMessage_JDBC._322, dataSourceName, th);

            } finally {
                failedList.add(index);
            }
        }

        throw new DataSourceFailedException(ErrorMsgManager.
                getLocalizedString(JeusMessage_JDBC._304));
    }

    private int getConnection() {
        // Masking clears the sign bit so the index stays non-negative after the counter wraps past
        // Integer.MAX_VALUE; with 3 data sources, counter 7 gives index 1.
        return (dataSourceIndex.getAndIncrement() & 0x7FFFFFFF) % dataSourceList.size();
    }
}
