/*
 * Adapts a plain or XA JMS topic connection to XATopicConnection, the connection type built by
 * XATopicConnectionFactoryWrapper. The wrapped connection, local-transaction flag and vendor
 * string are fixed at construction. The session methods that take transacted or acknowledge
 * arguments, and the XA ones, branch on the flag. With the flag set they open a transacted topic
 * session on the plain connection, and with it clear they cast to XATopicConnection for an XA
 * session. The result is wrapped in XATopicSessionWrapper with the same flag and vendor, and all
 * other calls, including durable and shared consumers, forward to the wrapped connection.
 */
package jeus.ejb.container3.wrapper;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.XASession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

import jeus.ejb.container.wrapper.XATopicSessionWrapper;

public class XATopicConnectionWrapper implements XATopicConnection {
    /**
     * Receives every delegated call; it must implement XATopicConnection whenever
     * isLocalTransaction is false, since the XA branches cast it.
     */
    private TopicConnection Tcon;
    /**
     * True selects a transacted session on Tcon, false a genuine XA session from it; the factory
     * wrapper passes its own flag here.
     */
    private boolean isLocalTransaction;
    /**
     * Handed unchanged to each session wrapper.
     */
    private String vendor;

    public XATopicConnectionWrapper(TopicConnection Tcon, boolean isLocalTransaction, String vendor) {
        this.Tcon = Tcon;
        this.isLocalTransaction = isLocalTransaction;
        this.vendor = vendor;
    }

    public XATopicSession createXATopicSession() throws JMSException {
        // The transacted flag means AUTO_ACKNOWLEDGE has no effect under JMS; in the else branch a
        // Tcon that is not an XATopicConnection raises ClassCastException.
        if (isLocalTransaction)
            return new XATopicSessionWrapper(Tcon.createTopicSession(true, Session.AUTO_ACKNOWLEDGE), true, vendor);
        else
            return new XATopicSessionWrapper(((XATopicConnection) Tcon).createXATopicSession(), false, vendor);
    }

    /**
     * Neither argument is consulted: the mode follows isLocalTransaction, and the caller receives
     * the inner TopicSession of a fresh wrapper.
     */
    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createXATopicSession().getTopicSession();
    }

    /**
     * Repeats the branching of createXATopicSession but is typed as XASession.
     */
    public XASession createXASession() throws JMSException {
        if (isLocalTransaction)
            return new XATopicSessionWrapper(Tcon.createTopicSession(true, Session.AUTO_ACKNOWLEDGE), true, vendor);
        else
            return new XATopicSessionWrapper(((XATopicConnection) Tcon).createXATopicSession(), false, vendor);
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createXATopicSession().getTopicSession();
    }

    public ConnectionConsumer createConnectionConsumer(Destination topic, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return Tcon.createConnectionConsumer(topic, messageSelector, sessionPool, maxMessages);
    }

    public ConnectionConsumer createConnectionConsumer(Topic topic, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return Tcon.createConnectionConsumer(topic, messageSelector, sessionPool, maxMessages);
    }

    /**
     * Unlike the queue wrapper, a topic connection accepts durable consumers, so the request goes
     * straight to Tcon.
     */
    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return Tcon.createDurableConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
    }

    public String getClientID() throws JMSException {
        return Tcon.getClientID();
    }

    public void setClientID(String clientID) throws JMSException {
		Tcon.setClientID(clientID);
	}

    public ConnectionMetaData getMetaData() throws JMSException {
        return Tcon.getMetaData();
    }

    public ExceptionListener getExceptionListener() throws JMSException {
        return Tcon.getExceptionListener();
    }
    
    public void setExceptionListener(ExceptionListener listener) throws JMSException { 
        Tcon.setExceptionListener(listener);
    }    
    
    public void start() throws JMSException {
        Tcon.start();
    }
    
    public void stop() throws JMSException {
        Tcon.stop();
    }

    /**
     * Closes the underlying connection; the wrapper holds nothing of its own to release.
     */
    public void close() throws JMSException {
        Tcon.close();
    }

	/**
	 * These overloads skip the branching and return the provider's own session, so no
	 * XATopicSessionWrapper is involved.
	 */
	@Override
	public Session createSession(int sessionMode) throws JMSException {
		return Tcon.createSession(sessionMode);
	}

	@Override
	public Session createSession() throws JMSException {
		return Tcon.createSession();
	}

	@Override
	public ConnectionConsumer createSharedConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		return Tcon.createSharedConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
	}

	@Override
	public ConnectionConsumer createSharedDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		return Tcon.createSharedDurableConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
	}
	
}
