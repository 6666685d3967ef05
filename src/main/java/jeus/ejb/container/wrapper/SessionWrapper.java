package jeus.ejb.container.wrapper;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.jms.XASession;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.ejb.container.wrapper.external.TransactionProvider;

/**
 * An XA session over the session of a JMS provider. With a local transaction the provider's session
 * is a plain transacted one, and its XAResource commits or rolls back that session in one phase;
 * otherwise the provider's own XA session and XAResource are used.
 */
public abstract class SessionWrapper implements XASession, JMSTransaction {

	protected final Session session;
	protected final boolean isLocalTransaction;
	/**
	 * Made on first request and reused, so every enlistment of this session uses the same
	 * resource.
	 */
	private XAResource localXAResource;

	protected SessionWrapper(Session session, boolean isLocalTransaction, String vendor) {
		this.session = session;
		this.isLocalTransaction = isLocalTransaction;
	}

	/**
	 * Returns the session of the JMS provider that this wrapper stands for.
	 */
	public Session getDelegate() {
		return session;
	}

	/**
	 * The session that the JMS calls go to.
	 */
	public Session getSession() throws JMSException {
		// With a local transaction the provider's session is used as is; otherwise the XA session
		// hands out its plain session for JMS calls.
		return isLocalTransaction ? session : ((XASession) session).getSession();
	}

	/**
	 * Synchronized so two threads can't each make a LocalXAResource.
	 */
	public synchronized XAResource getXAResource() {
		if (!isLocalTransaction) {
			// Not cached: the provider's XA session gives its own resource.
			return ((XASession) session).getXAResource();
		}
		if (localXAResource == null) {
			localXAResource = new LocalXAResource();
		}
		return localXAResource;
	}

	public void enlistXAResource() throws JMSException {
		Transaction tx = TransactionProvider.getTransactionProvider().getTransaction();
		// Without a transaction on the thread, the JMS work stays on the session as it is.
		if (tx == null) {
			return;
		}
		try {
			tx.enlistResource(getXAResource());
		} catch (Exception ex) {
			// The cause goes in as the linked exception, since JMSException has no constructor
			// that takes one.
			JMSException jmse = new JMSException("Enlisting the JMS session in the transaction failed.");
			jmse.setLinkedException(ex);
			throw jmse;
		}
	}

	public boolean getTransacted() throws JMSException {
		// Always reports transacted, whichever mode the provider's session has.
		return true;
	}

	public void commit() throws JMSException {
		// Goes to the wrapped session directly, not through getSession.
		session.commit();
	}

	public void rollback() throws JMSException {
		session.rollback();
	}

	public void close() throws JMSException {
		session.close();
	}

	public BytesMessage createBytesMessage() throws JMSException {
		return getSession().createBytesMessage();
	}

	public MapMessage createMapMessage() throws JMSException {
		return getSession().createMapMessage();
	}

	public Message createMessage() throws JMSException {
		return getSession().createMessage();
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		return getSession().createObjectMessage();
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		return getSession().createObjectMessage(object);
	}

	public StreamMessage createStreamMessage() throws JMSException {
		return getSession().createStreamMessage();
	}

	public TextMessage createTextMessage() throws JMSException {
		return getSession().createTextMessage();
	}

	public TextMessage createTextMessage(String text) throws JMSException {
		return getSession().createTextMessage(text);
	}

	public int getAcknowledgeMode() throws JMSException {
		return getSession().getAcknowledgeMode();
	}

	public void recover() throws JMSException {
		getSession().recover();
	}

	public MessageListener getMessageListener() throws JMSException {
		return getSession().getMessageListener();
	}

	public void setMessageListener(MessageListener listener) throws JMSException {
		getSession().setMessageListener(listener);
	}

	public void run() {
		try {
			getSession().run();
		} catch (JMSException ex) {
			// Session.run declares no exception, so a failure is rethrown unchecked with its
			// cause.
			throw new IllegalStateException(ex);
		}
	}

