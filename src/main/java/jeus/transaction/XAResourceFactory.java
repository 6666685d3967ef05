package jeus.transaction;

import javax.transaction.xa.XAResource;

/**
 * Opens an XAResource of a resource manager for recovery, and releases it afterwards. It is
 * written to the recovery log with the branches it serves, so it must be serializable.
 */
public interface XAResourceFactory extends java.io.Serializable {
	XAResource getXAResource() throws Exception;

	/**
	 * Takes the resource that getXAResource returned, once recovery is done with it.
	 */
	void close(XAResource xaResource);
}
