/*
 * Turns a data source definition from a deployment descriptor element or a DataSourceDefinition
 * annotation into a DataSourceInfo, registers it under its name in the inherited resource maps,
 * and later tears down the matching connection pool. processDescriptor can lay descriptor values
 * over an info that processAnnotation already built for the same name. Omitted descriptor elements
 * then keep the annotation's values, while a descriptor-only entry gets fixed defaults: -1 for
 * sizes, port and isolation, empty strings, login timeout 0 and transactional true. Both paths
 * build the id as the environment ID plus '#' plus a name, and both run the same pool size check
 * before registering.
 */
package jeus.container.namingenv;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.sql.DataSourceDefinition;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.connectionpool.JDBCConnectionPoolDestroyer;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.xml.binding.j2ee.DataSourceType;
import jeus.xml.binding.j2ee.IsolationLevelType;
import jeus.xml.binding.j2ee.PropertyType;

public class DataSourceManager extends ResourceManager {
	public DataSourceManager(String environmentID) {
		super(environmentID);
	}

	/**
	 * Reads every optional element through its isSet check, so only values actually written in the
	 * descriptor replace what the info already holds.
	 */
	public ResourceInfo processDescriptor(Object dataSource) throws EnvironmentException {
		DataSourceType dataSourceType = (DataSourceType) dataSource;

		DataSourceInfo dataSourceInfo = null;
		boolean isDefinedInAnnotation = false;
		String name = dataSourceType.getName().getValue();
		// A name already used by another descriptor entry is an error. A name defined by
		// annotation is reused, so the descriptor amends that entry instead of adding a second
		// one.
		if (isResourceDefinedInDescriptor(name)) {
			throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._16, name, environmentID));
		} else if (isResourceDefinedInAnnotation(name)) {
			dataSourceInfo = (DataSourceInfo) getResourceInfoDefinedInAnnotation(name);
			isDefinedInAnnotation = true;
		} else {
			dataSourceInfo = new DataSourceInfo();
		}

		// The prefix scopes ids per environment: ID "app" with name "jdbc/ds" gives "app#jdbc/ds",
		// while an empty ID gives just "jdbc/ds".
		String prefix = "".equals(environmentID) ? "" : environmentID + "#";
		String id = dataSourceType.getId();
		// The id element is optional, so the resource name stands in when it is absent.
		if (id == null) {
			id = dataSourceType.getName().getValue();
		}
		dataSourceInfo.setId(prefix + id);

		if (dataSourceType.isSetDescription()) {
			dataSourceInfo.setDescription(dataSourceType.getDescription().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setDescription("");
		}

		if (dataSourceType.isSetName()) {
			dataSourceInfo.setName(dataSourceType.getName().getValue());
		}

		if (dataSourceType.isSetClassName()) {
			dataSourceInfo.setClassName(dataSourceType.getClassName().getValue());
		}

		if (dataSourceType.isSetServerName()) {
			dataSourceInfo.setServerName(dataSourceType.getServerName().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setServerName("");
		}

		// Example: an annotation with port 5432 and a descriptor without a port keep 5432; a
		// descriptor alone gets -1, which the object factory reads as unset.
		if (dataSourceType.isSetPortNumber()) {
			dataSourceInfo.setPortNumber(dataSourceType.getPortNumber().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setPortNumber(-1);
		}

		if (dataSourceType.isSetDatabaseName()) {
			dataSourceInfo.setDatabaseName(dataSourceType.getDatabaseName().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setDatabaseName("");
		}

		if (dataSourceType.isSetUrl()) {
			dataSourceInfo.setUrl(dataSourceType.getUrl().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setUrl("");
		}

		if (dataSourceType.isSetUser()) {
			dataSourceInfo.setUser(dataSourceType.getUser().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setUser("");
		}

		if (dataSourceType.isSetPassword()) {
			dataSourceInfo.setPassword(dataSourceType.getPassword().getValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setPassword("");
		}

		// Descriptor properties are appended to the info's existing list, after any entries the
		// annotation added, and each is typed as a String.
		List<ResourceConfigurationProperty> properties = dataSourceInfo.getProperties();
		for (PropertyType xmlProperty : dataSourceType.getProperty()) {
			String key = xmlProperty.getName().getValue();
			String value = xmlProperty.getValue().getValue();

			properties.add(new ResourceConfigurationProperty(key, "java.lang.String", value));
		}

		if (dataSourceType.isSetLoginTimeout()) {
			dataSourceInfo.setLoginTimeout(dataSourceType.getLoginTimeout().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setLoginTimeout(0);
		}

		if (dataSourceType.isSetTransactional()) {
			dataSourceInfo.setTransactional(dataSourceType.getTransactional().isValue());
		} else if (isDefinedInAnnotation == false) {
			// default is true
			dataSourceInfo.setTransactional(true);
		}

		// An isolation level that matches none of these four constants leaves the current value
		// unchanged.
		if (dataSourceType.isSetIsolationLevel()) {
			if (IsolationLevelType.TRANSACTION_READ_UNCOMMITTED.equals(dataSourceType.getIsolationLevel())) {
				dataSourceInfo.setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
			} else if (IsolationLevelType.TRANSACTION_READ_COMMITTED.equals(dataSourceType.getIsolationLevel())) {
				dataSourceInfo.setIsolationLevel(Connection.TRANSACTION_READ_COMMITTED);
			} else if (IsolationLevelType.TRANSACTION_REPEATABLE_READ.equals(dataSourceType.getIsolationLevel())) {
				dataSourceInfo.setIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ);
			} else if (IsolationLevelType.TRANSACTION_SERIALIZABLE.equals(dataSourceType.getIsolationLevel())) {
				dataSourceInfo.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
			}
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setIsolationLevel(-1);
		}

		if (dataSourceType.isSetInitialPoolSize()) {
			dataSourceInfo.setInitialPoolSize(dataSourceType.getInitialPoolSize().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setInitialPoolSize(-1);
		}

		if (dataSourceType.isSetMaxPoolSize()) {
			dataSourceInfo.setMaxPoolSize(dataSourceType.getMaxPoolSize().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setMaxPoolSize(-1);
		}

		if (dataSourceType.isSetMinPoolSize()) {
			dataSourceInfo.setMinPoolSize(dataSourceType.getMinPoolSize().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setMinPoolSize(-1);
		}

		if (dataSourceType.isSetMaxIdleTime()) {
			dataSourceInfo.setMaxIdleTime(dataSourceType.getMaxIdleTime().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setMaxIdleTime(-1);
		}

		if (dataSourceType.isSetMaxStatements()) {
			dataSourceInfo.setMaxStatements(dataSourceType.getMaxStatements().getValue().intValue());
		} else if (isDefinedInAnnotation == false) {
			dataSourceInfo.setMaxStatements(-1);
		}

		// Validation
		// MinPoolSize and MaxPoolSize must be at least -1 and MinPoolSize =< MaxPoolSize
		validate(dataSourceInfo);

		// Registration happens only after validation passes, so an info with bad pool sizes is
		// never stored.
		addResourceInfoFromDescriptor(dataSourceType.getName().getValue(), dataSourceInfo);

		return dataSourceInfo;
	}

	/**
	 * Builds a fresh info from every annotation attribute as given, including whatever defaults
	 * the annotation type supplies for attributes left out.
	 */
	@Override
	public ResourceInfo processAnnotation(Object definedResource) throws EnvironmentException {
		DataSourceDefinition dataSourceDefinition = (DataSourceDefinition) definedResource;

		// Only earlier annotations with the same name count as duplicates here; descriptor entries
		// are not checked on this path.
		if (isResourceDefinedInAnnotation(dataSourceDefinition.name())) {
			throw new EnvironmentException(
					JeusMessageBundles.getMessage(JeusMessage_JndiENC._16, dataSourceDefinition.name(), environmentID));
		}

		DataSourceInfo dataSourceInfo = new DataSourceInfo();

		String prefix = "".equals(environmentID) ? "" : environmentID + "#";
		// The annotation has no separate id, so the name alone follows the prefix.
		String id = dataSourceDefinition.name();
		dataSourceInfo.setId(prefix + id);

		dataSourceInfo.setDescription(dataSourceDefinition.description());
		dataSourceInfo.setName(dataSourceDefinition.name());
		dataSourceInfo.setClassName(dataSourceDefinition.className());
		dataSourceInfo.setServerName(dataSourceDefinition.serverName());
		dataSourceInfo.setPortNumber(dataSourceDefinition.portNumber());
		dataSourceInfo.setDatabaseName(dataSourceDefinition.databaseName());
		dataSourceInfo.setUrl(dataSourceDefinition.url());
		dataSourceInfo.setUser(dataSourceDefinition.user());
		dataSourceInfo.setPassword(dataSourceDefinition.password());

		List<ResourceConfigurationProperty> properties = dataSourceInfo.getProperties();
		for (String property : dataSourceDefinition.properties()) {
			// Each property string is split at its first '=', so "a=b=c" gives key "a" and value
			// "b=c".
			int separatorIndex = property.indexOf("=");
			String key = property.substring(0, separatorIndex);
			String value = property.substring(separatorIndex + 1);

			properties.add(new ResourceConfigurationProperty(key, "java.lang.String", value));
		}

		dataSourceInfo.setLoginTimeout(dataSourceDefinition.loginTimeout());
		dataSourceInfo.setTransactional(dataSourceDefinition.transactional());
		dataSourceInfo.setIsolationLevel(dataSourceDefinition.isolationLevel());
		dataSourceInfo.setInitialPoolSize(dataSourceDefinition.initialPoolSize());
		dataSourceInfo.setMaxPoolSize(dataSourceDefinition.maxPoolSize());
		dataSourceInfo.setMinPoolSize(dataSourceDefinition.minPoolSize());
		dataSourceInfo.setMaxIdleTime(dataSourceDefinition.maxIdleTime());
		dataSourceInfo.setMaxStatements(dataSourceDefinition.maxStatements());

		// Validation
		// MinPoolSize and MaxPoolSize must be at least -1 and MinPoolSize =< MaxPoolSize
		validate(dataSourceInfo);

		addResourceInfoFromAnnotation(dataSourceDefinition.name(), dataSourceInfo);

		return dataSourceInfo;
	}

	/**
	 * Both sizes must be -1 (unset) or more, and min must not exceed a set max. When only max is
	 * -1, any min is accepted, e.g. min 5 and max -1.
	 */
	private void validate(DataSourceInfo dataSourceInfo) throws EnvironmentException {
		// Example: min 10 with max 5 fails, min -2 fails whatever the max is, and min 3 with max 8
		// passes.
		if (dataSourceInfo.getMinPoolSize() < -1 || dataSourceInfo.getMaxPoolSize() < -1
				|| (dataSourceInfo.getMaxPoolSize() != -1 && dataSourceInfo.getMinPoolSize() > dataSourceInfo.getMaxPoolSize()))
			throw new EnvironmentException(
					JeusMessageBundles.getMessage(JeusMessage_JndiENC._25, dataSourceInfo.getName(), environmentID));
	}

	/**
	 * Looks the name up in the descriptor map first and in the annotation map second. An unknown
	 * name is only logged. The destroyer gets the info's id, which is the pool id set in
	 * processDescriptor or processAnnotation.
	 */
	public void destroyResource(String resName) {
		// get pool id
		DataSourceInfo dataSourceInfo = (DataSourceInfo) resourceInfoMapInDescriptor.get(resName);
		if (dataSourceInfo == null) {
			dataSourceInfo = (DataSourceInfo) resourceInfoMapInAnnotation.get(resName);
		}

		if (dataSourceInfo == null) {
			if (logger.isLoggable(JeusMessage_JndiENC._21_LEVEL)) {
				logger.log(JeusMessage_JndiENC._21_LEVEL, JeusMessage_JndiENC._21, resName, environmentID);
			}
			return;
		}

		ManagedThreadPool poolDestroyers = ManagedThreadPoolFactory.getSystemThreadPool();

		// wait up to 10 seconds for the pool to be destroyed
		CountDownLatch waiter = new CountDownLatch(1);
		poolDestroyers.schedule(new JDBCConnectionPoolDestroyer(dataSourceInfo.getId(), waiter));
		try {
			// When the timeout passes or the thread is interrupted, the method returns without
			// knowing whether the pool is gone.
			waiter.await(10000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ignore) {
		}
	}
}
