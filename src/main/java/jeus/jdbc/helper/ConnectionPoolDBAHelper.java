/*
 * Captures the database session id of a pooled physical connection, and later ends that session
 * through a separate DBA data source found by JNDI, for Oracle, Sybase and Tibero.
 * prepareDatabaseSessionId runs a vendor query on the connection's own handle and stores the
 * result on the JDBCPhysicalConnection. killDatabaseSession takes such an id and dispatches on the
 * pool's DBMS type. For Oracle and Tibero the kill first looks up sid and serial# in v$session and
 * then issues the kill statement, while Sybase kills by the id directly. Each kill opens its own
 * DBA connection and closes it before returning.
 */
package jeus.jdbc.helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.sql.DataSource;

import jeus.jdbc.common.DBMSType;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

public final class ConnectionPoolDBAHelper {
    /**
     * DBA log channel.
     */
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc.pool.dbahelper");

    /**
     * Per-vendor queries that return the current session's id as one column;
     * prepareDatabaseSessionId reads only column 1 of the first row.
     */
    private static final String ORACLE_GET_SESSION_ID_SQL = "select userenv('SESSIONID') from dual";
    private static final String TIBERO_GET_SESSION_ID_SQL = "select userenv('TID') from dual";
    private static final String SYBASE_GET_SESSION_ID_SQL = "select @@spid";

    /**
     * These prefixes are completed at run time: the Oracle one gets the session id appended, and
     * the Tibero one gets a quoted upper-cased user name and a sid condition.
     */
    private static final String ORACLE_GET_SID_SERIAL_SQL = "select sid,serial# from v$session where audsid in ";
    private static final String TIBERO_GET_SID_SERIAL_SQL = "select sid,serial# from v$session where username=";

    private static final String ORACLE_KILL_SESSION_SQL = "alter system kill session ";
    private static final String SYBASE_KILL_SESSION_SQL = "kill ";

    /**
     * This object represents the pool or data source where this object is used
     */
    private final JDBCConnectionPoolInfo poolInfo;

    /**
     * Looked up once in the constructor. Every kill borrows a fresh connection from it instead of
     * using the pooled connection whose session is being ended.
     */
    private final DataSource dbaDataSource;

    /**
     * Resolves the DBA data source name from poolInfo in a new InitialContext built from env. A
     * failed lookup propagates NamingException, and an object that is not a DataSource fails the
     * cast.
     */
    public ConnectionPoolDBAHelper(JDBCConnectionPoolInfo poolInfo, Hashtable env) throws NamingException {
        InitialContext context = new InitialContext(env);
        this.dbaDataSource = (DataSource) context.lookup(poolInfo.getDbaDataSourceName());
        this.poolInfo = poolInfo;
    }

