package jeus.jdbc.stmt;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import jeus.jdbc.common.JeusConnectionImpl;
import jeus.transaction.GTID;
import jeus.transaction.ThreadContexts;

/**
 * PreparedStatementWrapper implemented with PreparedStatement.
 */
public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
    private PreparedStatement actualStmt;
    private String sql;
    private ArrayList<String> params;
    /**
     * Captured once, when the wrapper is built, from the transaction bound to the creating thread.
     * Later execute calls lock on this value even if they run on another thread or outside that
     * transaction.
     */
    private final GTID gtid = ThreadContexts.getAssociatedTransactionID();

    /**
     * Construct PreparedStatementWrapper.
     *
     * @param jeusConn     wrapper class implemented between JeusConnection.
     * @param actualStmt   object created with PreparedStatement of DBMS JDBC driver.
     * @param sql          sql statement.
     * @param useSQLTrace  if true trace is used.
     */
    public PreparedStatementWrapper(JeusConnectionImpl jeusConn, PreparedStatement actualStmt, String sql,
                                    boolean useSQLTrace) {
        super(jeusConn, actualStmt, useSQLTrace);
        this.actualStmt = actualStmt;
        this.sql = sql;
        if (useSQLTrace) {
            params = new ArrayList<String>();
        }
    }

    /**
     * Calls Statement#execute().<br>
     * When using SQL Trace, traces SQL statement and parameters.
     */
    public boolean execute() throws SQLException {
        // Statements created under the same global transaction share one GTID object, so their
        // executions run one at a time. With no transaction there is no lock and calls may
        // overlap.
        if (gtid != null) {
            synchronized (gtid) {
                return execute0();
            }
        } else {
            return execute0();
        }
    }

    /**
     * The shared body of execute(). It is kept apart so the caller can run it with or without the
     * GTID lock.
     */
    private boolean execute0() throws SQLException {
        // The status check runs before any trace work, so a rejected call never reaches the trace
        // or the log.
        checkStatus(true);

        long startingTime = 0;
        String fullQuery = null;
        // The trace text is built before the driver call. It shows the parameters as they were
        // bound when execution began.
        if (shouldUseSQLTrace()) {
            startingTime = System.currentTimeMillis();
            fullQuery = getFullQuery();
            // Marks this statement as running since startingTime. The finally block clears that
            // mark.
            traceSQLStatement(fullQuery, startingTime);
        }

        try {
            return actualStmt.execute();
        } finally {
            if (shouldUseSQLTrace()) {
                // Passing null and 0 clears the in-flight trace entry set before the call.
                traceSQLStatement(null, 0);
                // The elapsed time is in milliseconds of wall clock. For example, a start at 1000
                // and an end at 1250 logs 250.
                logSQLStatement(fullQuery, System.currentTimeMillis() - startingTime);
            }
        }
    }

    /**
     * Calls Statement#executeQuery().<br>
     * When using SQL Trace, traces SQL statement and parameters.
     */
    public ResultSet executeQuery() throws SQLException {
        if (gtid != null) {
            synchronized (gtid) {
                return executeQuery0();
            }
        } else {
            return executeQuery0();
        }
    }

    /**
     * Same steps as execute0, but it returns the driver's ResultSet. That ResultSet is handed back
     * unwrapped.
     */
    private ResultSet executeQuery0() throws SQLException {
        checkStatus(true);

        long startingTime = 0;
        String fullQuery = null;
        if (shouldUseSQLTrace()) {
            startingTime = System.currentTimeMillis();
            fullQuery = getFullQuery();
            traceSQLStatement(fullQuery, startingTime);
        }

        // If executeQuery throws, the finally block still clears the trace and logs the query.
        try {
            return actualStmt.executeQuery();
        } finally {
            if (shouldUseSQLTrace()) {
                traceSQLStatement(null, 0);
                logSQLStatement(fullQuery, System.currentTimeMillis() - startingTime);
            }
        }
    }

    /**
     * Calls Statement#executeUpdate().<br>
     * When using SQL Trace, traces SQL statement and parameters.
     */
    public int executeUpdate() throws SQLException {
        if (gtid != null) {
            synchronized (gtid) {
                return executeUpdate0();
            }
        } else {
            return executeUpdate0();
        }
    }

    /**
     * Same steps as execute0, but it returns the driver's update count.
     */
    private int executeUpdate0() throws SQLException {
        checkStatus(true);

        long startingTime = 0;
        String fullQuery = null;
        if (shouldUseSQLTrace()) {
            startingTime = System.currentTimeMillis();
            fullQuery = getFullQuery();
            traceSQLStatement(fullQuery, startingTime);
        }

        try {
            return actualStmt.executeUpdate();
        } finally {
            if (shouldUseSQLTrace()) {
                traceSQLStatement(null, 0);
                logSQLStatement(fullQuery, System.currentTimeMillis() - startingTime);
            }
        }
    }

    /**
     * Calls PreparedStatement#addBatch().
     */
    public void addBatch() throws SQLException {
        // Batched parameter values are not kept per batch. The trace list holds only the most
        // recent binding of each index.
        checkStatus(true);
        actualStmt.addBatch();
    }

    /**
     * Builds the text that is traced and logged: the SQL, then the recorded parameters in index
     * order. JDBC indices start at 1, so slot 0 of params is never filled by a real parameter and
     * is skipped.
     */
    private String getFullQuery() {
        StringBuffer buff = new StringBuffer(sql);
        // A size of 1 or less means no parameter was recorded, and the SQL is returned alone. For
        // example, "select * from t where a=? and b=?" with params [null, "'x'", "5"] gives
        // "select * from t where a=? and b=? | parameters: 'x', 5".
        if (params.size() > 1) {
            buff.append(" | parameters: ");
            buff.append(params.get(1));

            for (int i = 2; i < params.size(); i++) {
                // An index that was skipped holds null, and StringBuffer appends it as the text
                // "null". So it reads the same as a parameter bound with setNull.
                buff.append(", ").append(params.get(i));
            }
        }
        return buff.toString();
    }

    /**
     * Records one bound value as display text at its JDBC index. It does nothing when tracing was
     * off at construction, because params is then null, or when the index is negative.
     */
    private void traceParameter(int index, Object parameter) {
        if (params == null || index < 0) {
            return;
        }

        String strValue;
        // Only String and java.sql.Date values are quoted. Time, Timestamp, numbers and all other
        // types appear as their plain toString() text.
        if ((parameter instanceof String) || (parameter instanceof java.sql.Date)) {
            strValue = "'" + parameter + "'";
        } else if (parameter == null) {
            strValue = "null";
        } else {
            // Streams, readers, LOBs and byte arrays show their object toString(), not their
            // contents. Their data is never read here, so the stream is left for the driver to
            // consume.
            strValue = parameter.toString();
        }
        // Pads with nulls so the list can be set at any index. For example, setting index 3 on an
        // empty list gives [null, null, null, value].
        while (index >= params.size()) {
            params.add(null);
        }
        // A repeated index overwrites the earlier value, just as rebinding does in the driver.
        params.set(index, strValue);
    }

    /**
     * Calls PreparedStatement#setBoolean(int, boolean).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkStatus(true);
        // The driver call comes first. If it throws, the value is not recorded, and the trace
        // keeps only values the driver accepted.
        actualStmt.setBoolean(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setByte(int, byte).<br>
     * If SQL trace is started, records parameter.
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkStatus(true);
        actualStmt.setByte(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setShort(int, short).<br>
     * If SQL trace is started, records parameter.
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        checkStatus(true);
        actualStmt.setShort(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setInt(int, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        checkStatus(true);
        actualStmt.setInt(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setLong(int, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        checkStatus(true);
        actualStmt.setLong(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setFloat(int, float).<br>
     * If SQL trace is started, records parameter.
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        checkStatus(true);
        actualStmt.setFloat(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setDouble(int, double).<br>
     * If SQL trace is started, records parameter.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkStatus(true);
        actualStmt.setDouble(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setURL(int, java.net.URL).<br>
     * If SQL trace is started, records parameter.
     */
    public void setURL(int parameterIndex, URL x) throws SQLException {
        checkStatus(true);
        actualStmt.setURL(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setTime(int, java.sql.Time).<br>
     * If SQL trace is started, records parameter.
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        checkStatus(true);
        actualStmt.setTime(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar).<br>
     * If SQL trace is started, records parameter.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        checkStatus(true);
        // The Calendar is passed to the driver but left out of the trace text.
        actualStmt.setTime(parameterIndex, x, cal);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setNull(int, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        checkStatus(true);
        actualStmt.setNull(parameterIndex, sqlType);
        // A null-typed parameter is traced as the word null. The SQL type code is not recorded.
        traceParameter(parameterIndex, null);
    }

    /**
     * Calls PreparedStatement#setNull(int, int, java.lang.String).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkStatus(true);
        actualStmt.setNull(parameterIndex, sqlType, typeName);
        traceParameter(parameterIndex, null);
    }

    /**
     * Calls PreparedStatement#setBigDecimal(int, java.math.BigDecimal).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkStatus(true);
        actualStmt.setBigDecimal(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setString(int, java.lang.String).<br>
     * If SQL trace is started, records parameter.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        checkStatus(true);
        actualStmt.setString(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setBytes(int, byte[]).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkStatus(true);
        actualStmt.setBytes(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setDate(int, java.sql.Date).<br>
     * If SQL trace is started, records parameter.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        checkStatus(true);
        actualStmt.setDate(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar).<br>
     * If SQL trace is started, records parameter.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        checkStatus(true);
        actualStmt.setDate(parameterIndex, x, cal);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar).<br>
     * If SQL trace is started, records parameter.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        checkStatus(true);
        actualStmt.setTimestamp(parameterIndex, x, cal);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setTimestamp(int, java.sql.Timestamp).<br>
     * If SQL trace is started, records parameter.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        checkStatus(true);
        actualStmt.setTimestamp(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setAsciiStream(int, java.io.InputStream, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        checkStatus(true);
        actualStmt.setAsciiStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setUnicodeStream(int, java.io.InputStream, int).<br>
     * If SQL trace is started, records parameter.
     */
    @Deprecated
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        checkStatus(true);
        actualStmt.setUnicodeStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setBinaryStream(int, java.io.InputStream, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        checkStatus(true);
        actualStmt.setBinaryStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setObject(int, java.lang.Object, int, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        checkStatus(true);
        // The target SQL type and the scale go only to the driver. The trace shows the value's own
        // toString().
        actualStmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setAsciiStream(int, java.io.InputStream, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setAsciiStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setBinaryStream(int, java.io.InputStream, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setBinaryStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setCharacterStream(int, java.io.Reader, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setCharacterStream(parameterIndex, reader, length);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setAsciiStream(int, java.io.InputStream).<br>
     * If SQL trace is started, records parameter.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        checkStatus(true);
        actualStmt.setAsciiStream(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setBinaryStream(int, java.io.InputStream).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        checkStatus(true);
        actualStmt.setBinaryStream(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setCharacterStream(int, java.io.Reader).<br>
     * If SQL trace is started, records parameter.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        checkStatus(true);
        actualStmt.setCharacterStream(parameterIndex, reader);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setNCharacterStream(int, java.io.Reader).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        checkStatus(true);
        actualStmt.setNCharacterStream(parameterIndex, value);
        traceParameter(parameterIndex, value);
    }

    /**
     * Calls PreparedStatement#setClob(int, java.io.Reader).<br>
     * If SQL trace is started, records parameter.
     */
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        checkStatus(true);
        actualStmt.setClob(parameterIndex, reader);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setBlob(int, java.io.InputStream).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        checkStatus(true);
        actualStmt.setBlob(parameterIndex, inputStream);
        traceParameter(parameterIndex, inputStream);
    }

    /**
     * Calls PreparedStatement#setNClob(int, java.io.Reader).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        checkStatus(true);
        actualStmt.setNClob(parameterIndex, reader);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setObject(int, java.lang.Object, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        checkStatus(true);
        actualStmt.setObject(parameterIndex, x, targetSqlType);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setObject(int, java.lang.Object).<br>
     * If SQL trace is started, records parameter.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        checkStatus(true);
        actualStmt.setObject(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setCharacterStream(int, java.io.Reader, int).<br>
     * If SQL trace is started, records parameter.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader x, int length) throws SQLException {
        checkStatus(true);
        actualStmt.setCharacterStream(parameterIndex, x, length);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setRef(int, java.sql.Ref).<br>
     * If SQL trace is started, records parameter.
     */
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        checkStatus(true);
        actualStmt.setRef(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setBlob(int, java.sql.Blob).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBlob(int i, Blob x) throws SQLException {
        checkStatus(true);
        actualStmt.setBlob(i, x);
        traceParameter(i, x);
    }

    /**
     * Calls PreparedStatement#setClob(int, java.sql.Clob)<br>
     * If SQL trace is started, records parameter.
     */
    public void setClob(int i, Clob x) throws SQLException {
        checkStatus(true);
        actualStmt.setClob(i, x);
        traceParameter(i, x);
    }

    /**
     * Calls PreparedStatement#setArray(int, java.sql.Array)<br>
     * If SQL trace is started, records parameter.
     */
    public void setArray(int i, Array x) throws SQLException {
        checkStatus(true);
        actualStmt.setArray(i, x);
        traceParameter(i, x);
    }

    /**
     * Calls PreparedStatement#getMetaData().
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkStatus(true);
        return actualStmt.getMetaData();
    }

    /**
     * Calls PreparedStatement#getParameterMetaData().
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkStatus(true);
        return actualStmt.getParameterMetaData();
    }

    /**
     * Calls PreparedStatement#clearParameters().
     */
    public void clearParameters() throws SQLException {
        checkStatus(true);
        actualStmt.clearParameters();
        // The trace list is cleared together with the driver parameters. Otherwise old values
        // would appear in the next logged query.
        if (params != null)
            params.clear();
    }

    /**
     * Calls PreparedStatement#setRowId(int, java.sql.RowId).<br>
     * If SQL trace is started, records parameter.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        checkStatus(true);
        actualStmt.setRowId(parameterIndex, x);
        traceParameter(parameterIndex, x);
    }

    /**
     * Calls PreparedStatement#setNString(int, java.lang.String).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNString(int parameterIndex, String value) throws SQLException {
        checkStatus(true);
        actualStmt.setNString(parameterIndex, value);
        traceParameter(parameterIndex, value);
    }

    /**
     * Calls PreparedStatement#setNCharacterStream(int, java.io.Reader, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setNCharacterStream(parameterIndex, value, length);
        traceParameter(parameterIndex, value);
    }

    /**
     * Calls PreparedStatement#setNClob(int, java.sql.NClob).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        checkStatus(true);
        actualStmt.setNClob(parameterIndex, value);
        traceParameter(parameterIndex, value);
    }

    /**
     * Calls PreparedStatement#setClob(int, java.io.Reader, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setClob(parameterIndex, reader, length);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setBlob(int, java.io.InputStream, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setBlob(parameterIndex, inputStream, length);
        traceParameter(parameterIndex, inputStream);
    }

    /**
     * Calls PreparedStatement#setNClob(int, java.io.Reader, long).<br>
     * If SQL trace is started, records parameter.
     */
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        checkStatus(true);
        actualStmt.setNClob(parameterIndex, reader, length);
        traceParameter(parameterIndex, reader);
    }

    /**
     * Calls PreparedStatement#setSQLXML(int, java.sql.SQLXML).<br>
     * If SQL trace is started, records parameter.
     */
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        checkStatus(true);
        actualStmt.setSQLXML(parameterIndex, xmlObject);
        traceParameter(parameterIndex, xmlObject);
    }

    /**
     * Calls PreparedStatement#unwrap(Class&lt;T&gt;)
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The status check runs first, so a closed or invalid wrapper throws even for a null
        // interface.
        checkStatus(true);

        // A null interface returns null instead of throwing.
        if (iface == null)
            return null;

        // The driver's own statement is handed out directly when it matches. Calls made on it
        // bypass this wrapper's status checks, GTID locking and tracing.
        if (iface.isAssignableFrom(actualStmt.getClass()))
            return (T) actualStmt;

        // Otherwise the driver decides, so nested wrappers inside the driver can still be reached.
        return actualStmt.unwrap(iface);
    }

    /**
     * Calls PreparedStatement#isWrapperFor(Class&lt;?&gt;)
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        checkStatus(true);
        // Only interfaces are accepted. Asking about a concrete class, or passing null, returns
        // false, even where unwrap would return the driver's statement for that class.
        if (iface == null || !iface.isInterface())
            return false;

        if (iface.isAssignableFrom(actualStmt.getClass()))
            return true;

        return actualStmt.isWrapperFor(iface);
    }
}
