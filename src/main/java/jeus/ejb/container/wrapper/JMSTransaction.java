package jeus.ejb.container.wrapper;

import javax.jms.JMSException;

/**
 * A JMS session that can take part in the transaction of the calling thread.
 */
public interface JMSTransaction {

	/**
	 * Enlists the session's XAResource in the current transaction; does nothing without one.
	 */
	public void enlistXAResource() throws JMSException;
}
