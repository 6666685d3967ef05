package jeus.jdbc.common;

import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jeus.container.resource.ResourceRefHelper;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.DataSourceWrapper;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.info.JDBCApplicationBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jndi.jns.common.PropertyReference;
import jeus.service.archive.ClassLoaderLeakPreventer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Resolves a bound data source reference into a data source object or a pooled data source
 * wrapper.
 */
public class JDBCApplicationObjectFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {

		// Only references produced by the bind info are accepted; anything else, including null,
		// is rejected with a localized message.
		if (!(obj instanceof PropertyReference)) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._406, obj));
		}

		// The caller's context class loader is saved so the finally block can restore it whether
		// resolution succeeds or throws.
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		try {
			// Driver classes are loaded while this factory's own loader is the context loader.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			PropertyReference ref = (PropertyReference) obj;
			// Slot 0 is where the bind info stores itself, so the cast assumes a reference built
			// by it.
			JDBCApplicationBindInfo bindInfo = (JDBCApplicationBindInfo) ref.get(0).getContent();
			JDBCConnectionPoolInfo poolInfo = bindInfo.getPoolInfo();
			DBDataSourceType dsType = poolInfo.getDataSourceType();
			// A missing type is reported here, since switching on a null enum would throw a bare
			// NullPointerException.
			if (dsType == null) {
				throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._407));
			}
			ClassLoaderLeakPreventer.preLoadJDBCThread(poolInfo.getDataSourceClassName());
			Object result;
			switch (dsType) {
				case DATA_SOURCE:
					result = DataSourceGenerator.getDataSource(poolInfo);
					break;
				// Both pooled kinds share one path and are served through an application
				// connection pool.
				case CONNECTION_POOL_DATA_SOURCE:
				case XA_DATA_SOURCE:
					result = getFromConnectionPoolDataSource(poolInfo.getConnectionPoolId(), environment,
							ref.getProperties(), poolInfo);
					break;
				default:
					throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._408, dsType));
			}
			return result;
		} finally {
			Thread.currentThread().setContextClassLoader(currentLoader);
		}
	}

	private Object getFromConnectionPoolDataSource(String dataSourceId, Hashtable<?, ?> env,
			Properties properties, JDBCConnectionPoolInfo poolInfo)
			throws Exception {

		ConnectionPoolImpl pool = ConnectionPoolManager.getApplicationConnectionPool(poolInfo, env);
		// Sharing and authentication settings come from the reference's properties and are handed
		// to the wrapper.
		boolean shareable = ResourceRefHelper.fetchShareable(properties);
		Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(properties);

		return new DataSourceWrapper(pool, shareable, resAuthType);
	}
}
