package jeus.jdbc.common;

import java.util.Hashtable;
import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jeus.connector.pool.ConnectionPoolException;
import jeus.container.resource.ResourceRefHelper;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ClusterDataSourceWrapper;
import jeus.jdbc.connectionpool.ClusteredConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.DataSourceWrapper;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.datasource.DataSourceIdAndType;
import jeus.jdbc.info.JDBCBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jndi.jns.common.PropertyReference;
import jeus.security.base.SecurityCommonService;
import jeus.server.service.JDBCResourceService;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * JNDI object factory that turns a bound PropertyReference into the JDBC object for its data
 * source type.
 */
public class JDBCCommonObjectFactory implements ObjectFactory {

    /**
     * Creates a JDBC Object from the bind information held by the given
     * PropertyReference.
     * 
     * @param obj
     *            PropertyReference that will be used to create the JDBC object
     * @param name
     *            not used.
     * @param nameCtx
     *            not used.
     * @param environment
     *            Context environment used while creating a connection object
     * @return Object created using JDBCResources
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        // Anything else cannot carry JDBC bind information, so it is rejected rather than returned
        // unchanged.
        if (!(obj instanceof PropertyReference)) {
            throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._406, obj));
        }

        PropertyReference ref = (PropertyReference) obj;
        // Assumes the first reference address holds a JDBCBindInfo; any other content fails with a
        // ClassCastException.
        JDBCBindInfo bindInfo = (JDBCBindInfo) ref.get(0).getContent();

        DataSourceIdAndType idAndType = bindInfo.getDSIdAndType();
        // Without an id and type there is no way to pick a pool or data source, so lookup fails,
        // naming the export name.
        if (idAndType == null)
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._386,
                    bindInfo.getJndiExportName()));
        String dataSourceId = idAndType.getDataSourceId();

        // Connection pool and XA data sources share the common connection pool path; only these
        // two pooled paths read the reference properties for sharing and authentication.
        switch (idAndType.getType()) {
        case DATA_SOURCE:
            return getFromDataSource(dataSourceId, environment);

        case CONNECTION_POOL_DATA_SOURCE:
        case XA_DATA_SOURCE:
            return getFromConnectionPoolDataSource(dataSourceId, environment, ref.getProperties());

        case CLUSTER_DATA_SOURCE:
            return getFromClusterDataSource(dataSourceId, environment, ref.getProperties());

        default:
            // Reached for any type not handled above.
            throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._409));
        }
    }

    /**
     * A plain data source is built directly from its pool info, with no pool or wrapper.
     */
    private Object getFromDataSource(String dataSourceId, Hashtable<?, ?> env) throws Exception {
        // Runs under the code subject, and the finally block always logs out, even when the info
        // is missing or creation throws.
        SecurityCommonService.loginCodeSubjectWithRuntimeException();
        try {
            JDBCConnectionPoolInfo dsInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceId);
            if (dsInfo == null) {
                // No configuration registered under this id.
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426));
            }
            return DataSourceGenerator.getDataSource(dsInfo);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    /**
     * Returns JDBC Object wrapping the common connection pool.
     * 
     * @param dataSourceId
     *            name of the DataSource
     * @param env
     *            Context environment used while creating a connection object
     * @param properties
     *            used for the shareable flag and the auth type
     * @return JDBC Object
     * @throws Exception
     *             if there is an error while constructing the object.
     */
    private Object getFromConnectionPoolDataSource(String dataSourceId, Hashtable<?, ?> env, 
            Properties properties) throws Exception {
        // The environment is passed on so the pool manager can use the caller's context settings.
        ConnectionPoolImpl cp = ConnectionPoolManager.getCommonConnectionPool(dataSourceId, env);
        boolean shareable = ResourceRefHelper.fetchShareable(properties);
        Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(properties);

        // Each lookup gets a new wrapper around the same common pool, so resource reference
        // settings apply per lookup.
        return new DataSourceWrapper(cp, shareable, resAuthType);
    }

    private Object getFromClusterDataSource(String dataSourceId, Hashtable<?, ?> env, Properties properties)
            throws Exception {
        // Same as the pooled path but over a clustered pool.
        ClusteredConnectionPool cp = ClusterDataSourceManager.createdClusteredConnectionPool(dataSourceId, env);
        boolean shareable = ResourceRefHelper.fetchShareable(properties);
        Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(properties);

        return new ClusterDataSourceWrapper(cp, shareable, resAuthType);
    }
}
