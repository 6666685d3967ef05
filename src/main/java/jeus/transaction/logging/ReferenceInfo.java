package jeus.transaction.logging;

import java.io.Serializable;

import jeus.transaction.XAResourceFactory;

/**
 * The resource of a transaction branch as written to the transaction log: its export name and
 * the factory that opens its XAResource for recovery (null when it has none).
 */
public final class ReferenceInfo implements Serializable {
	private static final long serialVersionUID = 2405911906335962785L;

	private final String name;
	/**
	 * Null when the record had no factory or it could not be read back. The recovery loop skips
	 * such references.
	 */
	private final XAResourceFactory factory;

	public ReferenceInfo(String name, XAResourceFactory factory) {
		this.name = name;
		this.factory = factory;
	}

	public String getName() {
		return name;
	}

	public XAResourceFactory getXAResourceFactory() {
		return factory;
	}

	public String toString() {
		// Falls back to the factory when no name was logged, printing "null" when both are
		// missing.
		return name != null ? name : String.valueOf(factory);
	}
}
