/*
 * Wraps a JDBC ResultSet and ties it to the Statement and Connection that produced it, so that one
 * close call releases all three. Almost every ResultSet method forwards to the wrapped result set
 * with the same arguments and returns its result unchanged. Cursor position, pending row updates
 * and warnings therefore live only in that object. The statement and connection are read only by
 * close. unwrap and isWrapperFor first check the wrapped object's own class and then ask it.
 */
package jeus.ejb.schema.cmp20;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declared final, so no subclass can change the forwarding or the closing order.
 */
public final class EJBResultSet implements ResultSet
{
	/**
	 * Every data, cursor and update call goes to this object. Its cursor, buffered row changes and
	 * warning chain are all the state this wrapper exposes.
	 */
	private ResultSet helper;
	/**
	 * Released last by close; no other method here reads it.
	 */
	private Connection con;
	/**
	 * Closed by close between the result set and the connection. getStatement does not return this
	 * field; it asks helper instead.
	 */
	private Statement st;

    /**
     * Stores the three objects without checks. A null rs fails with NullPointerException on the
     * first forwarded call, while a null st or con shows up only when close runs. A connection
     * passed here that is still in use elsewhere is closed when this wrapper is closed.
     */
    public EJBResultSet(ResultSet rs, Connection con, Statement st) {
        helper = rs;
        this.con = con;
        this.st = st;
	}
	
	/**
	 * The map names the Java classes used for SQL user-defined types in this single read, in place
	 * of the connection's type map. It is passed to helper unchanged.
	 */
	public Object getObject(String columnName, Map map)
	throws SQLException {
        return helper.getObject(columnName, map);
    }
    
    public Object getObject(int i, Map map)
    throws SQLException {
        return helper.getObject(i, map);
    }
    
    public Object getObject(String columnName)
    throws SQLException {
        return helper.getObject(columnName);
    }
    
    public Object getObject(int columnIndex)
    throws SQLException {
        return helper.getObject(columnIndex);
    }
    
    public boolean getBoolean(String columnName)
    throws SQLException {
        return helper.getBoolean(columnName);
    }
    
    public boolean getBoolean(int columnIndex)
    throws SQLException {
        return helper.getBoolean(columnIndex);
    }
    
    public byte getByte(String columnName)
    throws SQLException {
        return helper.getByte(columnName);
    }
    
    public byte getByte(int columnIndex)
    throws SQLException {
        return helper.getByte(columnIndex);
    }
    
    public short getShort(int columnIndex)
    throws SQLException {
        return helper.getShort(columnIndex);
    }
    
    public short getShort(String columnName)
    throws SQLException {
        return helper.getShort(columnName);
    }
    
    public int getInt(int columnIndex)
    throws SQLException {
        return helper.getInt(columnIndex);
    }
    
    public int getInt(String columnName)
    throws SQLException {
        return helper.getInt(columnName);
    }
    
    public long getLong(String columnName)
    throws SQLException {
        return helper.getLong(columnName);
    }
    
    public long getLong(int columnIndex)
    throws SQLException {
        return helper.getLong(columnIndex);
    }
    
    public float getFloat(String columnName)
    throws SQLException {
        return helper.getFloat(columnName);
    }
    
    public float getFloat(int columnIndex)
    throws SQLException {
        return helper.getFloat(columnIndex);
    }
    
    public double getDouble(int columnIndex)
    throws SQLException {
        return helper.getDouble(columnIndex);
    }
    
    public double getDouble(String columnName)
    throws SQLException {
        return helper.getDouble(columnName);
    }
    
    public byte[] getBytes(int columnIndex)
    throws SQLException {
        return helper.getBytes(columnIndex);
    }
    
    public byte[] getBytes(String columnName)
    throws SQLException {
        return helper.getBytes(columnName);
    }
    
    /**
     * helper's cursor starts before the first row, so a first call returning true lands on row 1.
     * A false result means there were no rows or the cursor moved past the last one. Read any
     * stream or reader from an earlier getter before calling this.
     */
    public boolean next()
    throws SQLException {
        return helper.next();
    }
    
    public URL getURL(String columnName)
    throws SQLException {
        return helper.getURL(columnName);
    }
    
    public URL getURL(int columnIndex)
    throws SQLException {
        return helper.getURL(columnIndex);
    }
    
    /**
     * Reports helper's scroll type. On TYPE_FORWARD_ONLY, previous, first, last, absolute,
     * relative, beforeFirst and afterLast throw SQLException from the driver, not from this class.
     */
    public int getType()
    throws SQLException {
        return helper.getType();
    }
    
