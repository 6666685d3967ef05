package jeus.ejb.container3.wrapper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI object factory for the connection factory of a foreign JMS provider: resolves a Reference to
 * an XA queue or topic connection factory wrapper over the provider's factory. The transaction
 * manager also uses it to reopen the provider's XAResource for recovery.
 */
public class ForeignJMSConnectionFactoryOF implements ObjectFactory {

	public static final String ADDR_EXPORT_NAME = "export-name";
	/**
	 * 5 for a queue connection factory, 6 for a topic connection factory.
	 */
	public static final String ADDR_DEST_TYPE = "dest-type";
	public static final String ADDR_LOCAL_TRANSACTION = "local-transaction";
	public static final String ADDR_VENDOR = "vendor";

	public static final int DEST_TYPE_QUEUE = 5;
	public static final int DEST_TYPE_TOPIC = 6;

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		// Null tells JNDI that this factory cannot resolve the object.
		if (!(obj instanceof Reference))
			return null;

		Reference ref = (Reference) obj;
		String exportName = getAddress(ref, ADDR_EXPORT_NAME);
		String destType = getAddress(ref, ADDR_DEST_TYPE);
		// A missing value, or any value other than "true" in any case, means XA mode.
		boolean isLocalTransaction = Boolean.parseBoolean(getAddress(ref, ADDR_LOCAL_TRANSACTION));
		String vendor = getAddress(ref, ADDR_VENDOR);

		// A missing dest-type means a queue. A value that is not a number throws
		// NumberFormatException.
		int type = destType == null ? DEST_TYPE_QUEUE : Integer.parseInt(destType);
		// Only 6 gives a topic wrapper; every other number, including unknown ones, gives a queue
		// wrapper.
		if (type == DEST_TYPE_TOPIC) {
			return new XATopicConnectionFactoryWrapper(ref, exportName, isLocalTransaction, type, vendor);
		}
		return new XAQueueConnectionFactoryWrapper(ref, exportName, isLocalTransaction, type, vendor);
	}

	private static String getAddress(Reference ref, String type) {
		RefAddr addr = ref.get(type);
		// Address contents must be Strings, or the cast fails.
		return addr == null ? null : (String) addr.getContent();
	}
}
