/*
 * Creates pooled JCA physical connections. Each one comes from asking the adapter's
 * ManagedConnectionFactory for a new ManagedConnection, using the subject and request info of the
 * requested group. The result is wrapped in a JCAPhysicalConnection bound to the pool.
 */
package jeus.connector.pool.specific;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ValidatingManagedConnectionFactory;

import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionPool;

public class JCAPhysicalConnectionFactory implements PhysicalConnectionFactory {
	private final ManagedConnectionFactory actualMcf;

	public JCAPhysicalConnectionFactory(ManagedConnectionFactory actualMcf) {
		this.actualMcf = actualMcf;
	}

	public PhysicalConnection createPhysicalConnection(PhysicalConnectionPool phyConnectionPool, PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable, String creationIdentifier) throws ResourceException {
		// Checked only when assertions are enabled. After this, the group info must be a
		// JCAPhysicalConnectionGroupInfo and the pool a ManagedConnectionPool, or the casts fail.
		assert physicalConnectionGroupInfo != null;
		JCAPhysicalConnectionGroupInfo jCAPhysicalConnectionMathchingInfo = (JCAPhysicalConnectionGroupInfo)physicalConnectionGroupInfo;
		ManagedConnection actualPhyConn = actualMcf.createManagedConnection(jCAPhysicalConnectionMathchingInfo.getSubject(), jCAPhysicalConnectionMathchingInfo.getConnectionRequestInfo());
		return new JCAPhysicalConnection((ManagedConnectionPool) phyConnectionPool, physicalConnectionGroupInfo, actualPhyConn, isDisposable, creationIdentifier);
	}

	public ManagedConnectionFactory getActualPhysicalConnectionFactory() {
		return actualMcf;
	}
	
	/**
	 * True when the adapter's factory can report invalid connections through the
	 * ValidatingManagedConnectionFactory interface.
	 */
	public boolean isInstanceOfValidatingManagedConnectionFactory() {
		return (actualMcf instanceof ValidatingManagedConnectionFactory);
	}
}
