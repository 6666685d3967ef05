/*
 * Wraps one physical JDBC Connection that a BlackboxPooledConnection hands out, and forwards
 * nearly every Connection call to it after a closed check. The only state is the closed flag. Once
 * close() sets it, each guarded method throws SQLException, unless
 * JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE is true, in which case calls still reach the wrapped
 * connection. close() never closes the wrapped connection: it reports to the pooled connection
 * through innerClosed. closePhysicalConnection reports a serious error through innerErrorOccurred
 * instead. isClosed, close and closePhysicalConnection are the only methods that skip the guard.
 */
package jeus.jdbc.driver.blackbox;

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

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;

@Deprecated
public final class BlackboxConnection implements Connection {

	/**
	 * Target of every forwarding call; this class never closes it, so its lifetime belongs to the
	 * pooled connection behind pcon.
	 */
	private Connection con;
	
	/**
	 * Owner told about this handle's logical close and about fatal errors; it must be non-null,
	 * since close() and closePhysicalConnection() use it without a check.
	 */
	private BlackboxPooledConnection pcon;
	
	/**
	 * Starts false, is set only by close() and is never reset, so a closed handle cannot be
	 * reopened.
	 */
	private boolean closed = false;

	/**
	 * Both arguments must be non-null: con is dereferenced by every forwarding method and pcon by
	 * close() and closePhysicalConnection().
	 */
	public BlackboxConnection(Connection con, BlackboxPooledConnection pcon) {
		this.con = con;
		this.pcon = pcon;
	}

	public Statement createStatement() throws SQLException {
		// Guard repeated in each forwarding method: a call is rejected only when the handle is
		// closed and use after close is disabled; with closed true and the property true, the call
		// still goes through to con.
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		// Statements come back unwrapped from the driver, so this handle does not track them and
		// close() leaves them open.
		return con.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getAutoCommit();
	}

	public void commit() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		// Acts directly on the wrapped connection; this class keeps no transaction bookkeeping of
		// its own.
		con.commit();
	}

	public void rollback() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.rollback();
	}

	/**
	 * Synchronized check-then-set, so two concurrent callers cannot both see closed as false;
	 * later calls do nothing, and innerClosed runs at most once per handle.
	 */
	public synchronized void close() throws SQLException {
		if (!closed) {
			closed = true;
			// The wrapped connection stays open here; what happens to it next is up to the pooled
			// connection's innerClosed.
			pcon.innerClosed();
		}
	}

	/**
	 * Reports only this handle's flag, not the wrapped connection's state, so it can return false
	 * while the physical connection is broken.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map getTypeMap() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setTypeMap(map);
	}
	
	public void setHoldability(int holdability) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getHoldability();
	}
	
	public Savepoint setSavepoint() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.prepareStatement(sql, columnNames);
	}
	
	public Clob createClob() throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createClob();
	}

	public Blob createBlob() throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createBlob();
	}

	public NClob createNClob() throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		// The timeout is passed through unchanged, and the wrapped driver interprets it in seconds
		// as Connection.isValid defines.
		return con.isValid(timeout);
	}

	/**
	 * The setClientInfo overloads may only throw SQLClientInfoException under the Connection
	 * interface, so they cannot use the plain SQLException guard; this variant uses a different
	 * message key and passes null for the map of failed properties.
	 */
	protected void checkClosedForClientInfo() throws SQLClientInfoException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE) {
			throw new SQLClientInfoException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._410), null);
		}
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// The check runs before forwarding, so a rejected call leaves the wrapped connection's
		// client info untouched.
		checkClosedForClientInfo();
		con.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		checkClosedForClientInfo();
		con.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		// The getters declare SQLException, so they keep the ordinary guard rather than
		// checkClosedForClientInfo.
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.createStruct(typeName, attributes);
	}

	public void setSchema( String schema ) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setSchema( schema );
	}

	public String getSchema() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getSchema();
	}

	public void abort( Executor executor ) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		// Guarded like the other methods, so once the handle is closed and use after close is
		// disabled, abort throws and never reaches the wrapped connection.
		con.abort( executor );
	}

	public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		con.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		if (closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
		return con.getNetworkTimeout();
	}
	
	/**
	 * Only the wrapped connection is tested, never this wrapper: unwrap(Connection.class) returns
	 * con itself, while unwrap(BlackboxConnection.class) returns null. A returned con is the raw
	 * connection, so calls on it skip the closed guard.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
	  if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
      throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
	  if(iface == null)
      return null;
	  // The test uses con's runtime class, so any interface or superclass the driver's connection
	  // implements matches.
	  if(iface.isAssignableFrom(con.getClass()))
	    return (T)con;
	  return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
    if(closed && !JeusJDBCProperties.ENABLE_USE_AFTER_CLOSE)
      throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._213));
    // Unlike unwrap, a class argument returns false before the assignability test:
    // Connection.class gives true, but con's own concrete class gives false.
    if(iface == null || !iface.isInterface())
      return false;
    if(iface.isAssignableFrom(con.getClass()))
      return true;
    return false;
  }
	/*
	 * This method is called when there is serious connection
	 * error to close physical connection.
	 */
	public void  closePhysicalConnection(){
		// Unguarded, and the closed flag stays as it was, so isClosed() keeps returning false
		// afterwards unless close() is also called.
		pcon.innerErrorOccurred();
	}
}