	public MessageProducer createProducer(Destination destination) throws JMSException {
		return getSession().createProducer(destination);
	}

	public MessageConsumer createConsumer(Destination destination) throws JMSException {
		return getSession().createConsumer(destination);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
		return getSession().createConsumer(destination, messageSelector);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal)
			throws JMSException {
		return getSession().createConsumer(destination, messageSelector, noLocal);
	}

	public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName) throws JMSException {
		return getSession().createSharedConsumer(topic, sharedSubscriptionName);
	}

	public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName, String messageSelector)
			throws JMSException {
		return getSession().createSharedConsumer(topic, sharedSubscriptionName, messageSelector);
	}

	public Queue createQueue(String queueName) throws JMSException {
		return getSession().createQueue(queueName);
	}

	public Topic createTopic(String topicName) throws JMSException {
		return getSession().createTopic(topicName);
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		return getSession().createDurableSubscriber(topic, name);
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal)
			throws JMSException {
		return getSession().createDurableSubscriber(topic, name, messageSelector, noLocal);
	}

	public MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException {
		return getSession().createDurableConsumer(topic, name);
	}

	public MessageConsumer createDurableConsumer(Topic topic, String name, String messageSelector, boolean noLocal)
			throws JMSException {
		return getSession().createDurableConsumer(topic, name, messageSelector, noLocal);
	}

	public MessageConsumer createSharedDurableConsumer(Topic topic, String name) throws JMSException {
		return getSession().createSharedDurableConsumer(topic, name);
	}

	public MessageConsumer createSharedDurableConsumer(Topic topic, String name, String messageSelector)
			throws JMSException {
		return getSession().createSharedDurableConsumer(topic, name, messageSelector);
	}

	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		return getSession().createBrowser(queue);
	}

	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		return getSession().createBrowser(queue, messageSelector);
	}

	public TemporaryQueue createTemporaryQueue() throws JMSException {
		return getSession().createTemporaryQueue();
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
		return getSession().createTemporaryTopic();
	}

	public void unsubscribe(String name) throws JMSException {
		getSession().unsubscribe(name);
	}

	/**
	 * Lets a transacted session of a provider without XA take part in a transaction as its only
	 * resource: work is committed or rolled back in one phase.
	 */
	private class LocalXAResource implements XAResource {
		/**
		 * Start and end need no work: the transacted session already bounds the work.
		 */
		public void start(Xid xid, int flags) {
		}

		public void end(Xid xid, int flags) {
		}

		public int prepare(Xid xid) {
			return XA_OK;
		}

		/**
		 * onePhase is ignored: the session commits the same way either way.
		 */
		public void commit(Xid xid, boolean onePhase) throws XAException {
			try {
				session.commit();
			} catch (JMSException ex) {
				// Reported to the transaction manager as a rollback of this resource, with the JMS
				// exception as cause.
				XAException xae = new XAException(XAException.XA_RBROLLBACK);
				xae.initCause(ex);
				throw xae;
			}
		}

		public void rollback(Xid xid) throws XAException {
			try {
				session.rollback();
			} catch (JMSException ex) {
				// A failed rollback is reported as a resource manager error.
				XAException xae = new XAException(XAException.XAER_RMERR);
				xae.initCause(ex);
				throw xae;
			}
		}

		public void forget(Xid xid) {
		}

		public Xid[] recover(int flag) {
			// Nothing is ever kept in a prepared state, so recovery finds no transactions.
			return new Xid[0];
		}

		public boolean isSameRM(XAResource other) {
			// Only the same object counts, so the resources of two wrappers are never joined as
			// one resource manager.
			return other == this;
		}

		public int getTransactionTimeout() {
			// This resource keeps no timeout of its own: 0 here, and false when one is set.
			return 0;
		}

		public boolean setTransactionTimeout(int seconds) {
			return false;
		}
	}
}
