package jeus.jdbc.driver.blackbox;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a blackbox data source from the Reference it was bound with (see getReference).
 */
@Deprecated
public class BlackboxDataSourceFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		// Returning null lets the naming manager try other factories.
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		RefAddr type = ref.get("Type");
		// A "ConnectionPool" type builds the pool data source whatever the class name; otherwise
		// the class name must match exactly.
		if (type != null && "ConnectionPool".equals(type.getContent()))
			return new BlackboxConnectionPoolDataSource(ref);
		if (BlackboxDataSource.class.getName().equals(ref.getClassName()))
			return new BlackboxDataSource(ref);
		return null;
	}
}
