package jeus.connector.pool;

import javax.resource.ResourceException;

/**
 * Thrown when a connector connection pool has no free connection within the wait timeout.
 */
public class ConnectionWaitTimeoutException extends ResourceException
{
	/**
	 * A ResourceException, so connector callers get it through the standard connector API.
	 */
	public ConnectionWaitTimeoutException(String message)
	{
		super(message);
	}
}
