package jeus.jdbc.connectionpool;

import java.sql.SQLException;

/**
 * Thrown when no component data source of a cluster data source can give a connection.
 */
public class DataSourceFailedException extends SQLException {
	/**
	 * Only the message is kept; no cause or SQL state is set.
	 */
	public DataSourceFailedException(String message) {
		super(message);
	}
}
