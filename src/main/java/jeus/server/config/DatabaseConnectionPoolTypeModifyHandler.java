/*
 * Applies runtime edits to one data source's connection-pool settings and records how each edit
 * ended. The constructor fixes the pool's query path, the child names it handles, and four
 * observers that wrap nested handlers for pooling, wait-free-connection, connection-validation and
 * connection-trace elements. applyChanges reads the live DatabaseConnectionPoolType and its
 * ConfigurationChange node, then handles each changed child in one of three ways: it hands it to
 * an observer, it pushes a property map through JDBCResourceInternal.updateCP before updating the
 * descriptor, or it marks the change pending. For a pushed change, success or a
 * ConnectionPoolNotCreatedException marks the change activated, while any other
 * ConnectionPoolException marks it pending and leaves the descriptor unchanged. The "_this_" entry
 * is skipped in the loop and settled last through determineConfigurationChangeValues.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.management.JDBCResourceInternal;
import jeus.server.config.observer.Add;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.JdbcConnectionValidationType;

/**
 * Handles the connection-pool element of the data source named by dataSourceId, which the
 * superclass keeps along with query, queries and logger.
 */
public class DatabaseConnectionPoolTypeModifyHandler extends AbstractJDBCModifyHandler {
	/**
	 * Child element names that appear as keys in the changes map passed to applyChanges; each
	 * branch there compares the key against one of these strings.
	 */
	public static final String POOLING = "pooling";
	public static final String WAIT_FREE_CONNECTION = "waitFreeConnection";
	public static final String DELEGATION_DATASOURCE = "delegationDatasource";
	public static final String MAX_USE_COUNT = "maxUseCount";
	public static final String CONNECTION_VALIDATION = "connectionValidation";
	public static final String STMT_CACHING_SIZE = "stmtCachingSize";
	public static final String STMT_FETCH_SIZE = "stmtFetchSize";
	public static final String CONNECTION_TRACE = "connectionTrace";
	public static final String USE_SQL_TRACE = "useSqlTrace";
	public static final String KEEP_CONNECTION_HANDLE_OPEN = "keepConnectionHandleOpen";
	public static final String DELEGATION_DBA = "delegationDba";
	public static final String DBA_TIMEOUT = "dbaTimeout";
	public static final String INIT_SQL = "initSql";
	
	/**
	 * Built once in the constructor and reused on every applyChanges call; each one receives the
	 * old and new values of its whole nested element and sets that element's change status itself.
	 */
	Observer poolingTypeObserver;
	Observer waitFreeConnectionTypeObserver;
	Observer connectionValidationTypeObserver;
	Observer connectionTraceTypeObserver;

	/**
	 * Value put into the property map for a deleted DelegationDataSource and for a deleted
	 * connection validation, where it goes under CheckQuery.
	 */
	static final String EMPTY_STRING = "";
	
	/**
	 * Derives every path from dataSourceId, so one instance serves exactly one data source.
	 */
	public DatabaseConnectionPoolTypeModifyHandler(String dataSourceId) {
		super(dataSourceId);
		// This path is used to read the live descriptor, to find the matching change node under
		// the database node, and as the argument of every log message below.
		query = QueryFactory.getConnectionPool(dataSourceId);
		// Thirteen names are listed here, but only ten of them have their own branch in
		// applyChanges; delegationDba, dbaTimeout and initSql fall through to the final
		// not-dynamic pending branch.
		queries = new String[] {
			POOLING,
			WAIT_FREE_CONNECTION,
			DELEGATION_DATASOURCE,
			MAX_USE_COUNT,
			CONNECTION_VALIDATION,
			STMT_CACHING_SIZE,
			STMT_FETCH_SIZE,
			CONNECTION_TRACE,
			USE_SQL_TRACE,
			KEEP_CONNECTION_HANDLE_OPEN,
			DELEGATION_DBA,
			DBA_TIMEOUT,
			INIT_SQL
		};
		// Each nested handler is given the same dataSourceId and then wrapped by ObserverFactory,
		// so these elements follow their own handlers' rules rather than the branches in this
		// class.
		poolingTypeObserver = ObserverFactory.getObserver(new OldPoolingTypeModifyHandler(dataSourceId));
		waitFreeConnectionTypeObserver = ObserverFactory.getObserver(new WaitFreeConnectionTypeModifyHandler(dataSourceId));
		connectionValidationTypeObserver = ObserverFactory.getObserver(new JdbcConnectionValidationTypeModifyHandler(dataSourceId));
		connectionTraceTypeObserver = ObserverFactory.getObserver(new JdbcConnectionTraceTypeModifyHander(dataSourceId));
	}

