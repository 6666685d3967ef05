package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.ons.ClusteredConnectionPoolSupportingONS;
import jeus.server.service.JDBCResourceService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Builds and initializes clustered connection pools by id from the ClusterDSInfo held by
 * JDBCResourceService. Building from a JDBCConnectionPoolInfo is refused, and both destroy methods
 * do nothing.
 */
public class ServerSideClusteredConnectionPoolInitializer implements ConnectionPoolInitializer{

    public void destroy() {
    }

    public void destroy(String connectionPoolId) {
    }

    public Object makeConnectionPool(String poolId, Hashtable env) throws ConnectionPoolException {
	ClusteredConnectionPool pool = null; 
	try {
	    ClusterDSInfo poolInfo = JDBCResourceService.getInstance().getClusterDsInfo(poolId);
	    if (poolInfo == null) {
		throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426, poolId));
	    }

	    // A non-null ONS configuration picks the ONS-supporting subtype; otherwise a plain
	    // clustered pool is built.
	    String onsConfiguration = poolInfo.getOnsConfig();
	    if (onsConfiguration != null) {
		pool = new ClusteredConnectionPoolSupportingONS(poolInfo, env);
	    } else {
		pool = new ClusteredConnectionPool(poolInfo, env);
	    }
	    pool.initializePool();

	} catch (Throwable th) {
	    // ConnectionPoolException, including the missing-info case above, passes through
	    // unchanged; any other Throwable is wrapped with message 323 and the pool id.
	    if (th instanceof ConnectionPoolException) {
		throw (ConnectionPoolException)th;
	    } else {
		throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._323, poolId), th);
	    }
	}
	return pool;
    }

    public ConnectionPoolImpl makeConnectionPool(JDBCConnectionPoolInfo poolInfo, Hashtable env)
	    throws ConnectionPoolException {
	    // Always throws message 413; clustered pools can only be made from an id.
	    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._413));
    }
}