    /**
     * Throws SQLException for any DBMS type other than Oracle, Sybase or Tibero. Only
     * prepareDatabaseSessionId calls it; killDatabaseSession does nothing for other types.
     */
    private void checkDatabaseVendor() throws SQLException {
        DBMSType dbmsType = poolInfo.getDBMSType();

        if (!dbmsType.equals(DBMSType.ORACLE) && !dbmsType.equals(DBMSType.SYBASE) &&
                !dbmsType.equals(DBMSType.TIBERO)) {
            throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._46, poolInfo.getConnectionPoolId(),
                    dbmsType.getName()));
        }
    }

    /**
     * Prepares DatabaseSessionId for special purpose.
     */
    public void prepareDatabaseSessionId(JDBCPhysicalConnection pcon) throws SQLException {
        // Runs first so an unsupported type fails before any query is chosen; after it, one of the
        // three branches below always sets the SQL.
        checkDatabaseVendor();
        String getSessionIdSql = "";

        DBMSType dbmsType = poolInfo.getDBMSType();

        if (dbmsType.equals(DBMSType.ORACLE)) {
            getSessionIdSql = ORACLE_GET_SESSION_ID_SQL;
        } else if (dbmsType.equals(DBMSType.SYBASE)) {
            getSessionIdSql = SYBASE_GET_SESSION_ID_SQL;
        } else if (dbmsType.equals(DBMSType.TIBERO)) {
            getSessionIdSql = TIBERO_GET_SESSION_ID_SQL;
        }

        Connection actualHandle;

        try {
            // Takes the handle of the physical connection itself so the query reports that
            // connection's own session. ResourceException is wrapped so callers see only
            // SQLException. The handle is not closed below; only the result set and statement are.
            actualHandle = pcon.getConnection(null, null);
        } catch (ResourceException e) {
            throw new JeusSQLException(e);
        }

        Statement stmt = actualHandle.createStatement();

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery(getSessionIdSql);

            if (rs.next()) {
                String sid = rs.getString(1);
                pcon.setDatabaseSessionId(sid);

                if (logger.isLoggable(JeusMessage_JDBC._325_LEVEL)) {
                    logger.log(JeusMessage_JDBC._325_LEVEL, JeusMessage_JDBC._325, sid, pcon.getConnectionId());
                }
            } else {
                // An empty result leaves the session id unset, and the error carries the query
                // text.
                throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._436, getSessionIdSql));
            }
        } finally {
            // Close failures are swallowed so they cannot hide an exception from the try block.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ignored) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * Kills the database(vendor) session given by the dbSessionId parameter
     */
    public void killDatabaseSession(String dbSessionId) throws SQLException {
        DBMSType dbmsType = poolInfo.getDBMSType();
        if (dbmsType.equals(DBMSType.ORACLE)) {
            killOracleSession(dbSessionId);
        } else if (dbmsType.equals(DBMSType.SYBASE)) {
            killSybaseSession(dbSessionId);
        } else if (dbmsType.equals(DBMSType.TIBERO)) {
            killTiberoSession(dbSessionId);
        }
    }

    private void killTiberoSession(String dbSessionId) throws SQLException {
        Statement stmt = null;
        Connection dbaConn = null;
        // Holds the last statement built, so the wrapped exception names the step that failed; it
        // is still null if getting the DBA connection fails.
        String dbaOperationSql = null;
        ResultSet rs = null;

        try {
            dbaConn = dbaDataSource.getConnection();
            stmt = dbaConn.createStatement();
            // Example: user name scott and id 42 give select sid,serial# from v$session where
            // username='SCOTT' and sid='42'.
            dbaOperationSql = TIBERO_GET_SID_SERIAL_SQL + "'" + poolInfo.getUserName().toUpperCase() + "'" + " and sid=" + "'" + dbSessionId + "'";
            logger.log(JeusMessage_JDBC._327_LEVEL, JeusMessage_JDBC._327, dbaOperationSql);
            rs = stmt.executeQuery(dbaOperationSql);
            // No matching row throws a SQLException naming the DBA data source, and the catch
            // below rewraps it with the query text.
            if (!rs.next()) {
                logger.log(JeusMessage_JDBC._335_LEVEL, JeusMessage_JDBC._335, poolInfo.getDbaDataSourceName());
                throw new SQLException(
                        JeusMessageBundles.getMessage(JeusMessage_JDBC._335, poolInfo.getDbaDataSourceName()));
            }

            String sid = rs.getString(1);
            String serial = rs.getString(2);

            // Uses the first row's sid and serial#; for example, sid 17 and serial# 305 give alter
            // system kill session (17,305).
            dbaOperationSql = "alter system kill session (" + sid + "," + serial + ")";
            logger.log(JeusMessage_JDBC._328_LEVEL, JeusMessage_JDBC._328, dbaOperationSql);
            stmt.executeQuery(dbaOperationSql);
        } catch (SQLException se) {
            throw new JeusSQLException(JeusMessage_JDBC._351,
                    new Object[]{dbaOperationSql, poolInfo.getDbaDataSourceName()}, se);
        } finally {
            // Resources close in reverse order of opening. Each close is guarded so one failure
            // does not stop the others, and the DBA connection closes last.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ignored) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignored) {
                }
            }

            if (dbaConn != null) {
                try {
                    dbaConn.close();
                } catch (SQLException ignored) {
                }
            }
        }

    }

    private void killOracleSession(String dbSessionId) throws SQLException {
        Statement stmt = null;
        Connection dbaConn = null;
        String dbaOperationSql = null;
        ResultSet rs = null;

        try {
            dbaConn = dbaDataSource.getConnection();
            stmt = dbaConn.createStatement();
            // The session id is appended directly after the in keyword and matched against audsid.
            dbaOperationSql = ORACLE_GET_SID_SERIAL_SQL + dbSessionId;
            if (logger.isLoggable(JeusMessage_JDBC._327_LEVEL)) {
                logger.log(JeusMessage_JDBC._327_LEVEL, JeusMessage_JDBC._327, dbaOperationSql);
            }

            rs = stmt.executeQuery(dbaOperationSql);

            // A missing v$session row for the id throws, and the catch below wraps it with this
            // lookup query.
            if (!rs.next()) {
                logger.log(JeusMessage_JDBC._329_LEVEL, JeusMessage_JDBC._329, dbSessionId);
                throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._329, dbSessionId));
            }

            String sid = rs.getString(1);
            String serial = rs.getString(2);

            // Quotes sid and serial# as one literal; for example, sid 17 and serial# 305 give
            // alter system kill session '17,305'.
            dbaOperationSql = ORACLE_KILL_SESSION_SQL + "'" + sid + "," + serial + "'";
            if (logger.isLoggable(JeusMessage_JDBC._328_LEVEL)) {
                logger.log(JeusMessage_JDBC._328_LEVEL, JeusMessage_JDBC._328, dbaOperationSql);
            }
            stmt.executeQuery(dbaOperationSql);
        } catch (SQLException se) {
            throw new JeusSQLException(JeusMessage_JDBC._351,
                    new Object[]{dbaOperationSql, poolInfo.getDbaDataSourceName()}, se);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ignored) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignored) {
                }
            }

            if (dbaConn != null) {
                try {
                    dbaConn.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * Sybase needs no lookup: the given id goes straight to kill, so id 55 gives kill 55, run
     * through executeUpdate.
     */
    private void killSybaseSession(String dbSessionId) throws SQLException {
        Statement stmt = null;
        Connection dbaConn = null;
        String killSidSQL = null;

        try {
            dbaConn = dbaDataSource.getConnection();
            stmt = dbaConn.createStatement();
            killSidSQL = SYBASE_KILL_SESSION_SQL + dbSessionId;

            if (logger.isLoggable(JeusMessage_JDBC._328_LEVEL)) {
                logger.log(JeusMessage_JDBC._328_LEVEL, JeusMessage_JDBC._328, killSidSQL);
            }
            stmt.executeUpdate(killSidSQL);
        } catch (SQLException se) {
            // Any failure, including getting the DBA connection, is wrapped with the kill text,
            // which is null if the failure came before it was built.
            throw new JeusSQLException(JeusMessage_JDBC._351,
                    new Object[]{killSidSQL, poolInfo.getDbaDataSourceName()}, se);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignored) {
                }
            }
            if (dbaConn != null) {
                try {
                    dbaConn.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

}
