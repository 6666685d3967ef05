package jeus.transaction.logging;

import javax.naming.Reference;
import javax.transaction.xa.XAResource;

import jeus.transaction.XAResourceFactory;
import jeus.util.logging.JeusLogger;

/**
 * Base of the XAResourceFactory kinds: each keeps the Reference of its resource and opens the
 * XAResource from it on demand.
 */
public abstract class AbstractXAResourceFactory implements XAResourceFactory, Cloneable {
	private static final long serialVersionUID = -2784452325418390962L;

	protected static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");

	/** Name shown for a factory of a JDBC or JMS resource. */
	protected static final String NAME = "XAResourceFactory";

	protected final Reference ref;

	/**
	 * Not serialized: a factory read back from the transaction log opens its resource again on the
	 * first getXAResource.
	 */
	protected transient XAResource xaResource;

	protected AbstractXAResourceFactory(Reference ref) {
		this.ref = ref;
	}

	public Reference getReference() {
		return ref;
	}

	/**
	 * Opens the resource: sets xaResource, or leaves it null when the resource has none.
	 */
	protected abstract void open() throws Exception;

	/**
	 * When open leaves xaResource null, every call opens again.
	 */
	public synchronized XAResource getXAResource() throws Exception {
		if (xaResource == null)
			open();
		return xaResource;
	}

	public abstract void close(XAResource xaResource);

	public boolean equals(Object o) {
		if (o == this)
			return true;
		// The exact class must match, so factories of different kinds with an equal Reference are
		// not equal. Equality and hash rest only on ref, which the recovery pass relies on to try
		// each factory once.
		if (o == null || o.getClass() != getClass())
			return false;
		Reference other = ((AbstractXAResourceFactory) o).ref;
		return ref == null ? other == null : ref.equals(other);
	}

	public int hashCode() {
		return ref == null ? 0 : ref.hashCode();
	}
}
