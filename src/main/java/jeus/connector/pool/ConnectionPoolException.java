package jeus.connector.pool;

import jeus.util.JeusException;

/**
 * Failure of a connection pool operation: creation, configuration, control or monitoring.
 */
public class ConnectionPoolException extends JeusException
{
	public ConnectionPoolException(String message)
	{
		super(message);
	}

	public ConnectionPoolException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The int forms pass a message id to JeusException in place of a message text.
	 */
	public ConnectionPoolException(int messageId)
	{
		super(messageId);
	}

	public ConnectionPoolException(int messageId, Throwable cause)
	{
		super(messageId, cause);
	}
}
