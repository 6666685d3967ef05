/*
 * Pool error raised when a connection pool was not created; it carries only a message.
 */
package jeus.connector.pool;

public class ConnectionPoolNotCreatedException extends ConnectionPoolException
{
	public ConnectionPoolNotCreatedException(String message)
	{
		super(message);
	}
}
