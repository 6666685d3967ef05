package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Checks that a pooled connection still works, by running the pool's check query. A pool may
 * name its own class; it needs a public no-argument constructor.
 */
public interface JEUSConnectionChecker {
	/**
	 * A connection that fails the check is reported by throwing SQLException.
	 */
	void checkConnection(Connection connection) throws SQLException;

	/**
	 * The check query that checkConnection runs.
	 */
	void setQueryString(String query);

	/**
	 * @param timeout query timeout in seconds; 0 or less leaves the driver's default
	 */
	void setQueryTimeout(int timeout);
}
