/*
 * Applies live edits to the settings of one cluster data source. The constructor fixes the query
 * for this data source, the child keys the handler reacts to, and a separate observer for ONS
 * support. applyChanges walks each changed child key and turns its new value, or a default on
 * delete, into one property for updateClusterCP. On success it writes the value into the runtime
 * ClusterDsType and marks the change activated. If the pool is not created yet, the runtime object
 * is still updated and the value is stored through JDBCModifyHandlerHelper, while any other pool
 * failure leaves the change pending.
 */
package jeus.server.config;

import java.util.HashMap;
import java.util.List;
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
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.ComponentDataSourcesType;

public class ClusterDsTypeModifyHandler extends AbstractJDBCModifyHandler
{
	/**
	 * These public keys are compared with the keys of the change map in applyChanges, and they
	 * also make up the queries array.
	 */
	public static final String DATA_SOURCE_SELECTOR = "dataSourceSelector";
	public static final String LOAD_BALANCE = "loadBalance";
	public static final String IS_PRE_CONN = "isPreConn";
	public static final String USE_FAILBACK = "useFailback";
	public static final String COMPONENT_DATA_SOURCES = "componentDataSources";
	static final String DATA_SOURCE_ID = "dataSourceId";
	static final String EXPORT_NAME = "exportName";
	static final String ONS_SUPPORT = "onsSupport";

	/**
	 * Built in the constructor around an ONSSupportTypeHandler for the same data source id;
	 * applyChanges hands every onsSupport change to it.
	 */
	Observer onsSupportTypeObserver;
	public ClusterDsTypeModifyHandler(String dataSourceId)
	{
		super(dataSourceId);
		query = QueryFactory.getClusterDs(dataSourceId);
		// dataSourceId and exportName are watched but have no branch of their own in applyChanges,
		// so they reach the final else and stay pending as non-dynamic.
		queries = new String[]{DATA_SOURCE_SELECTOR, LOAD_BALANCE, IS_PRE_CONN, USE_FAILBACK, COMPONENT_DATA_SOURCES, DATA_SOURCE_ID, EXPORT_NAME, ONS_SUPPORT};		
		onsSupportTypeObserver = ObserverFactory.getObserver(new ONSSupportTypeHandler(dataSourceId));
	}
	
