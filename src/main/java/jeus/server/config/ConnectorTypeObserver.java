/*
 * Applies edits to one connector's configuration, identified by resource adapter module id, to the
 * running server and records the outcome in a ConfigurationChange tree. update asks the inherited
 * trackingChanges for differences under the connectionPool and workerPool queries. Worker pool
 * edits are only recorded as pending. Each connection pool whose id exists in both the old and new
 * lists but whose content differs goes through applyConnectorConnectionPoolChange. That method
 * records other property edits as pending, looks up the pool's JCA connection factory MBean,
 * pushes the new pooling and wait settings into its pool and reinitialises it, then mirrors
 * activated values into the runtime DomainType descriptor.
 */
package jeus.server.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import jeus.connector.management.JCAConnectionFactoryInternalMBean;
import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.specific.JCAConnectionPoolInfo;
import jeus.connector.pool.specific.ManagedConnectionPool;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 *
 * This class observes the change of a ConnectorType in resources.
 *
 */
public class ConnectorTypeObserver extends AbstractModifyObserver implements Observer<ConnectorType> {

	/**
	 * basic descriptor : the level of applying change.
	 */
	private static final String CONNECTION_POOL = "connectionPool";
	private static final String CONNECTION_POOL_ID = "connectionPoolId";
	/**
	 * Query template for one connection pool; String.format fills %s with a pool id, so id p1
	 * gives connectionPool.{? connectionPoolId == 'p1' }.
	 */
	private static final String CONNECTION_POOL_QUERY =	CONNECTION_POOL + ".{? " + CONNECTION_POOL_ID + " == '%s' }";

	private static final String WORKER_POOL = "workerPool";

	/**
	 * Child queries observed under the connector query.
	 */
	private static final String[] CONNECTOR_SUBS = { CONNECTION_POOL, WORKER_POOL };

	/**
	 * 1 level under basic descriptor : the level of applying change.
	 */
	private static final String POOLING = "pooling";
	private static final String WAIT_FREE_CONNECTION = "waitFreeConnection";

	/**
	 * Pooling and wait-free settings are queries one level below a single pool, and they are the
	 * only pool properties this class applies to a live pool.
	 */
	private static final String CONNECTION_POOL_POOLING = CONNECTION_POOL_QUERY + "." + POOLING;
	private static final String CONNECTION_POOL_WAIT_FREE_CONNECTION =  CONNECTION_POOL_QUERY + "." + WAIT_FREE_CONNECTION;

	/**
	 * Both names are derived once in the constructor from the module id and are used to build the
	 * MBean name and log messages.
	 */
	private String applicationName;
	private String resourceAdapterModuleName;

