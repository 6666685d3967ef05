package jeus.ejb.timer.persistent;

import java.util.Hashtable;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.DataSourceWrapper;

/**
 * JNDI object factory of the data source over the local-transaction pool of the embedded timer database,
 * which the timer service's persistence unit looks up.
 */
public class EmbeddedConnectionPoolObjectFactory implements ObjectFactory {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		ConnectionPoolImpl pool = EJBTimerDatabaseManager.getTimerConnectionPool();
		// With no pool the lookup yields null instead of a data source, and every later lookup
		// asks again.
		if (pool == null) {
			return null;
		}
		// Each lookup builds a new wrapper over the same pool, with container-managed
		// authentication.
		return new DataSourceWrapper(pool, true, Resource.AuthenticationType.CONTAINER);
	}
}
