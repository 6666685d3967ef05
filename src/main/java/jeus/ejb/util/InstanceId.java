package jeus.ejb.util;

import java.io.Serializable;

/**
 * Identifies an EJB object exported over IIOP: the bean it belongs to and the hash code of the
 * object, as carried in the object id of its references.
 */
public class InstanceId implements Serializable {
	private static final long serialVersionUID = 2071958305123587440L;

	private final String beanId;
	private final int hashcode;

	/**
	 * beanId must not be null: equals and hashCode call it directly.
	 */
	public InstanceId(String beanId, int hashcode) {
		this.beanId = beanId;
		this.hashcode = hashcode;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof InstanceId))
			return false;
		InstanceId that = (InstanceId) obj;
		// Same bean and same hash code means the same object; equal ids give equal hash codes
		// below.
		return hashcode == that.hashcode && beanId.equals(that.beanId);
	}

	public int hashCode() {
		return 31 * beanId.hashCode() + hashcode;
	}

	public String toString() {
		// E.g. "OrderBean#42".
		return beanId + "#" + hashcode;
	}
}
