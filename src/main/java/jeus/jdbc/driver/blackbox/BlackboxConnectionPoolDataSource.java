/*
 * Opens physical connections through DriverManager, using settings inherited from
 * BlackboxDataSource, runs each through the inherited prepare step, and wraps it in a new
 * BlackboxPooledConnection. getReference stores those settings in a JNDI Reference that names
 * BlackboxDataSourceFactory as its factory.
 */
package jeus.jdbc.driver.blackbox;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

@Deprecated
public final class BlackboxConnectionPoolDataSource extends BlackboxDataSource implements ConnectionPoolDataSource, Referenceable {
	
	public BlackboxConnectionPoolDataSource() {
	}
	
	public BlackboxConnectionPoolDataSource(Reference ref) throws SQLException {
		super(ref);
	}
	
	/**
	 * Nothing is reused here: each call opens a fresh physical connection and builds a new pooled
	 * wrapper around it.
	 */
	public PooledConnection getPooledConnection() throws SQLException {
		Connection conn;
		// When no property set was given, the configured user name and password are used;
		// otherwise the property set supplies them.
		if(property == null) {
			conn = DriverManager.getConnection(url, userName, password);
		} else {
			conn = DriverManager.getConnection(url, withCredentials());
		}
		
		// prepare runs on the raw connection before wrapping, so the pooled connection receives it
		// already prepared.
		prepare(conn);
		
		return new BlackboxPooledConnection(conn);
	}

	
	/**
	 * The password parameter shadows the inherited field, and userName is not read, so the
	 * configured credentials are ignored on both branches.
	 */
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		Connection conn;
		if(property == null) {
			conn = DriverManager.getConnection(url, user, password);
		} else {
			// The given credentials go into a copy of the driver properties, for this call only.
			Properties props = (Properties) property.clone();
			props.put("user", user);
			props.put("password", password);
			conn = DriverManager.getConnection(url, props);
		}
		
		prepare(conn);
		return new BlackboxPooledConnection(conn);
	}

	public Reference getReference() {
		Reference ref = new Reference("jeus.jdbc.driver.blackbox.BlackboxConnectionPoolDataSource",
									  "jeus.jdbc.driver.blackbox.BlackboxDataSourceFactory", null);
		// Indexes 0 to 9 fix the order of the address entries; the boolean and int settings are
		// stored as their toString forms, since StringRefAddr holds only strings.
		ref.add(0, new StringRefAddr("Type", "ConnectionPool"));
		ref.add(1, new StringRefAddr("URL", url));
		ref.add(2, new StringRefAddr("DriverClassName", driverClassName));
		ref.add(3, new StringRefAddr("Password", password));
		ref.add(4, new StringRefAddr("UserName", userName));
		ref.add(5, new StringRefAddr("Properties", properties));
		ref.add(6, new StringRefAddr("implicitCahingEnabled", new Boolean(implicitCahingEnabled).toString()));
		ref.add(7, new StringRefAddr("maxStatements", Integer.toString(maxStatements)));
		ref.add(8, new StringRefAddr("Sql", sql));
		ref.add(9, new StringRefAddr("Isolation", txIsolation));
		return ref;
		
	}
	
}
