/*
 * Serves as a JNDI object factory that turns a reference carrying a DataSourceInfo into a data
 * source object. It first converts the info into a JDBCConnectionPoolInfo and treats the -1, 0 and
 * empty placeholders written by DataSourceManager as unset. It then picks the result from the pool
 * info's data source type: a plain data source comes from DataSourceGenerator, while XA and
 * connection pool data sources get a DataSourceWrapper around an application connection pool. The
 * PR_ constants are the property names under which info fields are passed to the data source.
 */
package jeus.container.namingenv;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Resource;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import jeus.container.resource.ResourceRefHelper;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.DataSourceWrapper;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jndi.jns.common.PropertyReference;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

public class DataSourceObjectFactory implements ObjectFactory {

	public static final String PR_DATABASE_NAME = "DatabaseName";

	public static final String PR_DATA_SOURCE_NAME = "DataSourceName";

	public static final String PR_SERVICE_NAME = "ServiceName";

	public static final String PR_DESCRIPTION = "Description";

	public static final String PR_NETWORK_PROTOCOL = "NetworkProtocol";

	public static final String PR_PASSWORD = "Password";

	public static final String PR_PORT_NUMBER = "PortNumber";

	public static final String PR_SERVER_NAME = "ServerName";

	public static final String PR_USER = "User";

	public static final String PR_DRIVER_TYPE = "DriverType";

	public static final String PR_LOGIN_TIMEOUT = "LoginTimeout";

	public static final String PR_URL = "Url";

