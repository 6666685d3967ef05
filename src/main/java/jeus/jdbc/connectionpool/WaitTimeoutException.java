package jeus.jdbc.connectionpool;

import java.sql.SQLException;

/**
 * Thrown when a JDBC connection pool has no free connection within the wait timeout.
 */
public class WaitTimeoutException extends SQLException {
	/**
	 * Carries only the message, with no cause, SQL state or vendor code.
	 */
	public WaitTimeoutException(String message) {
		super(message);
	}
}
