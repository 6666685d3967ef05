/*
 * Wraps a driver's CallableStatement so that each method first runs the inherited
 * checkStatus(true) and then forwards its arguments unchanged to the underlying statement. The
 * constructor hands that statement to PreparedStatementWrapper along with the owning
 * JeusConnectionImpl, the SQL text and the trace flag, and also keeps it here under its callable
 * type, so the parent and this class act on one driver statement. This class adds OUT-parameter
 * registration, retrieval by index or name, and the name-based setters. Values and returned
 * objects pass through without conversion or rewrapping; unwrap and isWrapperFor first test the
 * underlying statement's own class and then ask the driver.
 */
package jeus.jdbc.stmt;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import jeus.jdbc.common.JeusConnectionImpl;

public class CallableStatementWrapper extends PreparedStatementWrapper implements
		CallableStatement {
	/**
	 * Holds the same object passed to the superclass, typed as CallableStatement so the
	 * callable-only methods below can reach it without a cast; it is assigned only in the
	 * constructor.
	 */
	private CallableStatement actualStmt;

	public CallableStatementWrapper(JeusConnectionImpl jeusConn,
			CallableStatement actualStmt, String sql, boolean useSQLTrace) {
		// Java requires super to run first; giving the same actualStmt both to the superclass and
		// to the field keeps the parent's statement methods and this class's callable methods on
		// one driver statement.
		super(jeusConn, actualStmt, sql, useSQLTrace);
		this.actualStmt = actualStmt;
	}

	// Returns : boolean
	public boolean wasNull() throws SQLException {
		// The getters here forward with no extra reads of their own, so the driver sees the
		// caller's exact sequence of gets and wasNull still answers for the last OUT value the
		// caller read.
		checkStatus(true);
		return actualStmt.wasNull();
	}

	// Returns : byte
	public byte getByte(int parameterIndex) throws SQLException {
		checkStatus(true);
		// Primitive getters return whatever the driver yields for SQL NULL, which under JDBC is
		// zero or false, so a caller that must tell NULL from 0 follows them with wasNull.
		return actualStmt.getByte(parameterIndex);
	}

	// Returns : double
	public double getDouble(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getDouble(parameterIndex);
	}

	// Returns : float
	public float getFloat(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getFloat(parameterIndex);
	}

	// Returns : int
	public int getInt(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getInt(parameterIndex);
	}

	// Returns : long
	public long getLong(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getLong(parameterIndex);
	}

	// Returns : short
	public short getShort(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getShort(parameterIndex);
	}

	// Returns : boolean
	public boolean getBoolean(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getBoolean(parameterIndex);
	}

	// Returns : byte[]
	public byte[] getBytes(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getBytes(parameterIndex);
	}

	// Returns : void
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		checkStatus(true);
		// Registered OUT types live only in the underlying statement; this wrapper keeps no record
		// of them, so registration reaches the driver exactly as a direct call would and must come
		// before execution.
		actualStmt.registerOutParameter(parameterIndex, sqlType);
	}

	// Returns : void
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		checkStatus(true);
		// The scale overload suits DECIMAL and NUMERIC OUT values where the digits after the point
		// matter; scale is passed on untouched.
		actualStmt.registerOutParameter(parameterIndex, sqlType, scale);
	}

	// Returns : Object
	public Object getObject(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getObject(parameterIndex);
	}

	// Returns : String
	public String getString(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getString(parameterIndex);
	}

	// Returns : void
	public void registerOutParameter(int paramIndex, int sqlType,
			String typeName) throws SQLException {
		checkStatus(true);
		// typeName names a user-defined or REF type for the driver to resolve; this wrapper does
		// not inspect it.
		actualStmt.registerOutParameter(paramIndex, sqlType, typeName);
	}

	// Returns : byte
	public byte getByte(String parameterName) throws SQLException {
		checkStatus(true);
		// Name-based getters pass parameterName unchanged, so matching it to the procedure's
		// parameters, including any case rules, is left to the driver.
		return actualStmt.getByte(parameterName);
	}

	// Returns : double
	public double getDouble(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getDouble(parameterName);
	}

	// Returns : float
	public float getFloat(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getFloat(parameterName);
	}

	// Returns : int
	public int getInt(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getInt(parameterName);
	}

	// Returns : long
	public long getLong(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getLong(parameterName);
	}

	// Returns : short
	public short getShort(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getShort(parameterName);
	}

	// Returns : boolean
	public boolean getBoolean(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getBoolean(parameterName);
	}

	// Returns : byte[]
	public byte[] getBytes(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getBytes(parameterName);
	}

	// Returns : void
	public void setByte(String parameterName, byte x) throws SQLException {
		checkStatus(true);
		// Only the name-based setters appear in this class; each forwards its value directly and
		// nothing in this class keeps a copy.
		actualStmt.setByte(parameterName, x);
	}

	// Returns : void
	public void setDouble(String parameterName, double x) throws SQLException {
		checkStatus(true);
		actualStmt.setDouble(parameterName, x);
	}

	// Returns : void
	public void setFloat(String parameterName, float x) throws SQLException {
		checkStatus(true);
		actualStmt.setFloat(parameterName, x);
	}

	// Returns : void
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		checkStatus(true);
		actualStmt.registerOutParameter(parameterName, sqlType);
	}

	// Returns : void
	public void setInt(String parameterName, int x) throws SQLException {
		checkStatus(true);
		actualStmt.setInt(parameterName, x);
	}

	// Returns : void
	public void setNull(String parameterName, int sqlType) throws SQLException {
		checkStatus(true);
		// sqlType is a java.sql.Types code the driver uses to bind a typed NULL; it is not checked
		// here.
		actualStmt.setNull(parameterName, sqlType);
	}

	// Returns : void
	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		checkStatus(true);
		actualStmt.registerOutParameter(parameterName, sqlType, scale);
	}

	// Returns : void
	public void setLong(String parameterName, long x) throws SQLException {
		checkStatus(true);
		actualStmt.setLong(parameterName, x);
	}

	// Returns : void
	public void setShort(String parameterName, short x) throws SQLException {
		checkStatus(true);
		actualStmt.setShort(parameterName, x);
	}

	// Returns : void
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		checkStatus(true);
		actualStmt.setBoolean(parameterName, x);
	}

	// Returns : void
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		checkStatus(true);
		actualStmt.setBytes(parameterName, x);
	}

	// Returns : BigDecimal
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		checkStatus(true);
		// Object results such as BigDecimal, Blob, Clob or Array are the driver's own instances
		// returned without wrapping, so how they behave afterwards is up to the driver.
		return actualStmt.getBigDecimal(parameterIndex);
	}

	// Returns : Object
	public Object getObject(int parameterIndex, Map<String, Class<?>> map)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getObject(parameterIndex, map);
	}

	// Returns : BigDecimal
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		checkStatus(true);
		// This scale overload is the deprecated JDBC form and is forwarded as is.
		return actualStmt.getBigDecimal(parameterIndex, scale);
	}

	// Returns : URL
	public URL getURL(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getURL(parameterIndex);
	}

	// Returns : Array
	public Array getArray(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getArray(parameterIndex);
	}

	// Returns : Blob
	public Blob getBlob(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getBlob(parameterIndex);
	}

	// Returns : Clob
	public Clob getClob(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getClob(parameterIndex);
	}

	// Returns : Date
	public java.sql.Date getDate(int parameterIndex) throws SQLException {
		checkStatus(true);
		// Date, Time and Timestamp getters without a Calendar leave time-zone interpretation to
		// the driver's default.
		return actualStmt.getDate(parameterIndex);
	}

	// Returns : Ref
	public Ref getRef(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getRef(parameterIndex);
	}

	// Returns : Time
	public java.sql.Time getTime(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getTime(parameterIndex);
	}

	// Returns : Timestamp
	public java.sql.Timestamp getTimestamp(int parameterIndex)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTimestamp(parameterIndex);
	}

	// Returns : void
	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		checkStatus(true);
		// Stream setters come in int-length, long-length and no-length overloads; each calls the
		// driver method with the identical signature, so an int length is never widened to the
		// long form here.
		actualStmt.setAsciiStream(parameterName, x, length);
	}

	// Returns : void
	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		checkStatus(true);
		actualStmt.setBinaryStream(parameterName, x, length);
	}

	// Returns : void
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		checkStatus(true);
		actualStmt.setCharacterStream(parameterName, reader, length);
	}

	// Returns : Object
	public Object getObject(String parameterName) throws SQLException {
		checkStatus(true);
		// getObject returns the driver's own mapping of the OUT value; the Map and Class overloads
		// further down forward their mapping arguments unchanged.
		return actualStmt.getObject(parameterName);
	}

	// Returns : void
	public void setObject(String parameterName, Object x) throws SQLException {
		checkStatus(true);
		actualStmt.setObject(parameterName, x);
	}

	// Returns : void
	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		checkStatus(true);
		// targetSqlType, and scale in the next overload, ask the driver to convert x before
		// sending it; no conversion happens in this class.
		actualStmt.setObject(parameterName, x, targetSqlType);
	}

	// Returns : void
	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		checkStatus(true);
		actualStmt.setObject(parameterName, x, targetSqlType, scale);
	}

	// Returns : String
	public String getString(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getString(parameterName);
	}

	// Returns : void
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		checkStatus(true);
		actualStmt.registerOutParameter(parameterName, sqlType, typeName);
	}

	// Returns : void
	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		checkStatus(true);
		// typeName lets the driver bind a NULL of a user-defined or REF type by name.
		actualStmt.setNull(parameterName, sqlType, typeName);
	}

	// Returns : void
	public void setString(String parameterName, String x) throws SQLException {
		checkStatus(true);
		actualStmt.setString(parameterName, x);
	}

	// Returns : BigDecimal
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getBigDecimal(parameterName);
	}

	// Returns : Object
	public Object getObject(String parameterName, Map<String, Class<?>> map)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getObject(parameterName, map);
	}

	// Returns : void
	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		checkStatus(true);
		actualStmt.setBigDecimal(parameterName, x);
	}

	// Returns : URL
	public java.net.URL getURL(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getURL(parameterName);
	}

	// Returns : RowId
	public RowId getRowId(int parameterIndex) throws SQLException {
		checkStatus(true);
		// RowId values are driver objects and are handed back as received.
		return actualStmt.getRowId(parameterIndex);
	}

	// Returns : RowId
	public RowId getRowId(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getRowId(parameterName);
	}

	// Returns : void
	public void setRowId(String parameterName, RowId x) throws SQLException {
		checkStatus(true);
		actualStmt.setRowId(parameterName, x);
	}

	// Returns : void
	public void setNString(String parameterName, String value)
			throws SQLException {
		checkStatus(true);
		// NString and the N-prefixed stream and NClob setters below carry national-character data
		// and forward the same way as their plain counterparts.
		actualStmt.setNString(parameterName, value);
	}

	// Returns : void
	public void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException {
		checkStatus(true);
		actualStmt.setNCharacterStream(parameterName, value, length);
	}

	// Returns : void
	public void setNClob(String parameterName, NClob value) throws SQLException {
		checkStatus(true);
		actualStmt.setNClob(parameterName, value);
	}

	// Returns : void
	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		checkStatus(true);
		actualStmt.setClob(parameterName, reader, length);
	}

	// Returns : void
	public void setBlob(String parameterName, InputStream inputStream,
			long length) throws SQLException {
		checkStatus(true);
		// length is the byte count the driver is told to expect from inputStream; the stream is
		// neither read nor closed in this class.
		actualStmt.setBlob(parameterName, inputStream, length);
	}

	// Returns : void
	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		checkStatus(true);
		actualStmt.setNClob(parameterName, reader, length);
	}

	// Returns : NClob
	public NClob getNClob(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getNClob(parameterIndex);
	}

	// Returns : NClob
	public NClob getNClob(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getNClob(parameterName);
	}

	// Returns : void
	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException {
		checkStatus(true);
		actualStmt.setSQLXML(parameterName, xmlObject);
	}

	// Returns : SQLXML
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getSQLXML(parameterIndex);
	}

	// Returns : SQLXML
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getSQLXML(parameterName);
	}

	// Returns : String
	public String getNString(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getNString(parameterIndex);
	}

	// Returns : String
	public String getNString(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getNString(parameterName);
	}

	// Returns : Reader
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getNCharacterStream(parameterIndex);
	}

	// Returns : Reader
	public Reader getNCharacterStream(String parameterName)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getNCharacterStream(parameterName);
	}

	// Returns : Reader
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		checkStatus(true);
		return actualStmt.getCharacterStream(parameterIndex);
	}

	// Returns : Reader
	public Reader getCharacterStream(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getCharacterStream(parameterName);
	}

	// Returns : void
	public void setBlob(String parameterName, Blob x) throws SQLException {
		checkStatus(true);
		actualStmt.setBlob(parameterName, x);
	}

	// Returns : void
	public void setClob(String parameterName, Clob x) throws SQLException {
		checkStatus(true);
		actualStmt.setClob(parameterName, x);
	}

	// Returns : void
	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		checkStatus(true);
		actualStmt.setAsciiStream(parameterName, x, length);
	}

	// Returns : void
	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {
		checkStatus(true);
		actualStmt.setBinaryStream(parameterName, x, length);
	}

	// Returns : void
	public void setCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException {
		checkStatus(true);
		actualStmt.setCharacterStream(parameterName, reader, length);
	}

	// Returns : void
	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException {
		checkStatus(true);
		// The no-length stream setters leave the driver to read until the end of the stream.
		actualStmt.setAsciiStream(parameterName, x);
	}

	// Returns : void
	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException {
		checkStatus(true);
		actualStmt.setBinaryStream(parameterName, x);
	}

	// Returns : void
	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		checkStatus(true);
		actualStmt.setCharacterStream(parameterName, reader);
	}

	// Returns : void
	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException {
		checkStatus(true);
		actualStmt.setNCharacterStream(parameterName, value);
	}

	// Returns : void
	public void setClob(String parameterName, Reader reader)
			throws SQLException {
		checkStatus(true);
		actualStmt.setClob(parameterName, reader);
	}

	// Returns : void
	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		checkStatus(true);
		actualStmt.setBlob(parameterName, inputStream);
	}

	// Returns : void
	public void setNClob(String parameterName, Reader reader)
			throws SQLException {
		checkStatus(true);
		actualStmt.setNClob(parameterName, reader);
	}

	// Returns : <T> T
	public <T> T getObject(int parameterIndex, Class<T> type)
			throws SQLException {
		checkStatus(true);
		// The Class-typed getObject overloads return T as the driver converts it; a conversion the
		// driver does not support surfaces as its SQLException.
		return actualStmt.getObject(parameterIndex, type);
	}

	// Returns : <T> T
	public <T> T getObject(String parameterName, Class<T> type)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getObject(parameterName, type);
	}

	// Returns : void
	public void setURL(String parameterName, URL val) throws SQLException {
		checkStatus(true);
		actualStmt.setURL(parameterName, val);
	}

	// Returns : Array
	public Array getArray(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getArray(parameterName);
	}

	// Returns : Blob
	public Blob getBlob(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getBlob(parameterName);
	}

	// Returns : Clob
	public Clob getClob(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getClob(parameterName);
	}

	// Returns : Date
	public java.sql.Date getDate(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getDate(parameterName);
	}

	// Returns : void
	public void setDate(String parameterName, java.sql.Date x)
			throws SQLException {
		checkStatus(true);
		actualStmt.setDate(parameterName, x);
	}

	// Returns : Date
	public java.sql.Date getDate(int parameterIndex, Calendar cal)
			throws SQLException {
		checkStatus(true);
		// The Calendar overloads pass cal on to the driver, which uses its time zone to build the
		// returned value.
		return actualStmt.getDate(parameterIndex, cal);
	}

	// Returns : Ref
	public Ref getRef(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getRef(parameterName);
	}

	// Returns : Time
	public java.sql.Time getTime(String parameterName) throws SQLException {
		checkStatus(true);
		return actualStmt.getTime(parameterName);
	}

	// Returns : void
	public void setTime(String parameterName, java.sql.Time x)
			throws SQLException {
		checkStatus(true);
		actualStmt.setTime(parameterName, x);
	}

	// Returns : Time
	public java.sql.Time getTime(int parameterIndex, Calendar cal)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTime(parameterIndex, cal);
	}

	// Returns : Timestamp
	public java.sql.Timestamp getTimestamp(String parameterName)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTimestamp(parameterName);
	}

	// Returns : void
	public void setTimestamp(String parameterName, java.sql.Timestamp x)
			throws SQLException {
		checkStatus(true);
		actualStmt.setTimestamp(parameterName, x);
	}

	// Returns : Timestamp
	public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTimestamp(parameterIndex, cal);
	}

	// Returns : Date
	public java.sql.Date getDate(String parameterName, Calendar cal)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getDate(parameterName, cal);
	}

	// Returns : Time
	public java.sql.Time getTime(String parameterName, Calendar cal)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTime(parameterName, cal);
	}

	// Returns : Timestamp
	public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		checkStatus(true);
		return actualStmt.getTimestamp(parameterName, cal);
	}

	// Returns : void
	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		checkStatus(true);
		// Setter Calendar overloads likewise give cal to the driver for turning x into the
		// database's time representation.
		actualStmt.setDate(parameterName, x, cal);
	}

	// Returns : void
	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		checkStatus(true);
		actualStmt.setTime(parameterName, x, cal);
	}

	// Returns : void
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		checkStatus(true);
		actualStmt.setTimestamp(parameterName, x, cal);
	}

        public <T> T unwrap(java.lang.Class<T> iface) throws SQLException {
            // unwrap runs the same checkStatus as every other method before anything else; a null
            // iface then returns null without asking the driver.
            checkStatus(true);
            if (iface == null) {
                return null;
            }
            // If the driver statement already is an instance of iface, that object itself is
            // returned, not this wrapper; for example unwrap(CallableStatement.class) yields
            // actualStmt, and calls made on it afterwards bypass checkStatus.
            if (iface.isAssignableFrom(actualStmt.getClass())) {
                // The unchecked cast cannot fail because isAssignableFrom has just matched
                // actualStmt's class against iface.
                return (T) actualStmt;
            }
            // Otherwise the driver's own unwrap decides, and it may return a deeper object or
            // throw SQLException.
            return actualStmt.unwrap(iface);
        }

        public boolean isWrapperFor(java.lang.Class<?> iface) throws SQLException {
            checkStatus(true);
            // Only interfaces are considered here: a concrete class, even the driver's own
            // statement class, yields false before the driver is asked, as does a null iface.
            if (iface == null || iface.isInterface() == false) {
                return false;
            }
            // True when the driver statement itself implements iface, for example
            // CallableStatement or PreparedStatement.
            if (iface.isAssignableFrom(actualStmt.getClass())) {
                return true;
            }
            // Otherwise the driver reports whether it wraps something that implements iface.
            return actualStmt.isWrapperFor(iface);
        }
}