    public boolean previous()
    throws SQLException {
        return helper.previous();
    }
    
    // Closes the wrapped result set together with its statement and connection.
    public void close()
    throws SQLException {
        // In Java, an exception thrown in a finally block replaces the one already in flight, so
        // the caller sees the last failure. Example: helper.close throws A, st.close throws B,
        // con.close succeeds, so B propagates and A is lost. If con.close also throws C, C
        // propagates. A second call to close repeats all three calls, and JDBC treats closing an
        // already closed object as a no-op.
        try {
            helper.close();
        } finally {
            try {
                // Runs even when helper.close threw. The statement is closed before the connection
                // it came from.
                st.close();
            } finally {
                // Runs whether or not either earlier close failed, so the connection is released
                // on every path out of this method.
                con.close();
            }
        }
    }
    
    public String getString(String columnName)
    throws SQLException {
        return helper.getString(columnName);
    }
    
    public String getString(int columnIndex)
    throws SQLException {
        return helper.getString(columnIndex);
    }
    
    public Ref getRef(int i)
    throws SQLException {
        return helper.getRef(i);
    }
    
    public Ref getRef(String colName)
    throws SQLException {
        return helper.getRef(colName);
    }
    
    /**
     * The Calendar supplies the time zone used to build the value when the database stores none.
     * The overloads without it use the JVM default zone.
     */
    public Time getTime(String columnName, Calendar cal)
    throws SQLException {
        return helper.getTime(columnName, cal);
    }
    
    public Time getTime(int columnIndex)
    throws SQLException {
        return helper.getTime(columnIndex);
    }
    
    public Time getTime(String columnName)
    throws SQLException {
        return helper.getTime(columnName);
    }
    
    public Time getTime(int columnIndex, Calendar cal)
    throws SQLException {
        return helper.getTime(columnIndex, cal);
    }
    
    public Date getDate(String columnName, Calendar cal)
    throws SQLException {
        return helper.getDate(columnName, cal);
    }
    
    public Date getDate(String columnName)
    throws SQLException {
        return helper.getDate(columnName);
    }
    
    public Date getDate(int columnIndex)
    throws SQLException {
        return helper.getDate(columnIndex);
    }
    
    public Date getDate(int columnIndex, Calendar cal)
    throws SQLException {
        return helper.getDate(columnIndex, cal);
    }
    
    /**
     * Refers to the last column read through helper. Because every getter here forwards to it, the
     * order still holds: getInt returning 0, then this call, tells a SQL NULL apart from a stored
     * zero.
     */
    public boolean wasNull()
    throws SQLException {
        return helper.wasNull();
    }
    
    public BigDecimal getBigDecimal(String columnName)
    throws SQLException {
        return helper.getBigDecimal(columnName);
    }
    
    public BigDecimal getBigDecimal(String columnName, int scale)
    throws SQLException {
        return helper.getBigDecimal(columnName, scale);
    }
    
    /**
     * The scale is forwarded as given; any rounding or error comes from the driver.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
    throws SQLException {
        return helper.getBigDecimal(columnIndex, scale);
    }
    
    public BigDecimal getBigDecimal(int columnIndex)
    throws SQLException {
        return helper.getBigDecimal(columnIndex);
    }
    
    public Timestamp getTimestamp(int columnIndex)
    throws SQLException {
        return helper.getTimestamp(columnIndex);
    }
    
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
    throws SQLException {
        return helper.getTimestamp(columnIndex, cal);
    }
    
    public Timestamp getTimestamp(String columnName, Calendar cal)
    throws SQLException {
        return helper.getTimestamp(columnName, cal);
    }
    
    public Timestamp getTimestamp(String columnName)
    throws SQLException {
        return helper.getTimestamp(columnName);
    }
    
    /**
     * The stream belongs to helper's current row. Read it fully before the next getter call or
     * cursor move, because JDBC lets either one close it.
     */
    public InputStream getAsciiStream(String columnName)
    throws SQLException {
        return helper.getAsciiStream(columnName);
    }
    
    public InputStream getAsciiStream(int columnIndex)
    throws SQLException {
        return helper.getAsciiStream(columnIndex);
    }

    public InputStream getUnicodeStream(String columnName)
    throws SQLException {
        return helper.getUnicodeStream(columnName);
    }

    public InputStream getUnicodeStream(int columnIndex)
    throws SQLException {
        return helper.getUnicodeStream(columnIndex);
    }

