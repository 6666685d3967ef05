package jeus.ejb.container3.wrapper;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Base of the factories that hand out XA connections over the connection factory of a JMS provider:
 * either the provider's XA factory, or, with a local transaction, its plain factory whose
 * transacted sessions stand in for XA sessions.
 */
public abstract class ConnectionFactoryWrapper {

	/**
	 * The address of the Reference that names the provider's factory in the provider's naming
	 * context; the other addresses of the Reference are the environment of that context.
	 */
	public static final String ADDR_FOREIGN_JNDI_NAME = "foreign-jndi-name";

	protected final String exportName;
	protected final boolean isLocalTransaction;
	protected final String vendor;

	protected ConnectionFactoryWrapper(Reference reference, String exportName, boolean isLocalTransaction, int destType,
			String vendor) {
		this.exportName = exportName;
		this.isLocalTransaction = isLocalTransaction;
		this.vendor = vendor;
	}

	/**
	 * Looks the provider's factory up in the provider's naming context that the Reference
	 * describes.
	 */
	protected Object getFactoryFromReference(Reference ref) throws JMSException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		String foreignName = null;
		Enumeration<RefAddr> addrs = ref.getAll();
		while (addrs.hasMoreElements()) {
			RefAddr addr = addrs.nextElement();
			// If the Reference holds several name addresses, the last one read wins.
			if (ADDR_FOREIGN_JNDI_NAME.equals(addr.getType())) {
				foreignName = (String) addr.getContent();
			} else if (addr.getContent() != null && addr.getType().startsWith("java.naming.")) {
				env.put(addr.getType(), addr.getContent());
			}
		}
		// Without a name there is nothing to look up, so this fails before any context is opened.
		if (foreignName == null) {
			throw new JMSException("The reference of " + exportName + " names no connection factory.");
		}

		Context ctx = null;
		try {
			ctx = new InitialContext(env);
			return ctx.lookup(foreignName);
		} catch (Exception ex) {
			JMSException jmse = new JMSException("Looking up the connection factory " + foreignName + " failed.");
			jmse.setLinkedException(ex);
			throw jmse;
		} finally {
			// The context is closed whether or not the lookup worked. A failing close is ignored
			// so it cannot replace the result or the real error.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
