/*
 * Validates a pooled connection by running a configured check query on it, and fails with an
 * exception when the query cannot be prepared or executed.
 */
package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * The {@code DefaultConnectionChecker} is the default implementation of {@link JEUSConnectionChecker}.
 *
 */
public final class DefaultConnectionChecker implements JEUSConnectionChecker {
	private String queryString;
	private int checkQueryTimeout;

	/**
	 * Any throwable from preparing or executing is wrapped into a JeusSQLException naming the
	 * connection; close failures in finally are swallowed so they never mask that outcome.
	 */
	public void checkConnection(Connection vcon) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = vcon.prepareStatement(queryString);

			if (checkQueryTimeout > 0) {
				ps.setQueryTimeout(checkQueryTimeout);
			}

			boolean isResultSet = ps.execute();
			if (isResultSet) {
				rs = ps.getResultSet();
			}
		} catch (Throwable th) {
			throw new JeusSQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._313, vcon), th);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Throwable t) {
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	public void setQueryString(String query) {
		queryString = query;
	}

	public void setQueryTimeout(int timeout) {
		// Zero or negative values are ignored and keep the previous timeout; while it stays 0, no
		// query timeout is set on the statement.
		if (timeout > 0) {
			this.checkQueryTimeout = timeout;
		}
	}
}
