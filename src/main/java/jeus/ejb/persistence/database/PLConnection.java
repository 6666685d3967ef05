/*
 * Wraps a JDBC connection that PersistenceLayer hands out, forwarding each call to it after
 * checking a local closed flag. A closed wrapper therefore rejects further use whatever the
 * delegate would do. There are two additions: prepareStatementWithType declares result column
 * types on Oracle statements, and virtual auto-commit makes close also commit the user transaction
 * that PersistenceLayer began for this connection. The closed flag is set once, by close, and is
 * never cleared.
 */
package jeus.ejb.persistence.database;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.transaction.UserTransaction;

import jeus.ejb.schema.FieldRW;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.stmt.StatementWrapper;
import jeus.jdbc.util.JDBCDriverChecker;
import jeus.transaction.TxHelper;
import jeus.util.message.JeusMessage_EJB11;

import oracle.jdbc.OracleStatement;

/**
 * PLConnection.java
 *
 * PLConnection for Oracle implements the following functions.
 *
 * (1) Apply Oracle extended datatype
 * (2) Implement commit option
 *
 */
public final class PLConnection implements Connection {
    /**
     * The delegate that every method forwards to.
     */
    private Connection con = null;
    private boolean closed = false;
    /**
     * One of the PersistenceLayer driver constants; only ORACLE_DRIVER changes behavior here.
     */
    private int driver;
    /**
     * Set by setVirtualAutoCommit when PersistenceLayer began a user transaction to stand in for
     * auto-commit; close then commits that transaction.
     */
    private boolean virtualAutoCommit;

    /**
     * No check is made on the arguments; the wrapper starts out open.
     */
    public PLConnection(Connection con, int driver) {
        this.con = con;
        this.driver = driver;
    }

