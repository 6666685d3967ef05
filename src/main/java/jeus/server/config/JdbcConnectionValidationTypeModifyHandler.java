/*
 * Applies live edits to a data source's connection-validation settings: the check query text, its
 * timeout, the non-validation interval, the check period, the retrial count and the destroy
 * policy. applyChanges reads the runtime validation object and finds its change record beneath
 * database and connection pool. For each changed child it builds a one-entry property map and
 * calls updateCP. On success, or when no pool exists yet, it writes the value into the runtime
 * object and marks the child activated. Pool failures and children without a branch are marked
 * pending, and the element-level entry is settled last.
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
import jeus.xml.binding.jeusDD.DestroyPolicyOnCheckQueryType;
import jeus.xml.binding.jeusDD.JdbcConnectionValidationType;

public class JdbcConnectionValidationTypeModifyHandler extends AbstractJDBCModifyHandler {
	
	public static final String CHECK_QUERY = "checkQuery";

	public static final String CHECK_QUERY_TIMEOUT = "checkQueryTimeout";

	public static final String NON_VALIDATION_INTERVAL = "nonValidationInterval";

	public static final String CHECK_QUERY_PERIOD = "checkQueryPeriod";

	public static final String CHECK_QUERY_RETRIAL_COUNT = "checkQueryRetrialCount";

	public static final String DESTROY_POLICY_ON_CHECK_QUERY = "destroyPolicyOnCheckQuery";
	
	/**
	 * Package-private and listed in queries, but applyChanges has no branch for it, so a change to
	 * it falls to the final else and stays pending.
	 */
	static final String CHECK_QUERY_CLASS = "checkQueryClass";

	/**
	 * Each instance is bound to one data source id, which fixes both the element path and the pool
	 * that updateCP targets.
	 */
	public JdbcConnectionValidationTypeModifyHandler(String dataSourceId) {
		super(dataSourceId);

		query = QueryFactory.getConnectionValidation(dataSourceId);
		// Seven child names; six of them have a live branch in applyChanges.
		queries = new String[] {CHECK_QUERY, CHECK_QUERY_TIMEOUT, NON_VALIDATION_INTERVAL, CHECK_QUERY_PERIOD, CHECK_QUERY_RETRIAL_COUNT, DESTROY_POLICY_ON_CHECK_QUERY, CHECK_QUERY_CLASS};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		// Runtime validation object; each branch's setter writes into it once the value is
		// accepted.
		JdbcConnectionValidationType jdbcConnectionValidationTypeRuntime = (JdbcConnectionValidationType)Utils.read(observable.getRootObject(), query);
		// Navigates database, then connection pool, then this element; the per-child records are
		// composed from this one.
		ConfigurationChange jdbcConnectionValidationTypeConfigurationChange = observable.getChange().getChildChange(QueryFactory.getDatabase(dataSourceId)).getChildChange(QueryFactory.getConnectionPool(dataSourceId)).getChildChange(query);
		
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();
		Map<String, Object> properties = new HashMap<String, Object>();
		for (String childQuery : changes.keySet()) {
			// The element's own entry is reserved for the closing
			// determineConfigurationChangeValues call.
			if (childQuery.equals("_this_")) {
				continue;
			}

			// Clearing the shared map keeps each updateCP call to the single property of the
			// current child.
			properties.clear();

			Modify childModify = changes.get(childQuery);
			ConfigurationChange childConfigurationChange = composeConfigurationChange(childQuery, jdbcConnectionValidationTypeConfigurationChange);
			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, this.getClass().getSimpleName(), childModify);
			}

			if (childQuery.equals(CHECK_QUERY)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					// Unlike the other children, deleting the check query does not look up a
					// default; it sets an empty string, which is sent to the pool and stored as
					// is.
					runtimeValue = "";
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("CheckQuery", runtimeValue.toString());
				try {
					// The pool is updated before the runtime setter, so a ConnectionPoolException
					// thrown here skips the setter and activated, leaving the child pending and
					// the runtime value as it was.
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setCheckQuery((String)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setCheckQuery((String)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "CheckQuery", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(CHECK_QUERY_TIMEOUT)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					// Numeric settings read their default as Long; a non-Delete value must also be
					// a Long for the casts in the setter calls.
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionValidationTypeRuntime.getClass(), CHECK_QUERY_TIMEOUT, Long.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				// Example: a new timeout of 5000L yields {CheckQueryTimeout="5000"} for updateCP,
				// then setCheckQueryTimeout(5000L) once the pool accepts it.
				properties.put("CheckQueryTimeout", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setCheckQueryTimeout((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setCheckQueryTimeout((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "CheckQueryTimeout", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(NON_VALIDATION_INTERVAL)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionValidationTypeRuntime.getClass(), NON_VALIDATION_INTERVAL, Long.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("NonValidationInterval", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setNonValidationInterval((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setNonValidationInterval((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "NonValidationInterval", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(CHECK_QUERY_PERIOD)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionValidationTypeRuntime.getClass(), CHECK_QUERY_PERIOD, Long.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("CheckQueryPeriod", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setCheckQueryPeriod((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setCheckQueryPeriod((Long)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "CheckQueryPeriod", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(CHECK_QUERY_RETRIAL_COUNT)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					// The retrial count is the one Integer setting, so its default lookup and
					// casts use Integer rather than Long.
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionValidationTypeRuntime.getClass(), CHECK_QUERY_RETRIAL_COUNT, Integer.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				properties.put("CheckQueryRetrialCount", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setCheckQueryRetrialCount((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setCheckQueryRetrialCount((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "CheckQueryRetrialCount", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else if (childQuery.equals(DESTROY_POLICY_ON_CHECK_QUERY)) {
				Object runtimeValue = null;
				if (childModify instanceof Delete) {
					// The destroy policy default is read as the DestroyPolicyOnCheckQueryType
					// value type itself.
					runtimeValue = XmlUtils.getDefaultValue(jdbcConnectionValidationTypeRuntime.getClass(), DESTROY_POLICY_ON_CHECK_QUERY, DestroyPolicyOnCheckQueryType.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}

				// The pool receives the policy in its toString form, while the runtime setter and
				// the helper receive the typed value.
				properties.put("DestroyPolicyOnCheckQuery", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					jdbcConnectionValidationTypeRuntime.setDestroyPolicyOnCheckQuery((DestroyPolicyOnCheckQueryType)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException onfe) {
					jdbcConnectionValidationTypeRuntime.setDestroyPolicyOnCheckQuery((DestroyPolicyOnCheckQueryType)runtimeValue);
					activated(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId , "DestroyPolicyOnCheckQuery", runtimeValue);
				} catch (ConnectionPoolException e) {
					pending(childConfigurationChange, childModify);
					
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, e);
					}
				}
			} else {
				// Reached by checkQueryClass and any other unmatched child: nothing is sent to the
				// pool, and the change stays pending and is logged as not dynamic.
				pending(childConfigurationChange, childModify);
				
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
				}
			}
		}

		// Settles the element-level record after all children, using the _this_ entry (null if
		// absent) and the updated runtime object.
		determineConfigurationChangeValues(jdbcConnectionValidationTypeConfigurationChange, changes.get("_this_"), jdbcConnectionValidationTypeRuntime);
	}
}
