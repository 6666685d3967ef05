package jeus.container.namingenv;

import jeus.jdbc.info.JDBCApplicationBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

/**
 * Binds a data source reference to an info object that a JDBC object factory resolves on lookup.
 */
public class DataSourceEnvRef extends EnvRef {
	private final JDBCConnectionPoolInfo poolInfo;

	public DataSourceEnvRef(String envRefKey, JDBCConnectionPoolInfo poolInfo) {
		super(envRefKey);
		this.poolInfo = poolInfo;
	}

	/**
	 * A new bind info is created on every call; only the pool info is shared between them.
	 */
	public Object getBindingObject(EnvironmentContext environmentContext) {
		return new JDBCApplicationBindInfo(poolInfo);
	}

	public String toString() {
		return "datasource-env[" + name + ":" + poolInfo.getConnectionPoolId() + "]";
	}
}
