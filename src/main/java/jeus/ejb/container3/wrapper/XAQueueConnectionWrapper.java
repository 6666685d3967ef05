/*
 * Adapts a plain or XA JMS queue connection to the XAQueueConnection interface. The constructor
 * fixes the wrapped connection, the local-transaction flag and the vendor string, and the session
 * methods that take transacted or acknowledge arguments, plus the XA ones, branch on that flag.
 * With the flag set they open a transacted session on the plain connection. With it clear they
 * cast the connection to XAQueueConnection and ask it for an XA session. Either result is wrapped
 * in XAQueueSessionWrapper with the same flag and vendor, while lifecycle, client ID, metadata,
 * listener and consumer calls pass straight to the wrapped connection.
 */
package jeus.ejb.container3.wrapper;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XASession;

import jeus.ejb.container.wrapper.XAQueueSessionWrapper;

public class XAQueueConnectionWrapper implements XAQueueConnection {
    /**
     * Receives every delegated call; when isLocalTransaction is false it must also be an
     * XAQueueConnection, because the XA branches cast it.
     */
    private QueueConnection Qcon;
    /**
     * True opens a transacted session on Qcon, false asks Qcon for a genuine XA session.
     */
    private boolean isLocalTransaction;
    /**
     * Passed unchanged to each session wrapper.
     */
    private String vendor;

    public XAQueueConnectionWrapper(QueueConnection Qcon, boolean isLocalTransaction, String vendor) {
        this.Qcon = Qcon;
        this.isLocalTransaction = isLocalTransaction;
        this.vendor = vendor;
    }

    public XAQueueSession createXAQueueSession() throws JMSException {
        // With the local flag set the session is transacted, so under JMS the AUTO_ACKNOWLEDGE
        // argument has no effect; in the else branch a Qcon that is not an XAQueueConnection
        // raises ClassCastException.
        if (isLocalTransaction)
            return new XAQueueSessionWrapper(Qcon.createQueueSession(true, Session.AUTO_ACKNOWLEDGE), true, vendor);
        else
            return new XAQueueSessionWrapper(((XAQueueConnection) Qcon).createXAQueueSession(), false, vendor);
    }
    
    /**
     * Neither argument is consulted: the session's mode follows isLocalTransaction through
     * createXAQueueSession, and the caller receives the inner QueueSession of a fresh wrapper.
     */
    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createXAQueueSession().getQueueSession();
    }

    /**
     * Repeats the branching of createXAQueueSession, returned as the general XASession type.
     */
    public XASession createXASession() throws JMSException {
        if (isLocalTransaction)
            return new XAQueueSessionWrapper(Qcon.createQueueSession(true, Session.AUTO_ACKNOWLEDGE), true, vendor);
        else
            return new XAQueueSessionWrapper(((XAQueueConnection) Qcon).createXAQueueSession(), false, vendor);
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createXAQueueSession().getQueueSession();
    }

    public ConnectionConsumer createConnectionConsumer(Destination queue, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return Qcon.createConnectionConsumer(queue, messageSelector, sessionPool, maxMessages);
    }

    public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return Qcon.createConnectionConsumer(queue, messageSelector, sessionPool, maxMessages);
    }

    /**
     * A queue connection has no durable topic subscriptions, so this always fails with the JMS
     * IllegalStateException instead of delegating.
     */
    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        throw new javax.jms.IllegalStateException("The topic operation is not supported");
    }

    public String getClientID() throws JMSException {
        return Qcon.getClientID();
    }

    public void setClientID(String clientID) throws JMSException {
		Qcon.setClientID(clientID);
	}

    public ConnectionMetaData getMetaData() throws JMSException {
        return Qcon.getMetaData();
    }
    
    public ExceptionListener getExceptionListener() throws JMSException {
        return Qcon.getExceptionListener();
    }

    public void setExceptionListener(ExceptionListener listener) throws JMSException {
        Qcon.setExceptionListener(listener);
    }
    
    public void start() throws JMSException {
        Qcon.start();
    }
    
    public void stop() throws JMSException {
        Qcon.stop();
    }

    public void close() throws JMSException {
        Qcon.close();
    }

	/**
	 * Unlike the boolean-argument overload, this goes straight to Qcon and returns the provider's
	 * own session with no XAQueueSessionWrapper around it.
	 */
	@Override
	public Session createSession(int sessionMode) throws JMSException {
		return Qcon.createSession(sessionMode);
	}

	@Override
	public Session createSession() throws JMSException {
		return Qcon.createSession();
	}

	/**
	 * Shared topic consumers are forwarded as-is, unlike createDurableConnectionConsumer, which
	 * refuses topic requests.
	 */
	@Override
	public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		return Qcon.createSharedConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
	}

	@Override
	public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		return Qcon.createSharedDurableConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
	}
}