    public Statement createStatement() throws SQLException {
        checkClosed();
        return con.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql);
    }

    /**
     * Prepares the statement and, for the Oracle driver, defines the column
     * types on the underlying OracleStatement when that class is loaded.
     **/
    public PreparedStatement prepareStatementWithType(String sql, int[] typeIDs) throws SQLException {
        checkClosed();
        PreparedStatement stat = con.prepareStatement(sql);

        // The driver test comes first, so the OracleStatement type is only touched when that class
        // is available. For other drivers the statement comes back without column types.
        if (driver == PersistenceLayer.ORACLE_DRIVER && JDBCDriverChecker.checkDriverLoaded("oracle.jdbc.OracleStatement")) {
            // JDBC columns start at 1, so typeIDs[0] defines column 1; the array order must match
            // the select list.
            for (int i = 0; i < typeIDs.length; i++) {
                Statement pstat;
                // A pooled statement wrapper is unwrapped, so the types are defined on the
                // driver's own statement. If the result is still not an OracleStatement, nothing
                // is defined.
                if (stat instanceof StatementWrapper) {
                    pstat = ((StatementWrapper) stat).getActualStatement();
                } else {
                    pstat = stat;
                }

                if (pstat instanceof OracleStatement) {
                    ((OracleStatement) pstat).defineColumnType(i + 1, typeIDs[i]);
                }
            }
        }

        // Returns the statement as the pool gave it, not the unwrapped one.
        return stat;
    }

    /**
     * Same steps as the int[] version, but the type for column i+1 comes from fields[i].type, so
     * the field order must match the select list.
     */
    public PreparedStatement prepareStatementWithType(String sql, FieldRW[] fields) throws SQLException {
        checkClosed();
        PreparedStatement stat = con.prepareStatement(sql);

        if (driver == PersistenceLayer.ORACLE_DRIVER && JDBCDriverChecker.checkDriverLoaded("oracle.jdbc.OracleStatement")) {
            for (int i = 0; i < fields.length; i++) {
                Statement pstat;
                if (stat instanceof StatementWrapper) {
                    pstat = ((StatementWrapper) stat).getActualStatement();
                } else {
                    pstat = stat;
                }

                if (pstat instanceof OracleStatement) {
                    ((OracleStatement) pstat).defineColumnType(i + 1, fields[i].type);
                }
            }
        }
        return stat;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        checkClosed();
        return con.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        checkClosed();
        return con.nativeSQL(sql);
    }

    /**
     * Goes straight to the delegate and does not touch virtualAutoCommit.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkClosed();
        con.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        checkClosed();
        return con.getAutoCommit();
    }

    public void commit() throws SQLException {
        checkClosed();
        con.commit();
    }

    public void rollback() throws SQLException {
        checkClosed();
        con.rollback();
    }

    /**
     * Because closed is set before the delegate closes, the wrapper counts as closed even if
     * con.close() throws; in that case the virtual transaction is not committed. A second call
     * throws from checkClosed.
     */
    public void close() throws SQLException {
        checkClosed();
        closed = true;
        con.close();

        if (virtualAutoCommit) {
            try {
                // Commits through the UserTransaction obtained now, which under JTA is tied to the
                // calling thread. Close must therefore run on the thread where getConnection began
                // it. Any failure is wrapped as _7125.
                UserTransaction userTx = TxHelper.getUserTransaction();
                userTx.commit();
            } catch (Throwable ex) {
                throw new JeusSQLException(JeusMessage_EJB11._7125, ex);
            }
        }
    }

    /**
     * Reports only the wrapper's flag and skips checkClosed, so it can still be called after
     * close.
     */
    public boolean isClosed() {
        return closed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkClosed();
        return con.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkClosed();
        con.setReadOnly(readOnly);
    }

    /**
     * Guard called first by nearly every forwarding method, so no call reaches the delegate after
     * close.
     */
    private void checkClosed() throws SQLException {
        if (closed)
            throw new SQLException("This connection has been already closed");
    }

    public boolean isReadOnly() throws SQLException {
        checkClosed();
        return con.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        checkClosed();
        con.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        checkClosed();
        return con.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkClosed();
        con.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        checkClosed();
        return con.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        checkClosed();
        return con.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        checkClosed();
        con.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkClosed();
        return con.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkClosed();
        return con.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map getTypeMap() throws SQLException {
        checkClosed();
        return con.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkClosed();
        con.setTypeMap(map);
    }

    /**
     * Must be called before close for the commit to happen; PersistenceLayer calls it right after
     * building the wrapper.
     */
    public void setVirtualAutoCommit() throws SQLException {
        checkClosed();
        virtualAutoCommit = true;
    }

    public void setHoldability(int i) throws SQLException {
        checkClosed();
        con.setHoldability(i);
    }

    public int getHoldability() throws SQLException {
        checkClosed();
        return con.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        checkClosed();
        return con.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkClosed();
        return con.setSavepoint(name);
    }

    public void rollback(Savepoint s) throws SQLException {
        checkClosed();
        con.rollback(s);
    }

    public void releaseSavepoint(Savepoint s) throws SQLException {
        checkClosed();
        con.releaseSavepoint(s);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkClosed();
        return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkClosed();
        return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkClosed();
        return con.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        checkClosed();
        return con.createClob();
    }

    public Blob createBlob() throws SQLException {
        checkClosed();
        return con.createBlob();
    }

    public NClob createNClob() throws SQLException {
        checkClosed();
        return con.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        checkClosed();
        return con.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        checkClosed();
        return con.isValid(timeout);
    }

    /**
     * A separate guard because setClientInfo may only throw SQLClientInfoException; the map of
     * failed properties is passed as null.
     */
    protected void checkClosedForClientInfo() throws SQLClientInfoException {
        if (closed)
            throw new SQLClientInfoException("This connection has been already closed", null);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        checkClosedForClientInfo();
        con.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        checkClosedForClientInfo();
        con.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        checkClosed();
        return con.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        checkClosed();
        return con.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkClosed();
        return con.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkClosed();
        return con.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        checkClosed();
        con.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        checkClosed();
        return con.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        checkClosed();
        con.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkClosed();
        con.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        checkClosed();
        return con.getNetworkTimeout();
    }

    /**
     * A null interface gives null. If the delegate implements the interface, the delegate itself
     * is returned; otherwise the delegate's own unwrap answers. This wrapper is never returned, so
     * unwrap(Connection.class) yields the delegate.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        checkClosed();

        if (iface == null) {
            return null;
        }

        if (iface.isAssignableFrom(con.getClass())) {
            return (T) con;
        } else
            return con.unwrap(iface);
    }

    /**
     * Only interfaces can match, so the delegate's concrete class gives false. Any interface the
     * delegate implements, Connection included, gives true; otherwise the delegate is asked.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        checkClosed();

        if (iface == null || !iface.isInterface()) {
            return false;
        } else if (iface.isAssignableFrom(con.getClass())) {
            return true;
        } else {
            return con.isWrapperFor(iface);
        }
    }
}
