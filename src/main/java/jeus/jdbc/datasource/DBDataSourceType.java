package jeus.jdbc.datasource;

/**
 * Kinds of data source a connection pool can be built on.
 */
public enum DBDataSourceType {
    /**
     * Selects which javax.sql interface the tester expects the configured class to implement.
     */
    DATA_SOURCE,
    CONNECTION_POOL_DATA_SOURCE,
    XA_DATA_SOURCE,
    CLUSTER_DATA_SOURCE
}
