package jeus.connector.pool;

import jeus.util.JeusException;

/**
 * Failure of a connection pool operation: creation, configuration, control or monitoring.
 */
public class ConnectionPoolException extends JeusException
{
	public ConnectionPoolException()
	{
		super();
	}

	public ConnectionPoolException(String message)
	{
		super(message);
	}

	public ConnectionPoolException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ConnectionPoolException(Throwable cause)
	{
		super(cause);
	}

	public ConnectionPoolException(int messageId)
	{
		super(messageId);
	}

	public ConnectionPoolException(int messageId, Throwable cause)
	{
		super(messageId, cause);
	}

	public ConnectionPoolException(int messageId, Object arg)
	{
		super(messageId, arg);
	}

	public ConnectionPoolException(int messageId, Object[] args)
	{
		super(messageId, args);
	}
}