    public InputStream getBinaryStream(String columnName)
    throws SQLException {
        return helper.getBinaryStream(columnName);
    }

    public InputStream getBinaryStream(int columnIndex)
    throws SQLException {
        return helper.getBinaryStream(columnIndex);
    }
    
    /**
     * Returns only helper's warning chain. Warnings raised on st or con are not merged in.
     */
    public SQLWarning getWarnings()
    throws SQLException {
        return helper.getWarnings();
    }
    
    public void clearWarnings()
    throws SQLException {
        helper.clearWarnings();
    }
    
    public String getCursorName()
    throws SQLException {
        return helper.getCursorName();
    }
    
    /**
     * Describes helper's columns. Column indexes there and in every int-column method here are
     * 1-based.
     */
    public ResultSetMetaData getMetaData()
    throws SQLException {
        return helper.getMetaData();
    }
    
    /**
     * Maps a label to helper's 1-based index. Example: for columns ID and NAME, findColumn("NAME")
     * returns 2, which can then be passed to any int overload.
     */
    public int findColumn(String columnName)
    throws SQLException {
        return helper.findColumn(columnName);
    }
    
    public Reader getCharacterStream(int columnIndex)
    throws SQLException {
        return helper.getCharacterStream(columnIndex);
    }
    
    public Reader getCharacterStream(String columnName)
    throws SQLException {
        return helper.getCharacterStream(columnName);
    }
    
    public boolean isBeforeFirst()
    throws SQLException {
        return helper.isBeforeFirst();
    }
    
    public boolean isAfterLast()
    throws SQLException {
        return helper.isAfterLast();
    }
    
    public boolean isFirst()
    throws SQLException {
        return helper.isFirst();
    }
    
    public boolean isLast()
    throws SQLException {
        return helper.isLast();
    }
    
    public void beforeFirst()
    throws SQLException {
        helper.beforeFirst();
    }
    
    public void afterLast()
    throws SQLException {
        helper.afterLast();
    }
    
    public boolean first()
    throws SQLException {
        return helper.first();
    }
    
    public boolean last()
    throws SQLException {
        return helper.last();
    }
    
    /**
     * Returns 0 when helper has no current row, for example before the first row or after the
     * last.
     */
    public int getRow()
    throws SQLException {
        return helper.getRow();
    }

    /**
     * Negative values count from the end: absolute(1) is the first row and absolute(-1) the last.
     * A result of false means the cursor ended up outside the rows.
     */
    public boolean absolute(int row)
    throws SQLException {
        return helper.absolute(row);
    }

    /**
     * Moves from the current row. Example: on row 5, relative(-2) lands on row 3 and relative(0)
     * stays on row 5.
     */
    public boolean relative(int rows)
    throws SQLException {
        return helper.relative(rows);
    }

    public void setFetchDirection(int direction)
    throws SQLException {
        helper.setFetchDirection(direction);
    }

    public int getFetchDirection()
    throws SQLException {
        return helper.getFetchDirection();
    }

    /**
     * Only a hint to helper's driver about rows fetched per round trip. A value of 0 leaves the
     * choice to the driver.
     */
    public void setFetchSize(int rows)
    throws SQLException {
        helper.setFetchSize(rows);
    }

    public int getFetchSize()
    throws SQLException {
        return helper.getFetchSize();
    }

    public int getConcurrency()
    throws SQLException {
        return helper.getConcurrency();
    }

    public boolean rowUpdated()
    throws SQLException {
        return helper.rowUpdated();
    }

    public boolean rowInserted()
    throws SQLException {
        return helper.rowInserted();
    }

    public boolean rowDeleted()
    throws SQLException {
        return helper.rowDeleted();
    }

    /**
     * Update methods change only helper's buffered copy of the current row or the insert row.
     * Nothing reaches the database until updateRow or insertRow. On a CONCUR_READ_ONLY result set,
     * helper's driver throws SQLException.
     */
    public void updateNull(String columnName)
    throws SQLException {
        helper.updateNull(columnName);
    }

    public void updateNull(int columnIndex)
    throws SQLException {
        helper.updateNull(columnIndex);
    }

    public void updateBoolean(String columnName, boolean x)
    throws SQLException {
        helper.updateBoolean(columnName, x);
    }

    public void updateBoolean(int columnIndex, boolean x)
    throws SQLException {
        helper.updateBoolean(columnIndex, x);
    }

    public void updateByte(int columnIndex, byte x)
    throws SQLException {
        helper.updateByte(columnIndex, x);
    }