	public ConnectorTypeObserver(String resourceAdapterModuleId) {
		super();
		query = QueryFactory.getConnectorSource(resourceAdapterModuleId);

		applicationName = null;

		// Only the first '#' splits the id: app#ra gives application app and module ra, a#b#c
		// gives a and b#c, and ra alone leaves the application null with module ra.
		int pos = resourceAdapterModuleId.indexOf('#');

		if (pos != -1) {
			applicationName = resourceAdapterModuleId.substring(0, pos);
			resourceAdapterModuleName = resourceAdapterModuleId.substring(pos + 1);
		} else {
			resourceAdapterModuleName = resourceAdapterModuleId;
		}
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public void update(Observable observable, ConnectorType oldValue, ConnectorType newValue) {
		// The root object is cast to DomainType; it is the runtime descriptor into which activated
		// values are written.
		DomainType runtimeDescriptor = (DomainType)observable.getRootObject();
		ConfigurationChange rootChange = observable.getChange();

		// Reuses the connector's change node if one already exists under the root, so all results
		// for this connector collect in one node.
		ConfigurationChange connectorTypeChange = rootChange.getChildChange(query);
		if (connectorTypeChange == null) {
			connectorTypeChange = new ConfigurationChange(query);
			rootChange.addChildChange(connectorTypeChange);
		}

		// A null lookup in this map below is treated as no change under that sub-query.
		Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());

		for (String query : getQueries()) {
			Modify modify = changes.get(query);
			// childChange is only attached for a worker pool edit; on the connection pool path it
			// is discarded and per-pool nodes are added to connectorTypeChange instead.
			ConfigurationChange childChange = new ConfigurationChange(connectorTypeChange.getQuery(), query);

			if ((modify != null) && query.equals(CONNECTION_POOL)) {
				// The two pool lists are compared pairwise instead of using the Modify value, so
				// each pool with changed content is applied separately.
				List<Modify> modified = getModifiedConnectorConnectionPoolTypes(oldValue.getConnectionPool(), newValue.getConnectionPool());

				for (Modify connectorConnectionPoolModify : modified) {
					applyConnectorConnectionPoolChange(runtimeDescriptor,
							(ConnectorConnectionPoolType) connectorConnectionPoolModify.getOldValue(),
							(ConnectorConnectionPoolType) connectorConnectionPoolModify.getNewValue(),
							connectorTypeChange);
				}
			} else if ((modify != null) && query.equals(WORKER_POOL)) {
				// Worker pool edits are not applied at runtime: the change is marked pending, with
				// the old value passed as the third argument.
				childChange.setPending(modify.getOldValue(), modify.getNewValue(), modify.getOldValue());
				connectorTypeChange.addChildChange(childChange);
			}
		}
	}


