/*
 * Contract for creating a pool's physical connections from a group, a disposable flag and an id,
 * and for exposing the underlying factory.
 */
package jeus.connector.pool;

import java.sql.SQLException;

import javax.resource.ResourceException;

public interface PhysicalConnectionFactory {
	public PhysicalConnection createPhysicalConnection(PhysicalConnectionPool pool,
			PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable, String connectionId)
			throws ResourceException, SQLException;

	public Object getActualPhysicalConnectionFactory();
}