    public void updateByte(String columnName, byte x)
    throws SQLException {
        helper.updateByte(columnName, x);
    }

    public void updateShort(String columnName, short x)
    throws SQLException {
        helper.updateShort(columnName, x);
    }

    public void updateShort(int columnIndex, short x)
    throws SQLException {
        helper.updateShort(columnIndex, x);
    }

    public void updateInt(int columnIndex, int x)
    throws SQLException {
        helper.updateInt(columnIndex, x);
    }

    public void updateInt(String columnName, int x)
    throws SQLException {
        helper.updateInt(columnName, x);
    }

    public void updateLong(int columnIndex, long x)
    throws SQLException {
        helper.updateLong(columnIndex, x);
    }

    public void updateLong(String columnName, long x)
    throws SQLException {
        helper.updateLong(columnName, x);
    }

    public void updateFloat(String columnName, float x)
    throws SQLException {
        helper.updateFloat(columnName, x);
    }

    public void updateFloat(int columnIndex, float x)
    throws SQLException {
        helper.updateFloat(columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x)
    throws SQLException {
        helper.updateDouble(columnIndex, x);
    }

    public void updateDouble(String columnName, double x)
    throws SQLException {
        helper.updateDouble(columnName, x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
    throws SQLException {
        helper.updateBigDecimal(columnName, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
    throws SQLException {
        helper.updateBigDecimal(columnIndex, x);
    }

    public void updateString(String columnName, String x)
    throws SQLException {
        helper.updateString(columnName, x);
    }

    public void updateString(int columnIndex, String x)
    throws SQLException {
        helper.updateString(columnIndex, x);
    }

    public void updateBytes(String columnName, byte[] x)
    throws SQLException {
        helper.updateBytes(columnName, x);
    }

    public void updateBytes(int columnIndex, byte[] x)
    throws SQLException {
        helper.updateBytes(columnIndex, x);
    }

    public void updateDate(String columnName, Date x)
    throws SQLException {
        helper.updateDate(columnName, x);
    }

    public void updateDate(int columnIndex, Date x)
    throws SQLException {
        helper.updateDate(columnIndex, x);
    }

    public void updateTime(String columnName, Time x)
    throws SQLException {
        helper.updateTime(columnName, x);
    }

    public void updateTime(int columnIndex, Time x)
    throws SQLException {
        helper.updateTime(columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
    throws SQLException {
        helper.updateTimestamp(columnIndex, x);
    }

    public void updateTimestamp(String columnName, Timestamp x)
    throws SQLException {
        helper.updateTimestamp(columnName, x);
    }

    /**
     * length is how many bytes to read from x. The int and long variants below forward it
     * unchanged.
     */
    public void updateAsciiStream(String columnName, java.io.InputStream x, int length)
    throws SQLException {
        helper.updateAsciiStream(columnName, x, length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
    throws SQLException {
        helper.updateAsciiStream(columnIndex, x, length);
    }

    public void updateBinaryStream(String columnName, java.io.InputStream x, int length)
    throws SQLException {
        helper.updateBinaryStream(columnName, x, length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
    throws SQLException {
        helper.updateBinaryStream(columnIndex, x, length);
    }

    public void updateCharacterStream(String columnName, java.io.Reader reader, int length)
    throws SQLException {
        helper.updateCharacterStream(columnName, reader, length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length)
    throws SQLException {
        helper.updateCharacterStream(columnIndex, x, length);
    }

    /**
     * scale is the number of digits after the decimal point for DECIMAL or NUMERIC values. JDBC
     * ignores it for other types.
     */
    public void updateObject(int columnIndex, Object x, int scale)
    throws SQLException {
        helper.updateObject(columnIndex, x, scale);
    }

    public void updateObject(int columnIndex, Object x)
    throws SQLException {
        helper.updateObject(columnIndex, x);
    }

    public void updateObject(String columnName, Object x)
    throws SQLException {
        helper.updateObject(columnName, x);
    }

    public void updateObject(String columnName, Object x, int scale)
    throws SQLException {
        helper.updateObject(columnName, x, scale);
    }

    /**
     * Writes the row built after moveToInsertRow. The required order is moveToInsertRow, the
     * update calls, insertRow, then moveToCurrentRow to return to the row the cursor left.
     */
    public void insertRow()
    throws SQLException {
        helper.insertRow();
    }

    /**
     * Must run before the cursor moves. JDBC drops pending updates when the cursor leaves the row
     * first.
     */
    public void updateRow()
    throws SQLException {
        helper.updateRow();
    }

    public void deleteRow()
    throws SQLException {
        helper.deleteRow();
    }

    public void refreshRow()
    throws SQLException {
        helper.refreshRow();
    }

    /**
     * Discards pending changes only if called before updateRow. After updateRow has written them,
     * there is nothing left to cancel.
     */
    public void cancelRowUpdates()
    throws SQLException {
        helper.cancelRowUpdates();
    }

    /**
     * helper remembers the current row, so moveToCurrentRow can return to it after insertRow.
     */
    public void moveToInsertRow()
    throws SQLException {
        helper.moveToInsertRow();
    }

    public void moveToCurrentRow()
    throws SQLException {
        helper.moveToCurrentRow();
    }

    /**
     * Returns whatever statement helper reports, not the st field. Closing that statement does not
     * close con; only close in this class does.
     */
    public Statement getStatement()
    throws SQLException {
        return helper.getStatement();
    }

    public Blob getBlob(String colName)
    throws SQLException {
        return helper.getBlob(colName);
    }

    public Blob getBlob(int i)
    throws SQLException {
        return helper.getBlob(i);
    }

    public Clob getClob(int i)
    throws SQLException {
        return helper.getClob(i);
    }

    public Clob getClob(String colName)
    throws SQLException {
        return helper.getClob(colName);
    }

    public Array getArray(int i)
    throws SQLException {
        return helper.getArray(i);
    }

    public Array getArray(String colName)
    throws SQLException {
        return helper.getArray(colName);
    }

    public void updateRef(int columnIndex, Ref x)
    throws SQLException {
        helper.updateRef(columnIndex, x);
    }

    public void updateRef(String columnName, Ref x)
    throws SQLException {
        helper.updateRef(columnName, x);
    }
    
    public void updateBlob(String columnName, Blob x)
    throws SQLException {
        helper.updateBlob(columnName, x);
    }

    public void updateBlob(int columnIndex, Blob x)
    throws SQLException {
        helper.updateBlob(columnIndex, x);
    }

    public void updateClob(String columnName, Clob x)
    throws SQLException {
        helper.updateClob(columnName, x);
    }

    public void updateClob(int columnIndex, Clob x)
    throws SQLException {
        helper.updateClob(columnIndex, x);
    }
    
    public void updateArray(String columnName, Array x)
    throws SQLException {
        helper.updateArray(columnName, x);
    }

    public void updateArray(int columnIndex, Array x)
    throws SQLException {
        helper.updateArray(columnIndex, x);
    } 

    public String getNString(String columnName)
    throws SQLException {
        return helper.getNString(columnName);
    }

    /**
     * The variants without a length leave helper's driver to read the stream until it ends.
     */
    public void updateBlob(String columnName, InputStream inputStream)
    throws SQLException {
        helper.updateBlob(columnName, inputStream);
    }

    public void updateSQLXML(String columnName, SQLXML xmlObject)
    throws SQLException {
        helper.updateSQLXML(columnName, xmlObject);
    }

    public RowId getRowId(int columnIndex)
    throws SQLException {
        return helper.getRowId(columnIndex);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length)
    throws SQLException {
        helper.updateCharacterStream(columnIndex, x, length);
    }

    public void updateNClob(int columnIndex, NClob nClob)
    throws SQLException {
        helper.updateNClob(columnIndex, nClob);
    }

    public RowId getRowId(String columnLabel)
    throws SQLException {
        return helper.getRowId(columnLabel);
    }

    public void updateCharacterStream(String columnLabel, Reader reader)
    throws SQLException {
        helper.updateCharacterStream(columnLabel, reader);
    }

    public void updateNClob(int columnIndex, Reader reader)
    throws SQLException {
        helper.updateNClob(columnIndex, reader);
    }

    public java.sql.SQLXML getSQLXML(String columnLabel)
    throws SQLException {
        return helper.getSQLXML(columnLabel);
    }

    public String getNString(int columnIndex)
    throws SQLException {
        return helper.getNString(columnIndex);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length)
    throws SQLException {
        helper.updateBlob(columnIndex, inputStream, length);
    }

    public void updateClob(String columnLabel, Reader reader)
    throws SQLException {
        helper.updateClob(columnLabel, reader);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length)
    throws SQLException {
        helper.updateBinaryStream(columnLabel, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x)
    throws SQLException {
        helper.updateAsciiStream(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length)
    throws SQLException {
        helper.updateAsciiStream(columnLabel, x, length);
    }

    public void updateNClob(String columnLabel, Reader reader, long length)
    throws SQLException {
        helper.updateNClob(columnLabel, reader, length);
    }

    public void updateClob(String columnLabel, Reader reader, long length)
    throws SQLException {
        helper.updateClob(columnLabel, reader, length);
    }

    public void updateRowId(String columnLabel, RowId x)
    throws SQLException {
        helper.updateRowId(columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader reader, long length)
    throws SQLException {
        helper.updateNClob(columnIndex, reader, length);
    }

    public SQLXML getSQLXML(int columnIndex)
    throws SQLException {
        return helper.getSQLXML(columnIndex);
    }

    public NClob getNClob(int columnIndex)
    throws SQLException {
        return helper.getNClob(columnIndex);
    }

    public void updateClob(int columnIndex, Reader reader)
    throws SQLException {
        helper.updateClob(columnIndex, reader);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject)
    throws SQLException {
        helper.updateSQLXML(columnIndex, xmlObject);
    }
    
    public void updateNString(int columnIndex, String nString)
    throws SQLException {
        helper.updateNString(columnIndex, nString);
    }

    /**
     * Reports only helper's state. After close here it is true. If the inner result set was closed
     * directly after unwrap, it is also true while st and con remain open.
     */
    public boolean isClosed()
    throws SQLException {
        return helper.isClosed();
    }

    public void updateNClob(String columnLabel, NClob nClob)
    throws SQLException {
        helper.updateNClob(columnLabel, nClob);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length)
    throws SQLException {
        helper.updateBinaryStream(columnIndex, x, length);
    }

    public NClob getNClob(String columnLabel)
    throws SQLException {
        return helper.getNClob(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex)
    throws SQLException {
        return helper.getNCharacterStream(columnIndex);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length)
    throws SQLException {
        helper.updateNCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x)
    throws SQLException {
        helper.updateCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x)
    throws SQLException {
        helper.updateNCharacterStream(columnIndex, x);
    }

    public Reader getNCharacterStream(String columnLabel)
    throws SQLException {
        return helper.getNCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length)
    throws SQLException {
        helper.updateNCharacterStream(columnLabel, reader, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader)
    throws SQLException {
        helper.updateNCharacterStream(columnLabel, reader);
    }

    public void updateNString(String columnLabel, String nString)
    throws SQLException {
        helper.updateNString(columnLabel, nString);
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length)
    throws SQLException {
        helper.updateBlob(columnLabel, inputStream, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x)
    throws SQLException {
        helper.updateBinaryStream(columnLabel, x);
    }
    
    public int getHoldability()
    throws SQLException {
        return helper.getHoldability();
    }

    public void updateNClob(String columnLabel, Reader reader)
    throws SQLException {
        helper.updateNClob(columnLabel, reader);
    }

    /**
     * Conversion to the requested type is done by helper's driver. An unsupported type raises
     * SQLException from there.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return helper.getObject(columnIndex, type);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return helper.getObject(columnLabel, type);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        helper.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        helper.updateAsciiStream(columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        helper.updateBlob(columnIndex, inputStream);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        helper.updateBinaryStream(columnIndex, x);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        helper.updateClob(columnIndex, reader, length);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        helper.updateCharacterStream(columnLabel, reader, length);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        helper.updateRowId(columnIndex, x);
    }
    
    /**
     * A null interface returns null rather than throwing.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface == null)
            return null;

        // Returns helper itself, never this wrapper, whenever helper's class fits, and this check
        // makes the cast on the next line hold. Example: unwrap(ResultSet.class) returns the inner
        // result set. Closing that object closes only it and leaves st and con open.
        if (iface.isAssignableFrom(helper.getClass())) {
            T result = (T) helper;
            return result;
        }
        
        // Lets helper look through any wrappers of its own. If nothing matches, it throws
        // SQLException.
        return helper.unwrap(iface);
    }

    /**
     * Returns true only for a non-null interface that helper's class implements or that helper
     * itself reports wrapping. Example: isWrapperFor(ResultSet.class) is true.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface != null && iface.isInterface()) {
            if (iface.isAssignableFrom(helper.getClass())) {
                return true;
            }
            
            return helper.isWrapperFor(iface);
        } else {
            // Reached for null and for any class that is not an interface, even one that helper is
            // an instance of. For such a class, unwrap can still return helper through its own
            // class check.
            return false;
        }
    }
}