	private void applyConnectorConnectionPoolChange(DomainType runtimeDescriptor, ConnectorConnectionPoolType oldValue, ConnectorConnectionPoolType newValue, ConfigurationChange change) {
		// The pool id is taken from the new value; getModifiedConnectorConnectionPoolTypes only
		// pairs pools with equal ids, so it matches the old one.
		String connectionPoolId = newValue.getConnectionPoolId();
		List<String> props = Utils.getProps(ConnectorConnectionPoolType.class);

		// Every property except pooling and waitFreeConnection is only recorded as pending, with
		// one child node per differing property; those two are handled below against the live
		// pool.
		for(String prop : props) {
			if (!prop.equals(POOLING) && !prop.equals(WAIT_FREE_CONNECTION)) {
				Object before = Utils.read(oldValue, prop);
				Object after = Utils.read(newValue, prop);

				if (!Utils.equals(before, after)) {
					ConfigurationChange childChange = new ConfigurationChange(change.getQuery(), prop);
					childChange.setPending(before, after, before);
					change.addChildChange(childChange);
				}

			}
		}


		// connectionPool change : try to find connectionFactory

		MBeanServerConnection mbsc = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
		Set<ObjectInstance> instances = null;

		try {
			// The ObjectName ends in ,* so it acts as a pattern that also matches factories with
			// extra key properties; the size of the result decides whether a live pool can be
			// updated.
			instances = mbsc.queryMBeans(getJCAConnectionFactoryName(JeusEnvironment.getCurrentServerName(), applicationName, resourceAdapterModuleName, connectionPoolId), null);
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean poolingChanged = false;
		boolean waitFreeConnectionChanged = false;
		ConfigurationChange poolingChange = new ConfigurationChange(query, String.format(CONNECTION_POOL_POOLING, connectionPoolId));
		ConfigurationChange waitFreeConnectionChange = new ConfigurationChange(query, String.format(CONNECTION_POOL_WAIT_FREE_CONNECTION, connectionPoolId));

		OldPoolingType oldPooling = oldValue.getPooling();
		OldPoolingType newPooling = newValue.getPooling();

		if (!Utils.equals(oldPooling, newPooling)) {
			poolingChanged = true;
		}

		WaitFreeConnectionType oldWaitFreeConnection = oldValue.getWaitFreeConnection();
		WaitFreeConnectionType newWaitFreeConnection = newValue.getWaitFreeConnection();

		if (!Utils.equals(oldWaitFreeConnection, newWaitFreeConnection)) {
			waitFreeConnectionChanged = true;
		}

		// Zero or several matching factories means there is no single live pool to update, so
		// after logging, the pooling and wait edits are marked activated and written to the
		// runtime descriptor without touching any pool.
		if (instances.size() != 1) {
			if (logger.isLoggable(JeusMessage_JCA1._2101_LEVEL))
				logger.log(JeusMessage_JCA1._2101_LEVEL, JeusMessage_JCA1._2101, applicationName, resourceAdapterModuleName, connectionPoolId);

			if (poolingChanged) {
				poolingChange.setActivated(oldPooling, newPooling, newPooling);
				change.addChildChange(poolingChange);
				updateRuntimeDescriptor(runtimeDescriptor, poolingChange.getQuery(), newPooling);
			}

			if (waitFreeConnectionChanged) {
				waitFreeConnectionChange.setActivated(oldWaitFreeConnection, newWaitFreeConnection, newWaitFreeConnection);
				change.addChildChange(waitFreeConnectionChange);
				updateRuntimeDescriptor(runtimeDescriptor, waitFreeConnectionChange.getQuery(), newWaitFreeConnection);
			}

			return;
		}

		ObjectInstance targetObjectInstance = instances.iterator().next();
		JCAConnectionFactoryInternalMBean jcaConnectionFactoryInternalMBean = MBeanServerInvocationHandler.newProxyInstance(
				mbsc, targetObjectInstance.getObjectName(), JCAConnectionFactoryInternalMBean.class, false);

		// get and update managedConnectionPool.
		ManagedConnectionPool managedConnectionPool = jcaConnectionFactoryInternalMBean.getConnectionPool();
		JCAConnectionPoolInfo poolInfo = managedConnectionPool.getPoolInfo();

		if (!Utils.equals(oldPooling, newPooling)) {
			// Defaults are filled on the object returned by clone() rather than on newPooling,
			// which is the value later recorded and written into the runtime descriptor; the
			// filled min, max, step and period go into the pool info.
			OldPoolingType newPoolingClone = (OldPoolingType) newPooling.clone();
			XmlUtils.fillDefault(newPoolingClone);

			poolInfo.setMinPoolSize(newPoolingClone.getMin());
			poolInfo.setMaxPoolSize(newPoolingClone.getMax());
			poolInfo.setPoolSizeStep(newPoolingClone.getStep());
			poolInfo.setPoolPeriod(newPoolingClone.getPeriod());

			poolingChanged = true;
		}

		if (!Utils.equals(oldWaitFreeConnection, newWaitFreeConnection)) {
			WaitFreeConnectionType newWaitFreeConnectionClone = (WaitFreeConnectionType) newWaitFreeConnection.clone();
			XmlUtils.fillDefault(newWaitFreeConnectionClone);

			// enableWait and waitTime from the defaulted copy become the pool's wait flag and its
			// wait timeout in milliseconds.
			poolInfo.setShouldWaitForConnection(newWaitFreeConnectionClone.getEnableWait());
			poolInfo.setWaitTimeoutInMillis(newWaitFreeConnectionClone.getWaitTime());

			waitFreeConnectionChanged = true;
		}

		try {
			// The values set on poolInfo are followed by destroy and initialize of the same pool;
			// if either throws, nothing is written to the runtime descriptor and the edits are
			// marked pending instead.
			managedConnectionPool.destroy();
			managedConnectionPool.initialize();
		} catch (ConnectionPoolException e) {
			if (logger.isLoggable(JeusMessage_JCA1._2102_LEVEL))
				logger.log(JeusMessage_JCA1._2102_LEVEL, JeusMessage_JCA1._2102, applicationName, resourceAdapterModuleName, connectionPoolId, e.getMessage(), e);

			// Pending nodes pass the old value as the third argument and carry a localised cause
			// built from the same message key and arguments that were logged.
			if (poolingChanged) {
				poolingChange.setPending(oldPooling, newPooling, oldPooling);
				poolingChange.setPendingCause(JeusMessageBundles.getMessage(JeusMessage_JCA1._2102, applicationName, resourceAdapterModuleName, connectionPoolId, e.getMessage()));
				change.addChildChange(poolingChange);
			}

			if (waitFreeConnectionChanged) {
				waitFreeConnectionChange.setPending(oldWaitFreeConnection, newWaitFreeConnection, oldWaitFreeConnection);
				waitFreeConnectionChange.setPendingCause(JeusMessageBundles.getMessage(JeusMessage_JCA1._2102, applicationName, resourceAdapterModuleName, connectionPoolId, e.getMessage()));
				change.addChildChange(waitFreeConnectionChange);
			}

			return;
		}

		// Only after a successful reinitialisation are the edits marked activated, with the new
		// value as the third argument, and copied into the runtime descriptor.
		if (poolingChanged) {
			poolingChange.setActivated(oldPooling, newPooling, newPooling);
			change.addChildChange(poolingChange);
			updateRuntimeDescriptor(runtimeDescriptor, poolingChange.getQuery(), newPooling);
		}

		if (waitFreeConnectionChanged) {
			waitFreeConnectionChange.setActivated(oldWaitFreeConnection, newWaitFreeConnection, newWaitFreeConnection);
			change.addChildChange(waitFreeConnectionChange);
			updateRuntimeDescriptor(runtimeDescriptor, waitFreeConnectionChange.getQuery(), newWaitFreeConnection);
		}
	}


	/**
	 * Creates the node at query when reading it returns null and otherwise updates it, so the
	 * first activated setting for a pool is added and later ones overwrite it.
	 */
	private void updateRuntimeDescriptor(Object context, String query, Object target) {
        if (Utils.read(context, query) == null) {
            Utils.create(context, query, target);
        } else {
            Utils.update(context, query, target);
        }
    }

	private ObjectName getJCAConnectionFactoryName(String serverName, String applicationName, String resourceAdapterModuleName, String connectionPoolId) {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("j2eeType", "JCAConnectionFactory");
		properties.put("JMXManager", serverName);
		properties.put("J2EEServer", serverName);
		// A missing application name is stored as the text null, so standalone modules are looked
		// up under J2EEApplication=null.
		properties.put("J2EEApplication", applicationName == null ? "null" : applicationName);
		properties.put("ResourceAdapterModule", resourceAdapterModuleName);
		properties.put("name", connectionPoolId);

		ObjectName objectName = null;

		try {
			objectName = new ObjectName(getObjectName(properties).toString() + ",*");
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}

		return objectName;
	}

	/**
	 * Builds the name in the JEUS domain from the key properties; if the name is malformed it
	 * prints the stack trace and returns null.
	 */
	private ObjectName getObjectName(Hashtable<String, String> properties) {
		ObjectName objectName = null;

		try {
			objectName = new ObjectName("JEUS", properties);
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}

		return objectName;
	}

	/**
	 * Pairs pools by connectionPoolId with a nested loop. Pools present in only one list, and
	 * pools equal to their counterpart, are not returned. Each Modify is keyed by the pool query
	 * formatted with the id.
	 */
	private List<Modify> getModifiedConnectorConnectionPoolTypes(List<ConnectorConnectionPoolType> before, List<ConnectorConnectionPoolType> after) {
		List<Modify> modified = new ArrayList<Modify>();

		for (ConnectorConnectionPoolType beforePool : before) {
			String beforePoolId = beforePool.getConnectionPoolId();

			for (ConnectorConnectionPoolType afterPool : after) {
				String afterPoolId = afterPool.getConnectionPoolId();

				if (beforePoolId.equals(afterPoolId) && !beforePool.equals(afterPool)) {
					modified.add(new Modify(String.format(CONNECTION_POOL_QUERY, beforePoolId), beforePool, afterPool));
				}
			}
		}

		return modified;
	}

	/**
	 * The returned array is the shared static field itself.
	 */
	@Override
	public String[] getQueries() {
		return CONNECTOR_SUBS;
	}
}
