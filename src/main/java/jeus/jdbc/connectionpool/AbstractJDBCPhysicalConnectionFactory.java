/*
 * Runs an optional initialization SQL on a physical JDBC connection. executeInitSqlOnDemand reads
 * the statement from the pool settings and passes it on only when it is non-empty. executeInitSql
 * then runs it in auto-commit mode, logs success, and releases the result set, the statement and
 * the handle. Any failure destroys the physical connection and is rethrown as a JeusSQLException
 * that wraps the first error.
 */
package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

public abstract class AbstractJDBCPhysicalConnectionFactory {

    protected JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

    protected void executeInitSqlOnDemand(JDBCPhysicalConnection phyConn, JDBCConnectionPoolInfo poolInfo) throws SQLException {
        final String initSql = poolInfo.getInitSql();
        // A null or empty init SQL skips the call, so no handle is opened and the auto-commit mode
        // is never touched.
        if (initSql != null && !initSql.equals(""))
            executeInitSql(phyConn, initSql, poolInfo.isKeepConnectionHandleOpen());
    }

    private void executeInitSql(JDBCPhysicalConnection phyConn, String initsql, boolean keepConnectionHandleOpen) throws SQLException {
        Throwable throwable = null;
        Connection connectionHandle = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean autoCommit = false;

        try {
            connectionHandle = phyConn.getConnection(null, null);
            // The caller's auto-commit mode is saved so it can be restored afterwards. The init
            // SQL runs with auto-commit on, so its effects commit without an explicit commit.
            autoCommit = connectionHandle.getAutoCommit();
            connectionHandle.setAutoCommit(true);
            ps = connectionHandle.prepareStatement(initsql);
            // execute is used because the init SQL may or may not produce a result set. The result
            // set is fetched only so that it can be closed below.
            boolean isResultSet = ps.execute();
            if(isResultSet)
                rs = ps.getResultSet();

            logger.log(JeusMessage_JDBC._379_LEVEL, JeusMessage_JDBC._379, phyConn);
        } catch (Throwable th) {
            throwable = th;
        }

        // resource clean up
        if (rs != null)
            try {
                rs.close();
            } catch (Throwable ignored) {
                // was ignored
            }
        if (ps != null)
            try {
                ps.close();
            } catch (Throwable ignored) {
                // was ignored
            }
        if (connectionHandle != null)
            try {
                // The handle is closed when the init SQL failed or the pool does not keep handles
                // open. Otherwise it stays open. An error here becomes the cause only if nothing
                // failed earlier, so the first error wins.
                connectionHandle.setAutoCommit(autoCommit);
                if (throwable != null || !keepConnectionHandleOpen)
                    phyConn.closeConnectionHandle();
            } catch (Throwable th) {
                if (throwable == null) {
                    throwable = th;
                }
            }

        if (throwable != null) {
            try {
                // Errors from destroy are ignored so they cannot replace the real cause carried by
                // the thrown exception.
                phyConn.destroy();
            } catch (Throwable ignored) {
                //ignored
            }
            throw new JeusSQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._380), throwable);
        }
    }
}
