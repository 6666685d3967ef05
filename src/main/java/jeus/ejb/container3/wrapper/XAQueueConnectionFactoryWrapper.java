package jeus.ejb.container3.wrapper;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAJMSContext;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.naming.Reference;

/**
 * Factory that hands out XAQueueConnectionWrapper instances; isLocalTransaction and vendor come
 * from ConnectionFactoryWrapper and are passed on to every connection created.
 */
public class XAQueueConnectionFactoryWrapper extends ConnectionFactoryWrapper implements XAQueueConnectionFactory {
    /**
     * The provider's factory. In XA mode it must also implement XAQueueConnectionFactory.
     */
    private QueueConnectionFactory QConfactory;

    /**
     * Used when the provider's factory is already at hand and there is no Reference to resolve.
     */
    public XAQueueConnectionFactoryWrapper(QueueConnectionFactory QConfactory, String xaConfactoryname, boolean isLocalTransaction, int destType, String vendor) {
        // No Reference exists on this path, so the superclass gets null and the factory is
        // supplied directly.
        super(null, xaConfactoryname, isLocalTransaction, destType, vendor);
        this.QConfactory = QConfactory;
    }

    /**
     * Throws JMSException when the Reference names no factory or the lookup fails, so no wrapper
     * is built without a delegate.
     */
    public XAQueueConnectionFactoryWrapper(Reference ref, String exportName, boolean isLocalTransaction, int destType, String vendor) throws JMSException {
        super(ref, exportName, isLocalTransaction, destType, vendor);
        // The Reference is resolved to the real factory, and the result must be a
        // QueueConnectionFactory or the cast fails.
        this.QConfactory = (QueueConnectionFactory) getFactoryFromReference(ref);
    }
    
    public XAQueueConnection createXAQueueConnection() throws JMSException {
        // In local mode a plain queue connection is wrapped; otherwise QConfactory must implement
        // XAQueueConnectionFactory or the cast throws ClassCastException.
        if (isLocalTransaction)
            return new XAQueueConnectionWrapper(QConfactory.createQueueConnection(), true, vendor);
        else
            return new XAQueueConnectionWrapper(((XAQueueConnectionFactory) QConfactory).createXAQueueConnection(), false, vendor);
    }

    /**
     * Same choice as createXAQueueConnection, so both the generic XA path and the queue XA path
     * yield a queue wrapper.
     */
    public XAConnection createXAConnection() throws JMSException {
        if (isLocalTransaction)
            return new XAQueueConnectionWrapper(QConfactory.createQueueConnection(), true, vendor);
        else
            return new XAQueueConnectionWrapper(((XAQueueConnectionFactory) QConfactory).createXAQueueConnection(), false, vendor);
    }

    /**
     * The credentials go to the provider unchanged. The local or XA choice is the same as in the
     * no-argument form.
     */
    public XAQueueConnection createXAQueueConnection(String username, String password) throws JMSException {
        if (isLocalTransaction)
            return new XAQueueConnectionWrapper(QConfactory.createQueueConnection(username, password), true, vendor);
        else
            return new XAQueueConnectionWrapper(((XAQueueConnectionFactory) QConfactory).createXAQueueConnection(username, password), false, vendor);
    }

    /**
     * Same as createXAQueueConnection(username, password), typed as the generic XAConnection.
     */
    public XAConnection createXAConnection(String username, String password) throws JMSException {
        if (isLocalTransaction)
            return new XAQueueConnectionWrapper(QConfactory.createQueueConnection(username, password), true, vendor);
        else
            return new XAQueueConnectionWrapper(((XAQueueConnectionFactory) QConfactory).createXAQueueConnection(username, password), false, vendor);
    }

    /**
     * Non-XA requests still go through the XA path, so callers always receive the wrapper.
     */
    public QueueConnection createQueueConnection() throws JMSException {
        return createXAQueueConnection();
    }

    /**
     * A generic connection request also yields a queue wrapper. The local or XA mode follows the
     * factory's setting.
     */
    public Connection createConnection() throws JMSException {
        return createXAQueueConnection();
    }

    /**
     * The credentials pass through to the XA path, which picks local or XA mode.
     */
    public QueueConnection createQueueConnection(String username, String password) throws JMSException {
        return createXAQueueConnection(username, password);
    }

    public Connection createConnection(String username, String password) throws JMSException {
        return createXAQueueConnection(username, password);
    }
    
    /**
     * Gives access to the underlying factory being wrapped.
     */
    public Object getDelegate() {
        return QConfactory;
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
