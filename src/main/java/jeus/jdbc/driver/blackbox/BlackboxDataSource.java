package jeus.jdbc.driver.blackbox;

import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * A data source over any JDBC driver: connections come from DriverManager with the configured
 * URL, and each new connection may get statement caching, an initial SQL and an isolation level.
 * The properties are set through the bean setters by the data source configuration.
 */
@Deprecated
public class BlackboxDataSource implements DataSource, Referenceable, Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = -6404262733286727036L;

	protected String url;
	protected String driverClassName;
	protected String userName;
	protected String password;
	/** driver properties as "name=value;name=value" */
	protected String properties;
	protected Properties property;
	protected boolean implicitCahingEnabled;
	protected int maxStatements;
	/** SQL run on every new connection, or null */
	protected String sql;
	/** isolation level name, empty for the driver default */
	protected String txIsolation = "";
	/**
	 * Not serialized, so a deserialized instance has no log writer until one is set.
	 */
	private transient PrintWriter logWriter;
	private int loginTimeout;

	public BlackboxDataSource() {
	}

	/**
	 * Reads the addresses that getReference writes, and an absent one leaves its field unset. User
	 * name and password are set before the properties so that setProperties can add them to the
	 * driver properties. Throws SQLException when the driver class cannot be loaded.
	 */
	public BlackboxDataSource(Reference ref) throws SQLException {
		setURL(content(ref, "URL"));
		setDriverClassName(content(ref, "DriverClassName"));
		setPassword(content(ref, "Password"));
		setUserName(content(ref, "UserName"));
		setProperties(content(ref, "Properties"));
		// An absent or non-boolean value gives false.
		setImplicitCahingEnabled(Boolean.parseBoolean(content(ref, "implicitCahingEnabled")));
		String max = content(ref, "maxStatements");
		// An absent count keeps 0, and a non-numeric one throws NumberFormatException.
		if (max != null)
			setMaxStatements(Integer.parseInt(max));
		setSql(content(ref, "Sql"));
		setTxIsolation(content(ref, "Isolation"));
	}

	private static String content(Reference ref, String type) {
		RefAddr addr = ref.get(type);
		// The content is expected to be a String, as getReference writes it.
		return addr == null ? null : (String) addr.getContent();
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Both spellings set the same field, so either bean property name works.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	/**
	 * Loads the driver class so that it registers with DriverManager.
	 */
	public void setDriverClassName(String driverClassName) throws SQLException {
		// The name is stored even when loading it then fails. A null or empty name loads nothing.
		this.driverClassName = driverClassName;
		if (driverClassName == null || driverClassName.length() == 0)
			return;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Initializing the class runs its static registration with DriverManager. The context
			// class loader is preferred, then this class's own loader.
			Class.forName(driverClassName, true, loader != null ? loader : getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new SQLException("cannot load the JDBC driver " + driverClassName, e);
		}
	}

	public void setUser(String user) {
		this.userName = user;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Parses "name=value" pairs split on ';' and trims both sides. A pair with no '=' or starting
	 * with '=' is skipped, and a repeated name keeps its last value. For "a=1; b = 2;c" the result
	 * is a=1 and b=2.
	 */
	public void setProperties(String properties) {
		this.properties = properties;
		if (properties == null || properties.trim().length() == 0) {
			property = null;
			return;
		}
		property = new Properties();
		StringTokenizer st = new StringTokenizer(properties, ";");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			if (eq > 0)
				property.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		// A user or password named in the properties wins over the configured one. Credentials set
		// after this call are added by withCredentials.
		if (userName != null && !property.containsKey("user"))
			property.put("user", userName);
		if (password != null && !property.containsKey("password"))
			property.put("password", password);
	}

	public void setImplicitCahingEnabled(boolean enabled) {
		this.implicitCahingEnabled = enabled;
	}

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public void setSql(String sql) {
		// An empty statement counts as none.
		this.sql = sql == null || sql.length() == 0 ? null : sql;
	}

	public void setTxIsolation(String txIsolation) {
		// Null becomes "", which prepare reads as the driver default.
		this.txIsolation = txIsolation == null ? "" : txIsolation;
	}

	public Connection getConnection() throws SQLException {
		// Without driver properties the credentials go to DriverManager directly; with them, they
		// go inside the Properties.
		Connection conn = property == null ? DriverManager.getConnection(url, userName, password)
				: DriverManager.getConnection(url, withCredentials());
		prepare(conn);
		return conn;
	}

	/**
	 * The driver properties, given the configured user name and password where they name none,
	 * whichever setter ran first.
	 */
	protected Properties withCredentials() {
		// Changes the shared Properties in place, so the credentials stay in it after the first
		// call.
		if (userName != null && !property.containsKey("user"))
			property.put("user", userName);
		if (password != null && !property.containsKey("password"))
			property.put("password", password);
		return property;
	}

	/**
	 * The driver properties and the configured credentials are not used here, but the connection
	 * is still prepared.
	 */
	public Connection getConnection(String user, String password) throws SQLException {
		Connection conn = DriverManager.getConnection(url, user, password);
		prepare(conn);
		return conn;
	}

	/**
	 * Caching, then the configured sql, then isolation, on a new connection; the connection is
	 * closed when a step fails.
	 */
	protected void prepare(Connection conn) throws SQLException {
		try {
			if (implicitCahingEnabled)
				setOracleCaching(conn);
			if (sql != null)
				executeQuery(conn);
			if (!txIsolation.equals(""))
				conn.setTransactionIsolation(convertInt(txIsolation));
		} catch (SQLException | RuntimeException e) {
			try {
				// The connection is closed before rethrowing. A failure to close is dropped so
				// that the original exception reaches the caller.
				conn.close();
			} catch (SQLException ignore) {
			}
			throw e;
		}
	}

	/**
	 * Turns on the driver's implicit statement cache, for drivers that offer one
	 * (setImplicitCachingEnabled and setStatementCacheSize).
	 */
	protected void setOracleCaching(Connection conn) throws SQLException {
		try {
			// Looked up by name on the driver's class, so no vendor class is needed at compile
			// time; getMethod finds public methods only.
			Method enable = conn.getClass().getMethod("setImplicitCachingEnabled", boolean.class);
			enable.invoke(conn, Boolean.TRUE);
			// A count of 0 or less leaves the driver's cache size.
			if (maxStatements > 0) {
				// If this method is missing, the cache stays enabled with the driver's size,
				// because NoSuchMethodException is ignored below.
				Method size = conn.getClass().getMethod("setStatementCacheSize", int.class);
				size.invoke(conn, Integer.valueOf(maxStatements));
			}
		} catch (NoSuchMethodException e) {
			// the driver has no implicit statement cache
		} catch (Exception e) {
			// Reflection failures, including an exception thrown by the driver method, become
			// SQLException.
			throw new SQLException("cannot enable the statement cache", e);
		}
	}

	/**
	 * Runs the configured SQL on a new connection.
	 */
	protected void executeQuery(Connection conn) throws SQLException {
		// The statement is closed even when execute throws, and any result is discarded.
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	/**
	 * The Connection constant of an isolation level name, e.g. TRANSACTION_READ_COMMITTED.
	 */
	protected int convertInt(String isolation) throws SQLException {
		// Compared case-insensitively by suffix, so "read_committed" and
		// "TRANSACTION_READ_COMMITTED" both give TRANSACTION_READ_COMMITTED.
		String name = isolation.trim().toUpperCase();
		if (name.endsWith("READ_UNCOMMITTED"))
			return Connection.TRANSACTION_READ_UNCOMMITTED;
		if (name.endsWith("READ_COMMITTED"))
			return Connection.TRANSACTION_READ_COMMITTED;
		if (name.endsWith("REPEATABLE_READ"))
			return Connection.TRANSACTION_REPEATABLE_READ;
		if (name.endsWith("SERIALIZABLE"))
			return Connection.TRANSACTION_SERIALIZABLE;
		if (name.endsWith("NONE"))
			return Connection.TRANSACTION_NONE;
		// Otherwise the name may be the constant's number, e.g. "8" for TRANSACTION_SERIALIZABLE;
		// the number is not checked against the known levels.
		try {
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
			throw new SQLException("unknown isolation level " + isolation);
		}
	}

	public Reference getReference() {
		// The address names must match those read by the Reference constructor. A Type other than
		// "ConnectionPool" makes BlackboxDataSourceFactory build this class by its class name.
		Reference ref = new Reference(getClass().getName(), "jeus.jdbc.driver.blackbox.BlackboxDataSourceFactory", null);
		ref.add(new StringRefAddr("Type", "DataSource"));
		ref.add(new StringRefAddr("URL", url));
		ref.add(new StringRefAddr("DriverClassName", driverClassName));
		ref.add(new StringRefAddr("Password", password));
		ref.add(new StringRefAddr("UserName", userName));
		ref.add(new StringRefAddr("Properties", properties));
		ref.add(new StringRefAddr("implicitCahingEnabled", Boolean.toString(implicitCahingEnabled)));
		// Always written, so a rebuilt instance gets the same count, 0 included.
		ref.add(new StringRefAddr("maxStatements", Integer.toString(maxStatements)));
		ref.add(new StringRefAddr("Sql", sql));
		ref.add(new StringRefAddr("Isolation", txIsolation));
		return ref;
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) {
		this.logWriter = out;
	}

	public void setLoginTimeout(int seconds) {
		this.loginTimeout = seconds;
		// DriverManager's timeout is global, so this changes it for every DriverManager connection
		// in the JVM.
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself is unwrapped; no driver object is ever returned.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper for " + iface);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
