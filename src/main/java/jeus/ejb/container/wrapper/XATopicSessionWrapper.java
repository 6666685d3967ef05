package jeus.ejb.container.wrapper;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XATopicSession;

/**
 * XA topic session over a provider's XA topic session, or over a transacted topic session when the
 * provider has no XA.
 */
public class XATopicSessionWrapper extends SessionWrapper implements XATopicSession, TopicSession {

	public XATopicSessionWrapper(Session session, boolean isLocalTransaction, String vendor) {
		super(session, isLocalTransaction, vendor);
	}

	/**
	 * In local-transaction mode the wrapped session is itself the transacted topic session;
	 * otherwise the provider's XA session hands out its topic session. A cast fails if the wrapped
	 * session does not match the mode.
	 */
	public TopicSession getTopicSession() throws JMSException {
		return isLocalTransaction ? (TopicSession) session : ((XATopicSession) session).getTopicSession();
	}

	/**
	 * Subscribers and publishers come from getTopicSession, so both modes share one creation path.
	 */
	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
		return getTopicSession().createSubscriber(topic);
	}

	public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
		return getTopicSession().createSubscriber(topic, messageSelector, noLocal);
	}

	public TopicPublisher createPublisher(Topic topic) throws JMSException {
		return getTopicSession().createPublisher(topic);
	}
}
