package jeus.jndi.jns.local;

import javax.naming.NamingException;

import jeus.jndi.jns.common.Message;
import jeus.net.ConnectorException;

/**
 * JNDI 클라이언트가 서버에 접속할 때 사용되는 connection 이다.
 *
 */
public interface  JNDIClientConnection{
	
	/**
	 * Opens a connection for the target
	 * @throws ConnectorException
	 */
	public void openConnection() throws ConnectorException;
	
	/**
	 * Sends a message.
	 *
	 * @param	req	a message
	 * @return	jeus.jndi.jns.common.Message object including the result according to a request.
	 * @exception	NamingException
	 */
	public Message sendMessage(Message req) throws NamingException;
	
	/**
	 * Closes the connection for the target.
	 *
	 */
	public void closeConnection();
	
	/**
	 * Returns the state of the connection.
	 * @return true if the connection is closed, otherwise false
	 */
	public boolean isConnectionClosed();
}