	@Override
	public void applyChanges(Observable observable, Map<String, Modify> changes)
	{
		// The runtime ClusterDsType is read once and changed in place by the setters below, so
		// later children see values that earlier children have already applied.
		ClusterDsType clusterDsTypeRuntime = (ClusterDsType) Utils.read(observable.getRootObject(), query);
		// The parent change is composed once with a null child query, and each child change below
		// is composed under it.
		ConfigurationChange clusterDsTypeConfigurationChange = composeConfigurationChange(null, observable.getChange());
		JDBCResourceInternal jdbcResourceInternal = JDBCResourceInternal.getInstance();
		// A single map is reused for every child, so each updateClusterCP call carries exactly one
		// property.
		Map<String, Object> properties = new HashMap<String, Object>();
			
		for(String childQuery: changes.keySet())
		{
			// The "_this_" entry describes the cluster data source element itself and is settled
			// only after the loop.
			if(childQuery.equals("_this_"))
				continue;
			
			// clear properties map before updateClusterCP call
			properties.clear();
			
			Modify childModify = changes.get(childQuery);
			ConfigurationChange childConfigurationChange = 
					composeConfigurationChange(childQuery, clusterDsTypeConfigurationChange);
			
			if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL))
			{
				logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
						getClass().getSimpleName(), childModify);
			}

			// A Delete leaves runtimeValue null. The pool then gets an empty string, while the
			// runtime object is set to null. For example, a Delete puts "" into the map and calls
			// setDataSourceSelector(null).
			if (childQuery.equals(DATA_SOURCE_SELECTOR))
			{
				Object runtimeValue = null;
				if(childModify instanceof Delete)
				{
					runtimeValue = null;
				}
				else
				{
					runtimeValue = childModify.getNewValue();	
				}
				if(null==runtimeValue)
				{
					properties.put("DataSourceSelector", "");	
				}
				else
				{
					properties.put("DataSourceSelector", runtimeValue);	
				}

				// The pool is updated before the runtime object, so a ConnectionPoolException
				// skips the setter and leaves the runtime value as it was.
				try
				{
					jdbcResourceInternal.updateClusterCP(dataSourceId,properties);
					clusterDsTypeRuntime.setDataSourceSelector((String)runtimeValue);
					
					activated(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
				catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException)
				{
					// With no pool created yet, the value is still applied to the runtime object
					// and reported as activated. It is then stored per data source id through the
					// helper instead of going to a live pool.
					clusterDsTypeRuntime.setDataSourceSelector((String)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "DataSourceSelector", runtimeValue);
				}
				catch (ConnectionPoolException connectionPoolException)
				{
					// For any other pool failure the runtime object is left unchanged and the
					// change is recorded as pending.
					pending(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL))
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414,
								query, connectionPoolException);
				}
			}
			else if (childQuery.equals(LOAD_BALANCE))
			{
				Object runtimeValue = null;
				if (childModify instanceof Delete)
				{
					// A Delete brings back the schema default of loadBalance, read by XmlUtils
					// from the runtime class as a Boolean.
					runtimeValue = XmlUtils.getDefaultValue(clusterDsTypeRuntime.getClass(), "loadBalance",
							Boolean.class);
				}
				else
				{
					runtimeValue = childModify.getNewValue();
				}
				// The pool knows this setting as "UseLoadbalancing" and takes it as a string, for
				// example Boolean.TRUE becomes "true". The runtime setter still receives the
				// Boolean.
				properties.put("UseLoadbalancing", runtimeValue.toString());

				try
				{
					jdbcResourceInternal.updateClusterCP(dataSourceId,properties);
					clusterDsTypeRuntime.setLoadBalance((Boolean)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
				catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException)
				{
					clusterDsTypeRuntime.setLoadBalance((Boolean)runtimeValue);
					
					activated(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "UseLoadbalancing", runtimeValue);
				}
				catch (ConnectionPoolException connectionPoolException)
				{
					pending(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL))
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414,
								query, connectionPoolException);
				}
			}
			else if (childQuery.equals(IS_PRE_CONN))
			{
				Object runtimeValue = null;
				if (childModify instanceof Delete)
				{
					runtimeValue = XmlUtils.getDefaultValue(clusterDsTypeRuntime.getClass(), "isPreConn",
							Boolean.class);
				}
				else
				{
					runtimeValue = childModify.getNewValue();
				}
				// isPreConn reaches the pool under the name "UseFastFailOver", as a string such as
				// "false".
				properties.put("UseFastFailOver", runtimeValue.toString());

				try
				{
					jdbcResourceInternal.updateClusterCP(dataSourceId,properties);
					clusterDsTypeRuntime.setIsPreConn((Boolean)runtimeValue);
					
					activated(childConfigurationChange, childModify);

					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
				catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException)
				{
					clusterDsTypeRuntime.setIsPreConn((Boolean)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "UseFastFailOver", runtimeValue);
				}
				catch (ConnectionPoolException connectionPoolException)
				{
					pending(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL))
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414,
								query, connectionPoolException);
				}
			}
			else if (childQuery.equals(USE_FAILBACK))
			{
				Object runtimeValue = null;
				if (childModify instanceof Delete)
				{
					runtimeValue = XmlUtils.getDefaultValue(clusterDsTypeRuntime.getClass(), "useFailback",
							Boolean.class);
				}
				else
				{
					runtimeValue = childModify.getNewValue();
				}
				// useFailback reaches the pool under the name "UseFailback", as a string.
				properties.put("UseFailback", runtimeValue.toString());

				try
				{
					jdbcResourceInternal.updateClusterCP(dataSourceId,properties);
					clusterDsTypeRuntime.setUseFailback((Boolean)runtimeValue);
					
					activated(childConfigurationChange, childModify);

					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
				catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException)
				{
					clusterDsTypeRuntime.setUseFailback((Boolean)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
					
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "UseFailback", runtimeValue);
				}
				catch (ConnectionPoolException connectionPoolException)
				{
					pending(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL))
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414,
								query, connectionPoolException);
				}
			}
			else if (childQuery.equals(COMPONENT_DATA_SOURCES))
			{
				// Only a Modify of the whole component list is applied. An Add or a Delete is
				// skipped by continue, so no activated or pending state is recorded for it here.
				if (childModify instanceof Delete || childModify instanceof Add)
					continue;
				
				Object runtimeValue = childModify.getNewValue();
				List<String> componentDataSourceList = ((ComponentDataSourcesType) runtimeValue).getDataSource();
				StringBuffer componentDataSources = new StringBuffer();
				// The data source names are joined with commas and no trailing comma, so
				// ["a","b","c"] gives "a,b,c" and an empty list gives "".
				for (int i = 0; i < componentDataSourceList.size(); i++)
				{
					componentDataSources.append(componentDataSourceList.get(i));
					if (i != componentDataSourceList.size() -1)
						componentDataSources.append(",");
				}
				properties.put("DataSourceList",componentDataSources.toString());

				try
				{
					jdbcResourceInternal.updateClusterCP(dataSourceId,properties);
					clusterDsTypeRuntime.setComponentDataSources((ComponentDataSourcesType)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				}
				catch (ConnectionPoolNotCreatedException connectionPoolNotCreatedException)
				{
					clusterDsTypeRuntime.setComponentDataSources((ComponentDataSourcesType)runtimeValue);
					
					activated(childConfigurationChange, childModify);
					if (logger.isLoggable(JeusMessage_Configuration._413_LEVEL))
						logger.log(JeusMessage_Configuration._413_LEVEL, JeusMessage_Configuration._413, query);
				
					// The helper receives the ComponentDataSourcesType object itself, not the
					// joined string that was sent to the pool.
					JDBCModifyHandlerHelper.setProperty(dataSourceId, "DataSourceList", runtimeValue);
				}
				catch (ConnectionPoolException connectionPoolException)
				{
					pending(childConfigurationChange,childModify);
					if (logger.isLoggable(JeusMessage_Configuration._414_LEVEL))
						logger.log(JeusMessage_Configuration._414_LEVEL, JeusMessage_Configuration._414,
								query, connectionPoolException);
				}
			}
			else if(childQuery.equals(ONS_SUPPORT))
			{
				// Old and new values go to the ONS observer, and no activated or pending state is
				// recorded in this method.
				onsSupportTypeObserver.update(observable, childModify.getOldValue(), childModify.getNewValue());
			}
			else
			{
				// Any key without its own branch cannot be applied at runtime, so it waits as
				// pending.
				pending(childConfigurationChange, childModify);
				if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL))
					logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query,
							"This is not a dynamic configuration.");
			}
		}
		// After all children are done, the parent change is settled from the "_this_" modify,
		// which is null if absent, and from the updated runtime object.
		determineConfigurationChangeValues(clusterDsTypeConfigurationChange, changes.get("_this_"), clusterDsTypeRuntime);
	}

}
