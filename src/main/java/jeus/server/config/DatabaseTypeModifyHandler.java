package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ActionOnResourceLeakType;
import jeus.xml.binding.jeusDD.AutoCommitType;
import jeus.xml.binding.jeusDD.DatabaseType;

/**
 * Applies edits of one database data source. The user, password, auto-commit, leak action and
 * statement query timeout are pushed to the live pool; connection pool edits go to their own
 * handler; every other property needs a restart and is left pending.
 */
public class DatabaseTypeModifyHandler extends AbstractJDBCModifyHandler {
	/**
	 * These names are both keys in the changes map and the selectors for the pool property keys
	 * used in applyChanges.
	 */
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String AUTO_COMMIT = "autoCommit";
	public static final String ACTION_ON_CONNECTION_LEAK = "actionOnConnectionLeak";
	public static final String STMT_QUERY_TIMEOUT = "stmtQueryTimeout";
	public static final String CONNECTION_POOL = "connectionPool";

	private final Observer connectionPoolTypeObserver;

	public DatabaseTypeModifyHandler(String dataSourceId) {
		super(dataSourceId);
		query = QueryFactory.getDatabase(dataSourceId);
		// Only the sub-queries listed here are compared by ModifyHandlerObserver; a property left
		// out never reaches applyChanges.
		queries = new String[] { USER, PASSWORD, AUTO_COMMIT, ACTION_ON_CONNECTION_LEAK, STMT_QUERY_TIMEOUT,
				CONNECTION_POOL, "dataSourceClassName", "dataSourceType", "databaseName", "description",
				"driverType", "exportName", "isolationLevel", "loginTimeout", "poolDestroyTimeout", "portNumber",
				"property", "serverName", "supportXaEmulation", "vendor" };
		// Built once per data source; every connection pool edit is forwarded to it.
		connectionPoolTypeObserver = ObserverFactory.getObserver(new DatabaseConnectionPoolTypeModifyHandler(dataSourceId));
	}

	/**
	 * Each changed sub-query is applied on its own, so a failure leaves only that child pending.
	 * The "_this_" entry is skipped in the loop and used last.
	 */
	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		DatabaseType databaseTypeRuntime = (DatabaseType) Utils.read(observable.getRootObject(), query);
		ConfigurationChange databaseTypeConfigurationChange = composeConfigurationChange(null, observable.getChange());
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();
		Map<String, Object> properties = new HashMap<String, Object>();

		for (String childQuery : changes.keySet()) {
			if (childQuery.equals("_this_")) {
				continue;
			}
			Modify childModify = changes.get(childQuery);
			ConfigurationChange childConfigurationChange = composeConfigurationChange(childQuery, databaseTypeConfigurationChange);

			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
						getClass().getSimpleName(), childModify);
			}

			if (childQuery.equals(CONNECTION_POOL)) {
				connectionPoolTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
				continue;
			}

			// A deleted property goes to the pool as null, which toText sends as an empty string.
			Object newValue = childModify instanceof Delete ? null : childModify.getNewValue();
			String key;
			if (childQuery.equals(USER)) {
				key = "User";
			} else if (childQuery.equals(PASSWORD)) {
				key = "Password";
			} else if (childQuery.equals(AUTO_COMMIT)) {
				key = "AutoCommit";
			} else if (childQuery.equals(ACTION_ON_CONNECTION_LEAK)) {
				key = "ActionOnConnectionLeak";
			} else if (childQuery.equals(STMT_QUERY_TIMEOUT)) {
				key = "StatementQueryTimeout";
			} else {
				// Any other property cannot be changed while running and is left pending.
				pending(childConfigurationChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
							"This is not a dynamic configuration.");
				}
				continue;
			}

			// The map is reused and cleared, so each updateCP call carries exactly one property.
			properties.clear();
			String text = toText(newValue);
			properties.put(key, text);
			try {
				jdbcResourceInternal.updateCP(dataSourceId, properties);
				// The descriptor changes only after the pool accepts the value.
				setRuntime(databaseTypeRuntime, childQuery, newValue);
				activated(childConfigurationChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
					logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
			} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
				// No pool yet: the descriptor alone takes the value, and the pool is made with it.
				setRuntime(databaseTypeRuntime, childQuery, newValue);
				activated(childConfigurationChange, childModify);
				JDBCModifyHandlerHelper.setProperty(dataSourceId, key, text);
			} catch (ConnectionPoolException connectionPoolException) {
				// Any other pool failure leaves both the descriptor and the pool unchanged.
				pending(childConfigurationChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
					logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query,
							connectionPoolException);
				}
			}
		}
		// Whole-element values are set after the runtime descriptor has taken the dynamic edits.
		determineConfigurationChangeValues(databaseTypeConfigurationChange, changes.get("_this_"), databaseTypeRuntime);
	}

	/**
	 * Null becomes "". Enum values are sent by their value() text, not the Java constant name, and
	 * anything else by toString.
	 */
	private static String toText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof AutoCommitType) {
			return ((AutoCommitType) value).value();
		}
		if (value instanceof ActionOnResourceLeakType) {
			return ((ActionOnResourceLeakType) value).value();
		}
		return value.toString();
	}

	/**
	 * Does nothing when the data source is missing at runtime or the sub-query is not one of the
	 * five dynamic ones. The casts follow the bound field types; the timeout is a Long.
	 */
	private static void setRuntime(DatabaseType runtime, String childQuery, Object value) {
		if (runtime == null) {
			return;
		}
		if (childQuery.equals(USER)) {
			runtime.setUser((String) value);
		} else if (childQuery.equals(PASSWORD)) {
			runtime.setPassword((String) value);
		} else if (childQuery.equals(AUTO_COMMIT)) {
			runtime.setAutoCommit((AutoCommitType) value);
		} else if (childQuery.equals(ACTION_ON_CONNECTION_LEAK)) {
			runtime.setActionOnConnectionLeak((ActionOnResourceLeakType) value);
		} else if (childQuery.equals(STMT_QUERY_TIMEOUT)) {
			runtime.setStmtQueryTimeout((Long) value);
		}
	}
}
