/*
 * Applies live edits to a data source's connection-trace settings, one child setting at a time.
 * The constructor fixes the element path and the three child names handled here. applyChanges then
 * reads the runtime trace object and finds its change record under database, connection pool and
 * trace element. For each changed child it pushes a one-entry property map to the connection pool.
 * A child is marked activated when the pool accepts it or no pool exists yet, and pending when the
 * pool update fails or the child has no branch.
 */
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
import jeus.xml.binding.jeusDD.JdbcConnectionTraceType;

public class JdbcConnectionTraceTypeModifyHander extends AbstractJDBCModifyHandler {
	/**
	 * These names double as keys of the changes map and as the field names passed to
	 * XmlUtils.getDefaultValue when a setting is deleted.
	 */
	public static final String ENABLED = "enabled";
	
	public static final String GET_CONNECTION_TRACE = "getConnectionTrace";
	public static final String AUTO_COMMIT_TRACE = "autoCommitTrace";

	/**
	 * Each instance is bound to one data source id, which fixes both the element path and the pool
	 * that updateCP targets.
	 */
	public JdbcConnectionTraceTypeModifyHander(String dataSourceId) {
		super(dataSourceId);

		query = QueryFactory.getConnectionTrace(dataSourceId);
		// Child names this handler covers; each maps to one branch in applyChanges and one pool
		// property key.
		queries = new String[] { ENABLED, GET_CONNECTION_TRACE, AUTO_COMMIT_TRACE };
	}

	@SuppressWarnings("unchecked")
	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		// The setters below write into this object, and it is passed to
		// determineConfigurationChangeValues at the end.
		JdbcConnectionTraceType jdbcConnectionTraceTypeRuntime = (JdbcConnectionTraceType)Utils.read(observable.getRootObject(), query);
		// Walks the change tree from database to connection pool to this element; each child
		// record composed below is derived from this one.
		ConfigurationChange jdbcConnectionTraceTypeConfigurationChange = observable.getChange().getChildChange(QueryFactory.getDatabase(dataSourceId)).getChildChange(QueryFactory.getConnectionPool(dataSourceId)).getChildChange(query);
		
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();
		Map<String, Object> properties = new HashMap<String, Object>();
		for (String childQuery : changes.keySet()) {
			// The element's own entry is not a child setting; it is kept for the final
			// determineConfigurationChangeValues call.
			if (childQuery.equals("_this_")) {
				continue;
			}
			
			// The map is reused, so clearing it ensures each updateCP call carries only the
			// current child's property.
			properties.clear();
			
			Modify childModify = changes.get(childQuery);
			ConfigurationChange childConfigurationChange = composeConfigurationChange(childQuery, jdbcConnectionTraceTypeConfigurationChange);
			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, this.getClass().getSimpleName(), childModify);
			}

			if (childQuery.equals(ENABLED)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					// A Delete falls back to the default that XmlUtils.getDefaultValue reports for
					// the field instead of leaving the value unset.
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionTraceTypeRuntime.getClass(), ENABLED, Boolean.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				
				// The pool receives the value as a string, e.g. a new value true becomes
				// {EnableConnectionTrace="true"}; the cast below requires the value itself to be a
				// Boolean.
				properties.put("EnableConnectionTrace", runtimeValue.toString());
				try {
					// The runtime object is only updated after the pool accepts the change, so a
					// pool failure leaves it at its old value.
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionTraceTypeRuntime.setEnabled((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionTraceTypeRuntime.setEnabled((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "EnableConnectionTrace", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(GET_CONNECTION_TRACE)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionTraceTypeRuntime.getClass(), GET_CONNECTION_TRACE, Boolean.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("UseGetConnectionTrace", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionTraceTypeRuntime.setGetConnectionTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionTraceTypeRuntime.setGetConnectionTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "UseGetConnectionTrace", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(AUTO_COMMIT_TRACE)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionTraceTypeRuntime.getClass(), AUTO_COMMIT_TRACE, Boolean.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("UseSetAutoCommitTrace", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionTraceTypeRuntime.setAutoCommitTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionTraceTypeRuntime.setAutoCommitTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "UseSetAutoCommitTrace", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else {
				// A child without a branch above is never sent to the pool; it stays pending and
				// is logged as not dynamic.
				pending(childConfigurationChange, childModify);
				
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
				}
			}
		}

		// Runs after every child is processed; changes.get returns null when the map has no _this_
		// entry.
		determineConfigurationChangeValues(jdbcConnectionTraceTypeConfigurationChange, changes.get("_this_"), jdbcConnectionTraceTypeRuntime);
		
	}
}
