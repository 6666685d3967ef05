package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 * Applies changes to the wait-free-connection settings of a data source's connection pool:
 * whether a request waits for a free connection, and for how long. Both are pushed to the live
 * pool and then set in the runtime configuration; a removed setting goes back to its default.
 */
public class WaitFreeConnectionTypeModifyHandler extends AbstractJDBCModifyHandler {
	public static final String ENABLE_WAIT = "enableWait";
	public static final String WAIT_TIME = "waitTime";

	public WaitFreeConnectionTypeModifyHandler(String dataSourceId) {
		super(dataSourceId);
		// The wait-free-connection element of the data source's pool; the sub-queries below are
		// relative to it.
		query = QueryFactory.getConnectionPool(dataSourceId) + "." + DatabaseConnectionPoolTypeModifyHandler.WAIT_FREE_CONNECTION;
		queries = new String[] { ENABLE_WAIT, WAIT_TIME };
	}

	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		// The changes of the database and the pool must already be present, since each lookup is
		// dereferenced at once.
		ConfigurationChange waitFreeConnectionChange = observable.getChange()
				.getChildChange(QueryFactory.getDatabase(dataSourceId))
				.getChildChange(QueryFactory.getConnectionPool(dataSourceId)).getChildChange(query);
		WaitFreeConnectionType runtime = (WaitFreeConnectionType) Utils.read(observable.getRootObject(), query);
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();

		for (String childQuery : changes.keySet()) {
			// The element itself is handled after the loop, once its properties have been applied.
			if (childQuery.equals("_this_")) {
				continue;
			}
			Modify childModify = changes.get(childQuery);
			ConfigurationChange childChange = composeConfigurationChange(childQuery, waitFreeConnectionChange);

			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
						getClass().getSimpleName(), childModify);
			}

			Object value = childModify.getNewValue();
			String key;
			if (childQuery.equals(ENABLE_WAIT)) {
				key = "EnableWait";
				// A removed or null value goes back to the schema default of the binding.
				if (childModify instanceof Delete || value == null) {
					value = XmlUtils.getDefaultValue(WaitFreeConnectionType.class, ENABLE_WAIT, Boolean.class);
				}
			} else {
				key = "WaitTime";
				if (childModify instanceof Delete || value == null) {
					value = XmlUtils.getDefaultValue(WaitFreeConnectionType.class, WAIT_TIME, Long.class);
				}
			}

			Map<String, Object> properties = new HashMap<String, Object>();
			// The pool takes every value as a string.
			properties.put(key, String.valueOf(value));
			try {
				// The pool is updated before the runtime value, so a pool failure leaves the
				// runtime value unchanged and the change pending.
				jdbcResourceInternal.updateCP(dataSourceId, properties);
				set(runtime, childQuery, value);
				activated(childChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
					logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
			} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
				set(runtime, childQuery, value);
				activated(childChange, childModify);
				JDBCModifyHandlerHelper.setProperty(dataSourceId, key, String.valueOf(value));
			} catch (ConnectionPoolException connectionPoolException) {
				pending(childChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
					logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query,
							connectionPoolException);
				}
			}
		}
		if (changes.get("_this_") != null) {
			determineConfigurationChangeValues(waitFreeConnectionChange, changes.get("_this_"), runtime);
		}
	}

	private static void set(WaitFreeConnectionType runtime, String childQuery, Object value) {
		if (runtime == null) {
			return;
		}
		if (childQuery.equals(ENABLE_WAIT)) {
			// The value must be a Boolean here and a Long for waitTime, whether it came from the
			// change or from the default.
			runtime.setEnableWait((Boolean) value);
		} else {
			runtime.setWaitTime((Long) value);
		}
	}
}
