/*
 * Opens an XA connection for a reference to a JEUS JDBC data source, the JEUS MQ client or a
 * foreign JMS provider, and exposes its XAResource through the field from the parent class. open()
 * picks the branch by the reference's factory class name, and any other name is rejected with a
 * TMException. The connection is kept in xaConnection so that close() can release it. When the
 * connection exists but its XAResource cannot be obtained, close(null) releases it before the
 * error is rethrown.
 */
package jeus.transaction.logging;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.transaction.xa.XAResource;

import jeus.ejb.container3.wrapper.ForeignJMSConnectionFactoryOF;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.transaction.TMException;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.reflect.ReflectionUtil;

public final class JEUSXAResourceFactory extends AbstractXAResourceFactory {
	private static final long serialVersionUID = 4569278415872772529L;

	/**
	 * Named by string and loaded reflectively in open(), rather than imported like the foreign JMS
	 * factory.
	 */
	private static final String JEUSMQConnectionFactoryOFClassName = "jeus.jms.client.facility.factory.ConnectionFactoryOF";
	private static final String JDBCCommonObjectFactoryClassName = "jeus.jdbc.common.JDBCCommonObjectFactory";
	private static final String JDBCApplicationObjectFactoryClassName = "jeus.jdbc.common.JDBCApplicationObjectFactory";

	/**
	 * Holds a javax.sql.XAConnection or a javax.jms.XAConnection; close() picks the close call by
	 * checking which type it is.
	 */
	private transient Object xaConnection;

	public JEUSXAResourceFactory(Reference ref) {
		super(ref);
	}

	@Override
	protected void open() throws Exception {
		String factoryClassName = ref.getFactoryClassName();
		if (factoryClassName.equals(JDBCCommonObjectFactoryClassName)
				|| factoryClassName.equals(JDBCApplicationObjectFactoryClassName)) {
			// The pool manager gives a control session for this reference, which the next line
			// casts to javax.sql.XAConnection.
			xaConnection = ConnectionPoolManager.getControlSession(ref);
			try {
				xaResource = ((javax.sql.XAConnection) xaConnection).getXAResource();
			} catch (SQLException e) {
				// Passing null only affects close()'s log text; the connection and the xaResource
				// field are cleared either way.
				close(null);
				throw e;
			}
			logger.log(JeusMessage_TM3._5497_LEVEL, JeusMessage_TM3._5497,
					new Object[] { xaConnection.toString(), xaResource });

		} else if (factoryClassName.equals(JEUSMQConnectionFactoryOFClassName)) {
			// A fresh factory is made with its no-arg constructor, and getObjectInstance is called
			// with only the reference, leaving name, context and environment null.
			Object instance = Class.forName(JEUSMQConnectionFactoryOFClassName).newInstance();
			XAConnectionFactory factory = (XAConnectionFactory) ReflectionUtil.invokeMethod(instance,
					"getObjectInstance", new Class[] { Object.class, Name.class, Context.class, Hashtable.class },
					new Object[] { ref, null, null, null });

			XAConnection jmsXaConnection = factory.createXAConnection();
			xaConnection = jmsXaConnection;
			try {
				// One XA session is created per open and is not stored; closing the connection in
				// close() closes it too, as JMS requires.
				xaResource = jmsXaConnection.createXASession().getXAResource();
			} catch (JMSException e) {
				close(null);
				throw e;
			}
		} else if (factoryClassName.equals(ForeignJMSConnectionFactoryOF.class.getName())) {
			ForeignJMSConnectionFactoryOF cfof = new ForeignJMSConnectionFactoryOF();
			XAConnectionFactory factory = (XAConnectionFactory) cfof.getObjectInstance(ref, null, null, null);
			XAConnection jmsXaConnection = factory.createXAConnection();
			xaConnection = jmsXaConnection;
			try {
				xaResource = jmsXaConnection.createXASession().getXAResource();
			} catch (JMSException e) {
				close(null);
				throw e;
			}
		} else {
			throw new TMException("Unknown resource reference : " + factoryClassName);
		}
	}

	@Override
	public synchronized void close(XAResource xaResource) {
		// Calling close twice is harmless, because the finally block nulls xaConnection after the
		// first call.
		if (xaConnection != null) {
			try {
				// JDBC connections log the connection and resource before closing; JMS connections
				// close silently, and any other type is logged but not closed.
				if (xaConnection instanceof javax.sql.XAConnection) {
					logger.logp(JeusMessage_TM3._5491_LEVEL, "TMServer", "resyncXAResources", JeusMessage_TM3._5491,
							new String[] { xaConnection.toString(), xaResource == null ? "null" : xaResource.toString() });
					((javax.sql.XAConnection) xaConnection).close();
				} else if (xaConnection instanceof XAConnection) {
					((XAConnection) xaConnection).close();
				} else {
					logger.log(JeusMessage_TM3._5565_LEVEL, JeusMessage_TM3._5565, xaConnection.getClass());
				}
			} catch (Throwable t) {
				logger.logp(JeusMessage_TM3._5494_LEVEL, "TMServer", "resyncXAResources", JeusMessage_TM3._5494, t);
			} finally {
				xaConnection = null;
			}
		}

		// The parameter shadows the field and is used only in the log message, so the field must
		// be cleared through this.
		this.xaResource = null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return NAME;
	}
}
