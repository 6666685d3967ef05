package jeus.connector.pool;

/**
 * The kind of physical connections a pool holds.
 */
public enum ConnectionPoolType
{
	/** JDBC pooled connections of a ConnectionPoolDataSource */
	JDBC_CPDS_TYPE,
	/** JDBC XA connections of an XADataSource */
	JDBC_XADS_TYPE,
	/** managed connections of a resource adapter */
	CONNECTOR_TYPE
}
