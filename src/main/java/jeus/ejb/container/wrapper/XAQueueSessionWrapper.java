package jeus.ejb.container.wrapper;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.XAQueueSession;

/**
 * XA queue session over a provider's XA queue session, or over a transacted queue session when the
 * provider has no XA.
 */
public class XAQueueSessionWrapper extends SessionWrapper implements XAQueueSession, QueueSession {

	public XAQueueSessionWrapper(Session session, boolean isLocalTransaction, String vendor) {
		super(session, isLocalTransaction, vendor);
	}

	/**
	 * In local-transaction mode the wrapped session is itself the transacted queue session;
	 * otherwise the provider's XA session hands out its queue session. A cast fails if the wrapped
	 * session does not match the mode.
	 */
	public QueueSession getQueueSession() throws JMSException {
		return isLocalTransaction ? (QueueSession) session : ((XAQueueSession) session).getQueueSession();
	}

	/**
	 * Receivers and senders come from getQueueSession, so both modes share one creation path.
	 */
	public QueueReceiver createReceiver(Queue queue) throws JMSException {
		return getQueueSession().createReceiver(queue);
	}

	public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
		return getQueueSession().createReceiver(queue, messageSelector);
	}

	public QueueSender createSender(Queue queue) throws JMSException {
		return getQueueSession().createSender(queue);
	}
}
