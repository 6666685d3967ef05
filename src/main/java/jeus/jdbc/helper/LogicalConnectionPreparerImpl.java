/*
 * Readies pooled JDBC connection handles for use and validates them. The constructor builds the
 * connection checker named in the pool settings. prepareConnectionHandle sets isolation and
 * auto-commit according to pool type and whether the thread is in a global transaction.
 * checkConnection validates a handle either with Connection.isValid or by having that checker run
 * the configured query. The checker is one shared instance, so query and timeout settings made on
 * it persist across calls.
 */
package jeus.jdbc.helper;

import com.sybase.jdbc2.jdbc.SybSQLException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.resource.ResourceException;

import jeus.connector.pool.ConnectionPoolType;
import jeus.jdbc.common.DBMSType;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.connectionpool.JEUSConnectionChecker;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.util.JDBCDriverChecker;
import jeus.transaction.TMCommonService;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class LogicalConnectionPreparerImpl {
    private final ConnectionPoolImpl connectionPool;
    private final JDBCConnectionPoolInfo poolInfo;
    private final JEUSConnectionChecker connectionChecker;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");

    public static final String USE_ISVALID_METHOD = "use isValid method";

    public LogicalConnectionPreparerImpl(ConnectionPoolImpl connectionPool) throws SQLException {
        this.connectionPool = connectionPool;
        poolInfo = connectionPool.getConnectionPoolInfo();

        try {
            // Loads the class by name and builds it through its no-arg constructor. Any failure,
            // including a class that is not a JEUSConnectionChecker, becomes a SQLException
            // carrying only the message.
            Class checkQueryClass = Class.forName(poolInfo.getCheckQueryClassName());
            connectionChecker = (JEUSConnectionChecker) checkQueryClass.newInstance();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Prepares Connection Handle.
     * Applies the transaction isolation and autocommit settings of the pool.
     * @param phyConn physical connection whose handle is prepared
     */
    public void prepareConnectionHandle(JDBCPhysicalConnection phyConn) throws SQLException, ResourceException {
        // Try to get user logical connection
        Connection handle = phyConn.getConnection(null, null);

        ConnectionPoolType poolType = poolInfo.getPoolType();

        // A negative isolation value leaves the driver's current level untouched.
        if (poolInfo.getTransactionIsolation() >= 0) {
            handle.setTransactionIsolation(poolInfo.getTransactionIsolation());
        }

        if (poolType == ConnectionPoolType.JDBC_CPDS_TYPE) {
            // An emulated-XA CPDS pool inside a global transaction keeps auto-commit off.
            // Otherwise the configured value applies only when auto-commit use is enabled.
            if (connectionPool.isEmulatedXAPool() && TMCommonService.isAssociatedWithTransaction()) {
                // CPDS Connections with XA Pool(2PC Emulated) in Global Transaction
                setAutoCommit(handle, false);
            } else if (poolInfo.isUseAutoCommit()) {
                setAutoCommit(handle, poolInfo.getAutoCommitValue());
            }
        } else if (poolType == ConnectionPoolType.JDBC_XADS_TYPE) {
            // For XA connections, auto-commit is set only outside a global transaction; inside one
            // the handle is left as is.
            if (!TMCommonService.isAssociatedWithTransaction() && poolInfo.isUseAutoCommit()) {
                // Non-Global Transaction with XA Connection
                setAutoCommit(handle, poolInfo.getAutoCommitValue());
            }
        } else {
            // Any pool type other than CPDS or XA data source is rejected with an unchecked
            // exception.
            throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JDBC._409));
        }
    }

    /**
     * On failure, a Sybase pool or a SybSQLException triggers a commit of pending work and one
     * retry. The instanceof test runs only after checkDriverLoaded finds the Sybase class. If the
     * retry fails or the case is not Sybase, the original exception is thrown.
     */
    private void setAutoCommit(Connection handle, boolean autoCommit) throws SQLException {
        try {
            handle.setAutoCommit(autoCommit);
        } catch (SQLException sqle) {
            try {
                // SybSQLException has been thrown by Sybase Driver
                if (poolInfo.getDBMSType().equals(DBMSType.SYBASE) || (JDBCDriverChecker.checkDriverLoaded("com.sybase.jdbc2.jdbc.SybSQLException") && sqle instanceof SybSQLException)) {
                    // Commit pending work first
                    handle.commit();
                    // Retry setting the autocommit mode
                    handle.setAutoCommit(autoCommit);
                } else {
                    throw sqle;
                }
            } catch (SQLException e) {
                // Throws original SQLException
                throw sqle;
            }
        }
    }

    public void prepareRawXAConnection(JDBCPhysicalConnection phyConn) throws SQLException, ResourceException {
    }

    public void checkConnection(Connection handle, JDBCPhysicalConnection pcon) throws SQLException {
        if (poolInfo.getCheckQuery().equals(USE_ISVALID_METHOD)) {
            if (logger.isLoggable(JeusMessage_JDBC._12_LEVEL)) {
                logger.log(JeusMessage_JDBC._12_LEVEL, JeusMessage_JDBC._12, pcon);
            }
            int timeout = 0;
            long checkQueryTimeout = poolInfo.getCheckQueryTimeout();

            // Milliseconds become whole seconds, so 2500 gives 2. Values under 1000 give 0, which
            // isValid treats as no time limit.
            if (checkQueryTimeout > 0) {
                timeout =  (int) (checkQueryTimeout / 1000);
            }

            if (!handle.isValid(timeout)) {
                throw new JeusSQLException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JDBC._13, pcon));
            }
        } else {
            if (logger.isLoggable(JeusMessage_JDBC._312_LEVEL)) {
                logger.log(JeusMessage_JDBC._312_LEVEL, JeusMessage_JDBC._312, poolInfo.getCheckQuery(), pcon);
            }

            String checkQuery = poolInfo.getCheckQuery();
            // A null or empty query keeps whatever query the shared checker already has.
            if (checkQuery != null && !checkQuery.equals("")) {
                connectionChecker.setQueryString(checkQuery);
            }

            long checkQueryTimeout = poolInfo.getCheckQueryTimeout();
            // A non-positive timeout leaves the checker's previous timeout in place.
            if (checkQueryTimeout > 0) {
                connectionChecker.setQueryTimeout((int) (checkQueryTimeout / 1000));
            }
            connectionChecker.checkConnection(handle);
        }
    }
}
