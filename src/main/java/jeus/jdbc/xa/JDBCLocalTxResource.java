package jeus.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * The <CODE>JDBCLocalTxResource</CODE> class is for resource optimization.
 * The connection underlying in the connection pool will be committed in one phase commit.
 * If commit fail exception will be thrown.
 * Utilizes LocalXAResource interface.
 * 
 *
 */
public final class JDBCLocalTxResource extends LocalXAResourceWrapper {
	
	/**
	 * Shares the "jeus.jdbc" logger with the other JDBC classes.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");

	private final ConnectionPoolImpl connectionPool;
	
	private final JDBCPhysicalConnection phyConn;

    /**
     * Constructor.
     * @param phyConn JDBCPhysicalConnection
     * @param connectionpool ConnecitonPool
     */
    public JDBCLocalTxResource(JDBCPhysicalConnection phyConn, ConnectionPoolImpl connectionpool) {
        this.phyConn = phyConn;
        this.connectionPool = connectionpool;
    }

    /**
     * The commit method overrides LocalXAResource commit.
     * @param xid Xid
     * @param onePhase to be set 'true' to represent that commit is one pase transaction
     * @exception XAException when the commit failed or the value of the param onePhase is false
     */
    public void commit(Xid xid, boolean onePhase)
            throws XAException {
        // This resource only supports a single local commit, so a two phase request is logged and
        // rejected before the connection is touched.
        if (! onePhase) {
    		logger.log(JeusMessage_JDBC._23_LEVEL, JeusMessage_JDBC._23, new Object[]{phyConn.getConnectionId(), xid});
            throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._23, 
                    phyConn.getConnectionId(), xid));
        }
        // 'Two phase commit' is not allowed here, always call 'Connection.commit'
        try {
            // Any failure, including unchecked ones, is logged with the connection id and xid and
            // rethrown as an XAException with the cause kept.
            phyConn.commitConnectionHandle();
        } catch (Throwable t) {
    		logger.log(JeusMessage_JDBC._24_LEVEL, JeusMessage_JDBC._24, phyConn.getConnectionId(), xid, t);
            throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._24, 
                    phyConn.getConnectionId(), xid), t);
        }
    }

    /**
     * The rollback method overrides LocalXAResource rollback.
     * @param xid Xid 
     * @exception XAException when the rollback failed
     */
    public void rollback(Xid xid) throws XAException {
        try {
            // Rolls back the physical connection directly; failures are wrapped the same way as in
            // commit.
            phyConn.rollbackConnectionHandle();
        } catch (Throwable t) {
    		logger.log(JeusMessage_JDBC._32_LEVEL, JeusMessage_JDBC._32, phyConn.getConnectionId(), xid, t);
            throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._32, 
                    phyConn.getConnectionId(), xid), t);
        }
    }

    /**
     * This method actually does nothing.
     */
    public void enforceEnd() {
    }

    /**
     * Gets connection pool name.
     * @return String Name of connection pool
     */
    public String getName() {
        // Without a pool the name is null.
        if (connectionPool != null)
            return connectionPool.getDataSourceId();
        return null;
    }
    
    public JDBCPhysicalConnection getJDBCPhysicalConnection() {
        return phyConn;
    }        
    
    public ConnectionPoolImpl getConnectionPool() {
        return connectionPool;
    }
}