	/**
	 * The reference's first address must hold the DataSourceInfo. The reference's own properties
	 * are read only on the pooled path, to get shareability and the authentication type.
	 */
	public Object getObjectInstance(Object ref, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception {
		if (!(ref instanceof PropertyReference)) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._406, ref));
		}
		PropertyReference pref = (PropertyReference) ref;
		DataSourceInfo dataSourceInfo = (DataSourceInfo) pref.get(0).getContent();
		JDBCConnectionPoolInfo poolInfo = makeJDBCConnectionPoolInfo(dataSourceInfo);

		DBDataSourceType dsType = poolInfo.getDataSourceType();
		if (dsType == null) {
			throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._407));
		}

		switch (dsType) {
		case DATA_SOURCE:
			return DataSourceGenerator.getDataSource(poolInfo);
		case XA_DATA_SOURCE:
		case CONNECTION_POOL_DATA_SOURCE:
			return getFromConnectionPoolDataSource(environment, pref.getProperties(), poolInfo);
		default:
			throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._408, dsType));
		}
	}

	/**
	 * Copies each field only when it differs from its unset marker, so otherwise the pool info
	 * keeps its own value for that setting.
	 */
	private JDBCConnectionPoolInfo makeJDBCConnectionPoolInfo(DataSourceInfo dataSourceInfo)
			throws EnvironmentException {
		JDBCConnectionPoolInfo poolInfo = new JDBCConnectionPoolInfo();

		poolInfo.setJndiExportName(dataSourceInfo.getName());
		poolInfo.setConnectionPoolId(dataSourceInfo.getId());
		poolInfo.setDataSourceClassName(dataSourceInfo.getClassName());
		try {
			// The data source type is derived from both the class name and the transactional flag.
			// A DBDataSourceException here is rethrown as an EnvironmentException.
			poolInfo.setDataSourceType(poolInfo.getDataSourceClassName(), dataSourceInfo.isTransactional());
		} catch (DBDataSourceException e) {
			throw new EnvironmentException(e);
		}

		Set<ResourceConfigurationProperty> finalProperties = new HashSet<>();
		if (dataSourceInfo.getDescription() != null && !"".equals(dataSourceInfo)) {
			setDBPropertyValue(finalProperties, PR_DESCRIPTION, dataSourceInfo.getDescription());
		}

		if (dataSourceInfo.getUrl() != null && !"".equals(dataSourceInfo)) {
			setDBPropertyValue(finalProperties, PR_URL, dataSourceInfo.getUrl());
		}

		if (dataSourceInfo.getServerName() != null && !"".equals(dataSourceInfo.getServerName())) {
			setDBPropertyValue(finalProperties, PR_SERVER_NAME, dataSourceInfo.getServerName());
		}

		if (dataSourceInfo.getPortNumber() != -1) {
			setDBPropertyValue(finalProperties, PR_PORT_NUMBER, String.valueOf(dataSourceInfo.getPortNumber()));
		}

		if (dataSourceInfo.getDatabaseName() != null && !"".equals(dataSourceInfo.getDatabaseName())) {
			setDBPropertyValue(finalProperties, PR_DATABASE_NAME, dataSourceInfo.getDatabaseName());
		}

		// User and password go into the property set and also straight onto the pool info.
		if (dataSourceInfo.getUser() != null && !"".equals(dataSourceInfo.getUser())) {
			setDBPropertyValue(finalProperties, PR_USER, dataSourceInfo.getUser());
			poolInfo.setUserName(dataSourceInfo.getUser());
		}

		if (dataSourceInfo.getPassword() != null && !"".equals(dataSourceInfo.getPassword())) {
			setDBPropertyValue(finalProperties, PR_PASSWORD, dataSourceInfo.getPassword());
			poolInfo.setPassword(dataSourceInfo.getPassword());
		}

		if (dataSourceInfo.getLoginTimeout() != 0) {
			setDBPropertyValue(finalProperties, PR_LOGIN_TIMEOUT, String.valueOf(dataSourceInfo.getLoginTimeout()));
		}

		// Explicitly given properties override DB properties
		ResourceConfigurationProperty property;
		for (Iterator<ResourceConfigurationProperty> iter = dataSourceInfo.getProperties().iterator(); iter.hasNext();) {
			property = iter.next();
			// Removing first means the explicit entry is the one kept when the set already holds
			// an equal property.
			if (finalProperties.contains(property)) {
				finalProperties.remove(property);
			}
			finalProperties.add(property);

			// User/Password entries in properties take priority over the user/password attributes
			if (property.getName().equals(PR_USER)) {
				poolInfo.setUserName(property.getValue());
			}
			if (property.getName().equals(PR_PASSWORD)) {
				poolInfo.setPassword(property.getValue());
			}
		}

		poolInfo.setProperties(finalProperties);

		if (dataSourceInfo.getIsolationLevel() != -1) {
			poolInfo.setTransactionIsolation(dataSourceInfo.getIsolationLevel());
		}

		// Min prefers the min size over the initial size: min -1 with initial 3 gives a pool
		// minimum of 3, while min 2 with initial 3 gives 2.
		if (dataSourceInfo.getMinPoolSize() != -1) {
			poolInfo.setMinPoolSize(dataSourceInfo.getMinPoolSize());
		} else if (dataSourceInfo.getInitialPoolSize() != -1) {
			poolInfo.setMinPoolSize(dataSourceInfo.getInitialPoolSize());
		}

		if (dataSourceInfo.getMaxPoolSize() != -1) {
			poolInfo.setMaxPoolSize(dataSourceInfo.getMaxPoolSize());
		}

		// Max idle time is passed on as the pool period.
		if (dataSourceInfo.getMaxIdleTime() != -1) {
			poolInfo.setPoolPeriod(dataSourceInfo.getMaxIdleTime());
		}

		if (dataSourceInfo.getMaxStatements() != -1) {
			poolInfo.setStatementCacheSize(dataSourceInfo.getMaxStatements());
		}

		poolInfo.setActionOnConnectionLeak(9);

		return poolInfo;
	}

	/**
	 * set property values.
	 *
	 * @param propertyList
	 * 		: common DataBase property list. <br/>
	 * @param givenName
	 * 		: Name of the property to be set. <br/>
	 * @param value
	 * 		: Value of the property to be set. <br/>
	 */
	private static void setDBPropertyValue(Set<ResourceConfigurationProperty> propertyList, String givenName, String value) {
		// Skips without error a null set, a blank name, or a value that is null, blank or reads
		// "null" after trimming, such as " null ".
		if (propertyList == null) {
			return;
		}

		if (givenName == null || givenName.trim().equals("")) {
			return;
		}

		if (value == null || value.trim().equals("") || value.trim().equals("null")) {
			return;
		}

		ResourceConfigurationProperty configProperty = new ResourceConfigurationProperty();
		configProperty.setName(givenName);

		// Port number and login timeout are typed as Integer but stored as their decimal string,
		// e.g. "5432"; all other properties are typed as String.
		if (givenName.equals(PR_PORT_NUMBER) || givenName.equals(PR_LOGIN_TIMEOUT)) {
			configProperty.setType("java.lang.Integer");
		} else {
			configProperty.setType("java.lang.String");
		}

		configProperty.setValue(value);
		propertyList.add(configProperty);
	}

	/**
	 * Shareability and authentication type are read from the reference properties through
	 * ResourceRefHelper and stored in the wrapper together with the pool.
	 */
	private Object getFromConnectionPoolDataSource(Hashtable<?, ?> env, Properties prop, JDBCConnectionPoolInfo poolInfo)
			throws Exception {
		ConnectionPoolImpl pool = ConnectionPoolManager.getApplicationConnectionPool(poolInfo, env);

		boolean shareable = ResourceRefHelper.fetchShareable(prop);
		Resource.AuthenticationType resAuthType = ResourceRefHelper.fetchAppAuth(prop);

		return new DataSourceWrapper(pool, shareable, resAuthType);
	}
}
