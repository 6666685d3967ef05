/*
 * Keeps one ClusteredConnectionPool per data source id in static maps shared across the JVM.
 * Creation first tries a lock-free lookup, then takes a per-id lock and checks again. Building one
 * pool therefore blocks only callers asking for the same id. The initializer can be installed once
 * through setPoolInitializer, and if none is set by the first creation, the client-side clustered
 * initializer is used. Destruction removes both the pool and its lock, for one id or for all.
 */
package jeus.jdbc.connectionpool;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import jeus.connector.pool.ConnectionPoolException;
import jeus.security.base.SecurityCommonService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ClusterDataSourceManager {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

    // Lock map for each pool because if a pool is in creating and destroying mode, creating or destroying another pool should not put in waiting state.
    private static ConcurrentHashMap<String, Object> clusteredConnectionPoolLockMap = new ConcurrentHashMap<>();
    /**
     * Built pools keyed by data source id. An entry is added only after makeConnectionPool returns
     * without throwing.
     */
    private static ConcurrentHashMap<String, ClusteredConnectionPool> pools = new ConcurrentHashMap<>();
    /**
     * Set at most once. Both setPoolInitializer and the fallback use compareAndSet from null, so
     * whichever runs first wins and later values are ignored.
     */
    private static AtomicReference<ConnectionPoolInitializer> poolInitializer = new AtomicReference<>();


    public static ClusteredConnectionPool createdClusteredConnectionPool(String dataSourceId, Hashtable<?, ?> env) throws Exception {
        try {
            ClusteredConnectionPool pool = pools.get(dataSourceId);
            if (pool != null)
                return pool;

            Object clusteredConnectionPoolLock = clusteredConnectionPoolLockMap.get(dataSourceId);
            if (clusteredConnectionPoolLock == null) {
                clusteredConnectionPoolLock = new Object();
                // Two threads may both see no lock. putIfAbsent lets only one object in, and the
                // loser adopts it, so both synchronize on the same monitor.
                Object existingClusteredConnectionPoolLock = clusteredConnectionPoolLockMap.putIfAbsent(dataSourceId, clusteredConnectionPoolLock);
                if (existingClusteredConnectionPoolLock != null)
                    clusteredConnectionPoolLock = existingClusteredConnectionPoolLock;
            }

            synchronized (clusteredConnectionPoolLock) {
                // Checked again under the lock because another thread may have built the pool
                // while this one was waiting.
                pool = pools.get(dataSourceId);
                if (pool != null)
                    return pool;

                if (poolInitializer.get() == null) {
                    poolInitializer.compareAndSet(null, new ClientSideClusteredConnectionPoolInitializer());
                }

                // Pool creation runs while logged in as the code subject. The finally block logs
                // out even when creation throws.
                SecurityCommonService.loginCodeSubjectWithRuntimeException();
                try {
                    pool = (ClusteredConnectionPool) poolInitializer.get().makeConnectionPool(dataSourceId, env);
                } finally {
                    SecurityCommonService.logoutWithRuntimeException();
                }

                // If makeConnectionPool throws, nothing is stored here, so a later call for the
                // same id tries again.
                pools.put(dataSourceId, pool);
                return pool;
            }
        } catch (ConnectionPoolException e) {
            // Only ConnectionPoolException is logged before being rethrown. Other exceptions
            // propagate without this log entry.
            logger.log(JeusMessage_JDBC._323_LEVEL, JeusMessage_JDBC._323, dataSourceId);
            throw e;
        }
    }

    public static ClusteredConnectionPool getClusteredConnectionPool(String exportName) {
        return pools.get(exportName);
    }

    public static void setPoolInitializer(ConnectionPoolInitializer serverSideInitializer) {
        poolInitializer.compareAndSet(null, serverSideInitializer);
    }

    public static void destroyClusteredConnectionPool(String dataSourceId) {
        ClusteredConnectionPool pool = pools.get(dataSourceId);
        if (pool != null) {
            Object clusteredConnectionPoolLock = clusteredConnectionPoolLockMap.get(dataSourceId);
            if (clusteredConnectionPoolLock != null) {
                // Takes the same per-id lock as creation, so a destroy and a create for one id do
                // not run inside each other.
                synchronized (clusteredConnectionPoolLock) {
                    pool = pools.get(dataSourceId);
                    if (pool != null) {
                        pool.destroy();
                        if (poolInitializer.get() != null) {
                            poolInitializer.get().destroy(dataSourceId);
                        }

                        pools.remove(dataSourceId);
                        // Removing the lock entry means a later create for this id starts with a
                        // new lock object.
                        clusteredConnectionPoolLockMap.remove(dataSourceId);
                    }
                }
                if (pool != null)
                    return;
            }
        }

        // Reached when no pool or no lock was found for the id. A pool found here is destroyed and
        // the method returns above.
        if (logger.isLoggable(JeusMessage_JDBC._393_LEVEL))
            logger.log(JeusMessage_JDBC._393_LEVEL, JeusMessage_JDBC._393, dataSourceId);
    }

    /**
     * Destroys every registered pool without taking the per-id locks, then empties both maps.
     */
    public static void destroy() {
        for (ClusteredConnectionPool pool : pools.values()) {
            pool.destroy();
            if (poolInitializer.get() != null) {
                poolInitializer.get().destroy(pool.getDataSourceId());
            }
        }


        pools.clear();
        clusteredConnectionPoolLockMap.clear();
    }
}