	/**
	 * Walks every changed child of the pool element and, for each one, first updates the live
	 * pool, then the in-memory descriptor, and last the change record, in that order. If updateCP
	 * fails, the descriptor is not touched and the change is recorded as pending.
	 */
	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes) {
		// The object returned here is the descriptor that every setter below modifies, so the
		// effect of a successful change shows in the root object held by the observable.
		DatabaseConnectionPoolType databaseConnectionPoolTypeRuntime = (DatabaseConnectionPoolType)Utils.read(observable.getRootObject(), query);
		// Moves down from the database node to the pool node; each child's record is then built or
		// found under this node by composeConfigurationChange.
		ConfigurationChange databaseConnectionPoolTypeConfigurationChange = observable.getChange().getChildChange(QueryFactory.getDatabase(dataSourceId)).getChildChange(query);
		// One shared instance receives every updateCP call for this data source.
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();
		
		ConfigurationChange childConfigurationChange;
		Object runtimeValue;
		Modify childModify;
		// A single map is reused for every child and cleared at the start of each pass, so one
		// updateCP call carries only the keys of the current child. For example, a maxUseCount
		// change sends only {"MaxUseCount": "100"}.
		Map<String, Object> properties = new HashMap<String, Object>();

		// The order follows the map's own key order, and each child gets its own updateCP call, so
		// an early failure does not stop later children from being applied.
		for(String childQuery : changes.keySet()) {
			// The entry for the pool element itself is not a child change; it is passed to
			// determineConfigurationChangeValues after the loop.
			if (childQuery.equals("_this_")) {
				continue;
			}
			properties.clear();
			
			childModify = changes.get(childQuery);
			// The record made here is the one that activated or pending marks for this child.
			childConfigurationChange = composeConfigurationChange(childQuery, databaseConnectionPoolTypeConfigurationChange);
			
			// Logged once for every child except "_this_", before it is dispatched, including
			// children that later end up pending.
			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, getClass().getSimpleName(), childModify);
			}
			
			// Pooling, wait-free-connection and connection-trace changes are passed on whole to
			// their observers, and this loop sets no status for them.
			if (childQuery.equals(POOLING)) {
				poolingTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
				continue; // Continue Modify
			}

			if (childQuery.equals(WAIT_FREE_CONNECTION)) {
				waitFreeConnectionTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
				continue; // Continue Modify
			}

			// The delegation data source is pushed to the pool as a String under
			// DelegationDataSource.
			if (childQuery.equals(DELEGATION_DATASOURCE)) {
				// A deletion sends EMPTY_STRING to the pool but sets the descriptor field to null,
				// so the pool and the descriptor hold different representations of "unset".
				if (childModify instanceof Delete) {
					properties.put("DelegationDataSource", EMPTY_STRING);
					try {
						// updateCP may throw ConnectionPoolNotCreatedException, which is caught
						// before the general ConnectionPoolException, so its handler runs instead
						// of the pending path.
						jdbcResourceInternal.updateCP(dataSourceId, properties);
						// Runs only after updateCP returns normally, which keeps the descriptor
						// from running ahead of the pool.
						databaseConnectionPoolTypeRuntime.setDelegationDatasource(null);
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
					} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
						// Modify Descriptor
						databaseConnectionPoolTypeRuntime.setDelegationDatasource(null);
						// When no pool exists yet, the deletion is still treated as applied: the
						// descriptor is updated, the change is marked activated, and the property
						// is then stored as null through JDBCModifyHandlerHelper.
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
						// Modify Properties
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "DelegationDataSource", null);
					} catch (ConnectionPoolException connectionPoolException) {
						// Any other pool failure leaves the descriptor as it was and records the
						// deletion as pending.
						pending(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
							logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
						}
					}
					continue; // Continue Modify
				}
				// For an Add or a Modify, the new value must be a non-null String, because both
				// toString and the cast below rely on it.
				runtimeValue = childModify.getNewValue();
				properties.put("DelegationDataSource", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					// Set only after the pool has accepted the value.
					databaseConnectionPoolTypeRuntime.setDelegationDatasource((String)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setDelegationDatasource((String)runtimeValue);
					// Follows the same not-created path as the deletion, except that the helper
					// stores the new String instead of null.
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "DelegationDataSource", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					// The descriptor keeps its old value here.
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}

			// Integer children follow one pattern: a Delete falls back to the schema default and
			// any other change uses the new value. The value is sent as a String, and the
			// descriptor is set with the Integer.
			if (childQuery.equals(MAX_USE_COUNT)) {
				if (childModify instanceof Delete) {
					// A deletion resets the field to the default that XmlUtils.getDefaultValue
					// reports for the descriptor class, rather than clearing it.
					runtimeValue = XmlUtils.getDefaultValue(databaseConnectionPoolTypeRuntime.getClass(), MAX_USE_COUNT, Integer.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// Worked example: a new value of 100 is sent as "100", and after updateCP succeeds
				// setMaxUseCount(100) stores the Integer.
				properties.put("MaxUseCount", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					// Non-deleting changes must carry an Integer new value, or this cast fails.
					databaseConnectionPoolTypeRuntime.setMaxUseCount((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setMaxUseCount((Integer)runtimeValue);
					// With no pool yet, the Integer itself, not its String form, is handed to
					// JDBCModifyHandlerHelper.
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "MaxUseCount", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					// Pending here means the pool kept its previous count and so did the
					// descriptor.
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}

			// There are three cases: Add pushes the fields of the new element, Delete pushes an
			// empty CheckQuery and removes the element, and any other change is handed to the
			// validation observer.
			if (childQuery.equals(CONNECTION_VALIDATION)) {
				// Only fields whose isSet check is true are put into the map, so unset fields are
				// not sent to the pool at all.
				if (childModify instanceof Add) {
					runtimeValue = childModify.getNewValue();

					// The new value of an Add must be a whole JdbcConnectionValidationType.
					JdbcConnectionValidationType newJdbcConnectionValidationType = (JdbcConnectionValidationType)runtimeValue;
					if (newJdbcConnectionValidationType.isSetCheckQuery()) {
						properties.put("CheckQuery", newJdbcConnectionValidationType.getCheckQuery().toString());
					}
					// The numeric fields are sent as Strings, in the same way as CheckQuery.
					if (newJdbcConnectionValidationType.isSetCheckQueryTimeout()) {
						properties.put("CheckQueryTimeout", newJdbcConnectionValidationType.getCheckQueryTimeout().toString());
					}
					if (newJdbcConnectionValidationType.isSetNonValidationInterval()) {
						properties.put("NonValidationInterval", newJdbcConnectionValidationType.getNonValidationInterval().toString());
					}
					if (newJdbcConnectionValidationType.isSetCheckQueryPeriod()) {
						properties.put("CheckQueryPeriod", newJdbcConnectionValidationType.getCheckQueryPeriod().toString());
					}
					if (newJdbcConnectionValidationType.isSetCheckQueryRetrialCount()) {
						properties.put("CheckQueryRetrialCount", newJdbcConnectionValidationType.getCheckQueryRetrialCount().toString());
					}
					if (newJdbcConnectionValidationType.isSetDestroyPolicyOnCheckQuery()) {
						// The enum is sent by its value() string, not by toString.
						properties.put("DestroyPolicyOnCheckQuery", newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery().value());
					}
					try {
						jdbcResourceInternal.updateCP(dataSourceId, properties);
						// The descriptor gets the clone rather than the instance held by the
						// change.
						databaseConnectionPoolTypeRuntime.setConnectionValidation((JdbcConnectionValidationType)newJdbcConnectionValidationType.clone());
						// One sub-change is recorded for each field of the new element that is
						// set, using the query names from the validation handler. Names that match
						// none of the seven tests below produce no record.
						for(String subQuery : new JdbcConnectionValidationTypeModifyHandler(null).getQueries()) {
							if ("checkQueryClass".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryClass()) {
									// checkQueryClass is left pending
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									// Of the sub-records built after the pool accepted the update,
									// checkQueryClass alone is recorded as pending, because no
									// property for it was put into the map sent to updateCP.
									subConfigurationChange.setPending();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryClass(), null);	
								}
								
								continue; // Do not apply changes for child
							}
							// The remaining fields were sent to the pool, so they are recorded as
							// activated, with the new value given both as the second and the third
							// argument.
							if ("checkQuery".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQuery(), newJdbcConnectionValidationType.getCheckQuery());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryTimeout".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryTimeout()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryTimeout(), newJdbcConnectionValidationType.getCheckQueryTimeout());
								}
								continue; // Do not apply changes for child
							}
							if ("nonValidationInterval".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetNonValidationInterval()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getNonValidationInterval(), newJdbcConnectionValidationType.getNonValidationInterval());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryPeriod".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryPeriod()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryPeriod(), newJdbcConnectionValidationType.getCheckQueryPeriod());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryRetrialCount".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryRetrialCount()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryRetrialCount(), newJdbcConnectionValidationType.getCheckQueryRetrialCount());
								}
								continue; // Do not apply changes for child
							}
							if ("destroyPolicyOnCheckQuery".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetDestroyPolicyOnCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery(), newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery());
								}
								continue; // Do not apply changes for child
							}							
						}
						// The parent validation record is marked only after all of its sub-records
						// have been attached.
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
					} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
						// Modify Descriptor
						databaseConnectionPoolTypeRuntime.setConnectionValidation((JdbcConnectionValidationType)newJdbcConnectionValidationType.clone());
						for(String subQuery : new JdbcConnectionValidationTypeModifyHandler(null).getQueries()) {
							if ("checkQueryClass".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryClass()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									// Because no running pool exists here, checkQueryClass is
									// recorded as activated instead of pending, though its third
									// value is still null.
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryClass(), null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQuery".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQuery(), newJdbcConnectionValidationType.getCheckQuery());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryTimeout".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryTimeout()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryTimeout(), newJdbcConnectionValidationType.getCheckQueryTimeout());
								}
								continue; // Do not apply changes for child
							}
							if ("nonValidationInterval".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetNonValidationInterval()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getNonValidationInterval(), newJdbcConnectionValidationType.getNonValidationInterval());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryPeriod".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryPeriod()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryPeriod(), newJdbcConnectionValidationType.getCheckQueryPeriod());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryRetrialCount".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetCheckQueryRetrialCount()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getCheckQueryRetrialCount(), newJdbcConnectionValidationType.getCheckQueryRetrialCount());
								}
								continue; // Do not apply changes for child
							}
							if ("destroyPolicyOnCheckQuery".equals(subQuery)) {
								if (newJdbcConnectionValidationType.isSetDestroyPolicyOnCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(null, newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery(), newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery());
								}
								continue; // Do not apply changes for child
							}							
						}
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
						// Modify Properties
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "CheckQuery", newJdbcConnectionValidationType.getCheckQuery());
						// This call and the CheckQuery call just before it store all six
						// properties whether or not each field is set, so an unset field passes
						// whatever its getter returns.
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "CheckQueryTimeout", newJdbcConnectionValidationType.getCheckQueryTimeout());
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "NonValidationInterval", newJdbcConnectionValidationType.getNonValidationInterval());
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "CheckQueryPeriod", newJdbcConnectionValidationType.getCheckQueryPeriod());
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "CheckQueryRetrialCount", newJdbcConnectionValidationType.getCheckQueryRetrialCount());
						JDBCModifyHandlerHelper.setProperty(dataSourceId, "DestroyPolicyOnCheckQuery", newJdbcConnectionValidationType.getDestroyPolicyOnCheckQuery());
						// Adding a validation element in the not-created case also turns on the
						// helper's connection-validation flag, and the matching Delete path turns
						// it off.
						JDBCModifyHandlerHelper.setNeedConnectionValidation(dataSourceId, true);
					} catch (ConnectionPoolException connectionPoolException) {
						// updateCP failed before the sub-record loop ran, so a pending Add leaves
						// no sub-records and the descriptor keeps its previous validation element.
						pending(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
							logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
						}
					}
				} else if (childModify instanceof Delete) {
					// A deletion sends only an empty CheckQuery; the other validation properties
					// are not included in the map.
					properties.put("CheckQuery", EMPTY_STRING);

					// The current element is read before any change, because its set fields supply
					// the old values for the sub-records built below.
					JdbcConnectionValidationType connectionValidationTypeRuntime = databaseConnectionPoolTypeRuntime.getConnectionValidation();
					try {
						jdbcResourceInternal.updateCP(dataSourceId, properties);
						for(String subQuery : new JdbcConnectionValidationTypeModifyHandler(null).getQueries()) {
							if ("checkQueryClass".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryClass()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									// For a deleted checkQueryClass, the old class name is given
									// as the third argument, while every other deleted field gets
									// null there.
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryClass(), null, connectionValidationTypeRuntime.getCheckQueryClass());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQuery".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									// Deleted fields record the old value first and null for both
									// the new and the third value.
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQuery(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryTimeout".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryTimeout()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryTimeout(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("nonValidationInterval".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetNonValidationInterval()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getNonValidationInterval(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryPeriod".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryPeriod()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryPeriod(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryRetrialCount".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryRetrialCount()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryRetrialCount(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("destroyPolicyOnCheckQuery".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetDestroyPolicyOnCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getDestroyPolicyOnCheckQuery(), null, null);
								}
								continue; // Do not apply changes for child
							}							
						}
						// The whole validation element is removed from the descriptor only after
						// its sub-records are in place.
						databaseConnectionPoolTypeRuntime.setConnectionValidation(null);
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
					} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
						// Modify Descriptor
						for(String subQuery : new JdbcConnectionValidationTypeModifyHandler(null).getQueries()) {
							if ("checkQueryClass".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryClass()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryClass(), null, connectionValidationTypeRuntime.getCheckQueryClass());
								}
								continue; // Do not apply changes for child
							}
							if ("checkQuery".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQuery(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryTimeout".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryTimeout()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryTimeout(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("nonValidationInterval".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetNonValidationInterval()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getNonValidationInterval(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryPeriod".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryPeriod()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryPeriod(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("checkQueryRetrialCount".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetCheckQueryRetrialCount()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getCheckQueryRetrialCount(), null, null);
								}
								continue; // Do not apply changes for child
							}
							if ("destroyPolicyOnCheckQuery".equals(subQuery)) {
								if (connectionValidationTypeRuntime.isSetDestroyPolicyOnCheckQuery()) {
									ConfigurationChange subConfigurationChange = new ConfigurationChange(childConfigurationChange.getQuery(), subQuery);
									childConfigurationChange.addChildChange(subConfigurationChange);
									subConfigurationChange.setActivated();
									subConfigurationChange.setValues(connectionValidationTypeRuntime.getDestroyPolicyOnCheckQuery(), null, null);
								}
								continue; // Do not apply changes for child
							}
						}
						// The not-created Delete path records the same sub-records and removes the
						// element, then turns off the helper's connection-validation flag instead
						// of storing individual properties.
						databaseConnectionPoolTypeRuntime.setConnectionValidation(null);
						activated(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
							logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
						}
						// Modify Properties
						JDBCModifyHandlerHelper.setNeedConnectionValidation(dataSourceId, false);
					} catch (ConnectionPoolException connectionPoolException) {
						// On failure, no sub-records exist and the descriptor keeps its validation
						// element.
						pending(childConfigurationChange, childModify);
						if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
							logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
						}
					}
				} else {
					// A Modify, where the element exists before and after, is left to the
					// validation observer, which handles the changed fields itself.
					connectionValidationTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
				}
				continue; // Continue Modify
			}
			// Statement caching size follows the Integer pattern used for maxUseCount, under the
			// pool key StatementCachingSize.
			if (childQuery.equals(STMT_CACHING_SIZE)) {
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(databaseConnectionPoolTypeRuntime.getClass(), STMT_CACHING_SIZE, Integer.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// For example, a new size of 50 is sent as "50" and stored in the descriptor as
				// Integer 50.
				properties.put("StatementCachingSize", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					databaseConnectionPoolTypeRuntime.setStmtCachingSize((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setStmtCachingSize((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "StatementCachingSize", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}

			// Statement fetch size follows the same pattern, under the pool key
			// StatementFetchSize.
			if (childQuery.equals(STMT_FETCH_SIZE)) {
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(databaseConnectionPoolTypeRuntime.getClass(), STMT_FETCH_SIZE, Integer.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// Deleting this field sends the String form of the schema default returned above.
				properties.put("StatementFetchSize", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					databaseConnectionPoolTypeRuntime.setStmtFetchSize((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setStmtFetchSize((Integer)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "StatementFetchSize", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}

			// The trace element is delegated whole, like pooling, and receives no status from this
			// loop.
			if (childQuery.equals(CONNECTION_TRACE)) {
				connectionTraceTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
				continue; // Continue Modify
			}

			// Boolean children use the same pattern as the Integer ones, except that a deletion
			// takes a Boolean default and the descriptor setter takes a Boolean.
			if (childQuery.equals(USE_SQL_TRACE)) {
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(databaseConnectionPoolTypeRuntime.getClass(), USE_SQL_TRACE, Boolean.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				// For example, a new value of true is sent as "true" under UseSqlTrace.
				properties.put("UseSqlTrace", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					databaseConnectionPoolTypeRuntime.setUseSqlTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setUseSqlTrace((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "UseSqlTrace", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}

			// Keep-connection-handle-open is the last child with its own branch and follows the
			// Boolean pattern under KeepConnectionHandleOpen.
			if (childQuery.equals(KEEP_CONNECTION_HANDLE_OPEN)) {
				if (childModify instanceof Delete) {
					runtimeValue = XmlUtils.getDefaultValue(databaseConnectionPoolTypeRuntime.getClass(), KEEP_CONNECTION_HANDLE_OPEN, Boolean.class);
				} else {
					runtimeValue = childModify.getNewValue();
				}
				properties.put("KeepConnectionHandleOpen", runtimeValue.toString());
				try {
					jdbcResourceInternal.updateCP(dataSourceId, properties);
					databaseConnectionPoolTypeRuntime.setKeepConnectionHandleOpen((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
				} catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException) {
					// Modify Descriptor
					databaseConnectionPoolTypeRuntime.setKeepConnectionHandleOpen((Boolean)runtimeValue);
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL)) {
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					}
					// Modify Properties
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "KeepConnectionHandleOpen", runtimeValue);
				} catch (ConnectionPoolException connectionPoolException) {
					// The pool keeps its current handle setting, and so does the descriptor.
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL)) {
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414, query, connectionPoolException);
					}
				}
				continue; // Continue Modify
			}
			
			// Any other change cannot be applied at runtime
			pending(childConfigurationChange, childModify);
			// Keys reach this point only if no branch above matched, for example delegationDba,
			// dbaTimeout, initSql or an unlisted name, and each is logged as not dynamic.
			if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
				logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
			}	
		}
		// Runs once, after every child has been handled. It passes the "_this_" entry, or null
		// when the map has none, together with the descriptor as it stands after all updates.
		determineConfigurationChangeValues(databaseConnectionPoolTypeConfigurationChange, changes.get("_this_"), databaseConnectionPoolTypeRuntime);
	}

}
