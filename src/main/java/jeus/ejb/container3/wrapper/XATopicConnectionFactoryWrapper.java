/*
 * Exposes a plain or XA topic connection factory as an XATopicConnectionFactory whose connections
 * are XATopicConnectionWrapper objects. The factory is supplied directly to the first constructor,
 * or in the second is resolved from the JNDI Reference through the inherited
 * getFactoryFromReference. The isLocalTransaction flag and vendor string held by the
 * ConnectionFactoryWrapper base then pick the connection path. Local mode opens a plain topic
 * connection, and non-local mode casts the factory to XATopicConnectionFactory for an XA
 * connection. The non-XA create methods route through the XA ones, so callers receive wrappers
 * either way.
 */
package jeus.ejb.container3.wrapper;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAJMSContext;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Reference;

public class XATopicConnectionFactoryWrapper extends ConnectionFactoryWrapper implements XATopicConnectionFactory {
    /**
     * Wrapped factory; it must be an XATopicConnectionFactory whenever isLocalTransaction is
     * false, because the XA branches cast it.
     */
    private TopicConnectionFactory TConfactory;

    public XATopicConnectionFactoryWrapper(TopicConnectionFactory TConfactory, String xaConfaktoryname, boolean isLocalTransaction, int destType, String vendor) {
        // No Reference is available on this path, so null is passed to the base class.
        super(null, xaConfaktoryname, isLocalTransaction, destType, vendor);
        this.TConfactory = TConfactory;
    }

    public XATopicConnectionFactoryWrapper(Reference ref, String exportName, boolean isLocalTransaction, int destType, String vendor) throws JMSException {
        super(ref, exportName, isLocalTransaction, destType, vendor);
        // Throws ClassCastException if the object recovered from the reference is not a
        // TopicConnectionFactory.
        this.TConfactory = (TopicConnectionFactory) getFactoryFromReference(ref);
    }
    
    public XATopicConnection createXATopicConnection() throws JMSException {
        // Both branches hand the same flag to the connection wrapper, so the sessions it opens
        // follow the same local-or-XA choice.
        if (isLocalTransaction)
            return new XATopicConnectionWrapper(TConfactory.createTopicConnection(), true, vendor);
        else
            return new XATopicConnectionWrapper(((XATopicConnectionFactory) TConfactory).createXATopicConnection(), false, vendor);
    }

    public XAConnection createXAConnection() throws JMSException {
        if (isLocalTransaction)
            return new XATopicConnectionWrapper(TConfactory.createTopicConnection(), true, vendor);
        else
            return new XATopicConnectionWrapper(((XATopicConnectionFactory) TConfactory).createXATopicConnection(), false, vendor);
    }

    /**
     * The credentials go unchanged to whichever underlying create method the flag selects.
     */
    public XATopicConnection createXATopicConnection(String username, String password) throws JMSException {
        if (isLocalTransaction)
            return new XATopicConnectionWrapper(TConfactory.createTopicConnection(username, password), true, vendor);
        else
            return new XATopicConnectionWrapper(((XATopicConnectionFactory) TConfactory).createXATopicConnection(username, password), false, vendor);
    }

    public XAConnection createXAConnection(String username, String password) throws JMSException {
        if (isLocalTransaction)
            return new XATopicConnectionWrapper(TConfactory.createTopicConnection(username, password), true, vendor);
        else
            return new XATopicConnectionWrapper(((XATopicConnectionFactory) TConfactory).createXATopicConnection(username, password), false, vendor);
    }

    /**
     * Even a plain topic connection request returns an XATopicConnectionWrapper, built by the XA
     * path.
     */
    public TopicConnection createTopicConnection() throws JMSException {
        return createXATopicConnection();
    }

    public Connection createConnection() throws JMSException {
        return createXATopicConnection();
    }

    public TopicConnection createTopicConnection(String username, String password) throws JMSException {
        return createXATopicConnection(username, password);
    }

    public Connection createConnection(String username, String password) throws JMSException {
        return createXATopicConnection(username, password);
    }
    
    /**
     * Gives callers the unwrapped factory, bypassing the wrapper's local-or-XA branching.
     */
    public Object getDelegate() {
        return TConfactory;
    }

	@Override
	public JMSContext createContext() {
		return null;
	}

	@Override
	public JMSContext createContext(String userName, String password) {
		return null;
	}

	@Override
	public JMSContext createContext(String userName, String password, int sessionMode) {
		return null;
	}

	@Override
	public JMSContext createContext(int sessionMode) {
		return null;
	}

	@Override
	public XAJMSContext createXAContext() {
		return null;
	}

	@Override
	public XAJMSContext createXAContext(String userName, String password) {
		return null;
	}
}
