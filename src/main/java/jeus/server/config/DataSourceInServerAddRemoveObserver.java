/*
 * Applies a change in the current server's list of data source IDs to the running server. It diffs
 * the old and new lists, then takes each added and each removed ID through the JDBC resource
 * service and updates the runtime data sources list to match. Every ID gets a child
 * ConfigurationChange under one parent change per direction, marked activated or pending depending
 * on whether it could be applied. After additions, the runtime list is reordered to follow the
 * domain's resource order. After removals, an emptied list is detached from the server.
 */
package jeus.server.config;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JDBCResourceService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;

/**
 * This class is a ConfigurationObserver associated with DataSources Config. 
 * It is used for processing add/remove changes of DataSources in Server Level.
 * So, there may be two target dataSources in "rootConfigurationChange"; 
 * one is added dataSource and the other is removed dataSource.
 * 
 * It is invoked before observers for database, clusterDs are invoked.
 */
@Order(position = "before:resources.dataSource.database|resources.dataSource.clusterDs")
public class DataSourceInServerAddRemoveObserver implements Observer<DataSourcesType> {

	/**
	 * Both fields are set once, when the observer is constructed. The query therefore stays bound
	 * to the server name current at that time, and every change this class creates uses that query
	 * through getQuery.
	 */
	String serverName = JeusEnvironment.getCurrentServerName();
	String query = QueryFactory.getDataSourcesInServer(serverName);
	public static JeusLogger logger = JeusLogger.getLogger("jeus.config");
	
	@Override
	public void update(Observable observable, DataSourcesType oldValue, DataSourcesType newValue) {
		
		// The server element is dereferenced only when a data sources element must be attached
		// (add path) or detached (remove path), so those paths need it to be present in the
		// runtime tree.
		ServerType serverTypeRuntime = (ServerType) Utils.read(observable.getRootObject(), QueryFactory.getServer(serverName));
		
		// Example: old [a, b] and new [b, c] give added [c] and removed [a]; an update that does
		// both produces two sibling parent changes.
		List<String> addedDataSourceList = getAddedDataSourceList(oldValue, newValue);
	
		List<String> removedDataSourceList = getRemovedDataSourceList(oldValue, newValue);
 
		// The parent change is created only when something is added, so an update with nothing to
		// add leaves no add-side entry in the change tree.
		if (!addedDataSourceList.isEmpty()) {
			
			ConfigurationChange dataSourcesTypeConfigurationChange = 
				new ConfigurationChange(getQuery());
			observable.getChange().addChildChange(dataSourcesTypeConfigurationChange);
			
			DataSourcesType dataSourcesTypeRuntime = (DataSourcesType) Utils.read(observable.getRootObject(), getQuery());
			// If the server has no data sources element yet, an empty one is created and attached
			// so that added IDs have a list to go into.
			if (dataSourcesTypeRuntime == null) {
				dataSourcesTypeRuntime = ObjectFactoryHelper.getJeusDDObjectFactory().createDataSourcesType();
				serverTypeRuntime.setDataSources(dataSourcesTypeRuntime);
			}
			
			for (String dataSourceID : addedDataSourceList) {
				if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
					logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415, getClass().getSimpleName(),
							Integer.valueOf(JeusMessage_Configuration._416),
							dataSourceID);
				}
				
				ConfigurationChange dataSourceConfigurationChange = 
					new ConfigurationChange(getQuery(), dataSourceID);
				dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);
				
				// An ID is applied only if the resource service already knows it, either as a
				// connection pool with a database modify observer or as a cluster data source with
				// its modify observer; otherwise the change stays pending.
				boolean processPossible = false;
				
				// check if the dataSource is dataSource of database (not connectionPool) or clusterDs
				if (JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID) != null && 
						JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID).getDatabaseTypeModifyObserver()!= null)
					processPossible = true;
				else if (JDBCResourceService.getInstance().getClusterDsInfo(dataSourceID) != null && 
						JDBCResourceService.getInstance().getClusterDsInfo(dataSourceID).getClusterDSTypeModifyObserver() != null)
					processPossible = true;
				
				if (processPossible) {
					// An ID that is already in the runtime list is recorded as activated, with the
					// ID as its old value, without calling the service again.
					if (!dataSourcesTypeRuntime.getDataSource().contains(dataSourceID)) {
						
						// If there is a dataSourceType (Database or ClusterDs) of the name "dataSourceID" and the dataSourceType is not target of another cluster
						// in this server (Database, ClusterDs cannot be target of another cluster)
						if (!isTargetDataSourceOfCluster(dataSourceID)) {
						
							// The database definition is looked up first in the new configuration;
							// the clusterDs lookup runs only when no database has this ID.
							DatabaseType databaseType = getDatabaseType(dataSourceID, observable);
							
							if (databaseType != null) {
								// target is a database type
								try {
									// The ID is added to the runtime list only after the service
									// call returns. A DBDataSourceException therefore leaves the
									// runtime list unchanged and the change pending with a null
									// runtime value.
									JDBCResourceService.getInstance().processDatabaseTypeOnAdd(databaseType);
									
									dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
									dataSourceConfigurationChange.setActivated();
									if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
										logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
												Integer.valueOf(JeusMessage_Configuration._416),
												dataSourceID);
									}
									dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
								} catch (DBDataSourceException dbDataSourceException) {
									dataSourceConfigurationChange.setValues(null, dataSourceID, null);
									dataSourceConfigurationChange.setPending();
									if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
										logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
												Integer.valueOf(JeusMessage_Configuration._416),
												dataSourceID, dbDataSourceException);
									}
								}
							} else {
								// target may be a clusterDs type
								
								ClusterDsType clusterDsType = getClusterDsType(dataSourceID, observable);
								if (clusterDsType != null) {
									// target is a clusterDs type
									try {
										JDBCResourceService.getInstance().processClusterDsTypeOnAdd(clusterDsType);
										
										dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
										dataSourceConfigurationChange.setActivated();
										if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
											logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
													Integer.valueOf(JeusMessage_Configuration._416),
													dataSourceID);
										}
										dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
									} catch (DBDataSourceException dbDataSourceException) {
										dataSourceConfigurationChange.setValues(null, dataSourceID, null);
										dataSourceConfigurationChange.setPending();
										if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
											logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
													Integer.valueOf(JeusMessage_Configuration._416),
													dataSourceID, dbDataSourceException);
										}
									}
								} else {
									// may be removed at the same time when this dataSource is added.
									if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
										logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
									}
									
									dataSourceConfigurationChange.setValues(null, dataSourceID, null);
									dataSourceConfigurationChange.setPending();
									if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
										logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
												Integer.valueOf(JeusMessage_Configuration._416),
												dataSourceID);
									}
								}
							}
						} else {
							// If the adding dataSource is already a target dataSource of another cluster in this server...
							if (logger.isLoggable(JeusMessage_Configuration._522_LEVEL)) {
								logger.log(JeusMessage_Configuration._522_LEVEL, JeusMessage_Configuration._522, dataSourceID);
							}
							
							// The server's cluster already targets this ID, so the service is not
							// called; the ID is only added to the server's runtime list and marked
							// activated.
							dataSourceConfigurationChange.setValues(null, dataSourceID, dataSourceID);
							dataSourceConfigurationChange.setActivated();
							if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
								logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
										Integer.valueOf(JeusMessage_Configuration._416),
										dataSourceID);
							}
							dataSourcesTypeRuntime.getDataSource().add(dataSourceID);
						}
					} else {
						// if there exists already this dataSource 
						if (logger.isLoggable(JeusMessage_Configuration._524_LEVEL)) {
							logger.log(JeusMessage_Configuration._524_LEVEL, JeusMessage_Configuration._524, dataSourceID);
						}
	
						dataSourceConfigurationChange.setValues(dataSourceID, dataSourceID, dataSourceID);
						dataSourceConfigurationChange.setActivated();
						if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
							logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
									Integer.valueOf(JeusMessage_Configuration._416),
									dataSourceID);
						}
					}
				} else {
					// may be removed at the same time when this dataSource is added.
					if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
						logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
					}
					
					dataSourceConfigurationChange.setValues(null, dataSourceID, null);
					dataSourceConfigurationChange.setPending();
					if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
						logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
								Integer.valueOf(JeusMessage_Configuration._416),
								dataSourceID);
					}
				}
			}
			
			// The runtime list is rebuilt in domain order, and IDs not defined in the domain
			// resources are dropped. Example: domain order [db1, cds1, db2] with runtime [db2,
			// db1] gives [db1, db2].
			dataSourcesTypeRuntime.setDataSource(
					rearrangeDataSourceIDList(dataSourcesTypeRuntime
							.getDataSource(), JEUSConfigurationRoot.getInstance()
							.getDomainDescriptor().getDomainType()));
			
			// The parent change records the whole old and new elements and the runtime element as
			// it stands after every added ID was handled.
			dataSourcesTypeConfigurationChange.setValues(oldValue, newValue, dataSourcesTypeRuntime);
		}
	
		if (!removedDataSourceList.isEmpty()) {
			
			ConfigurationChange dataSourcesTypeConfigurationChange = 
				new ConfigurationChange(getQuery());
			observable.getChange().addChildChange(dataSourcesTypeConfigurationChange);
			
			DataSourcesType dataSourcesTypeRuntime = (DataSourcesType)Utils.read(observable.getRootObject(), getQuery());
			// If the server has no runtime data sources element, nothing can be undone, so each
			// removed ID is simply recorded as activated.
			if (dataSourcesTypeRuntime != null) { // if there are dataSources in Server
				for (String dataSourceID : removedDataSourceList) {
					if (logger.isLoggable(JeusMessage_Configuration._415_LEVEL)) {
						logger.log(JeusMessage_Configuration._415_LEVEL, JeusMessage_Configuration._415, getClass().getSimpleName(),
								Integer.valueOf(JeusMessage_Configuration._417),
								dataSourceID);
					}
	
					ConfigurationChange dataSourceConfigurationChange = 
						new ConfigurationChange(getQuery(), dataSourceID);
					dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);
					
					// Only IDs that are present in the runtime list are passed to the service for
					// removal.
					if (dataSourcesTypeRuntime.getDataSource().contains(dataSourceID)) { 
						
						// If there is a dataSourceType (Database or ClusterDs) of the name "dataSourceID" and the dataSourceType is not target of another cluster
						// in this server (Database, ClusterDs cannot be target of another cluster)
						if (!isTargetDataSourceOfCluster(dataSourceID)) {
						
							DatabaseType databaseType = getDatabaseType(dataSourceID, observable);
							
							if (databaseType != null) {
								// target is a database type
								try {
									// If this call throws, the ID stays in the runtime list and
									// the change is pending with the ID as its runtime value.
									JDBCResourceService.getInstance().processDatabaseTypeOnRemove(databaseType);
									
									dataSourceConfigurationChange.setValues(dataSourceID, null, null);
									dataSourceConfigurationChange.setActivated();
									if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
										logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
												Integer.valueOf(JeusMessage_Configuration._417),
												dataSourceID);
									}
									dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
								} catch (DBDataSourceException dbDataSourceException) {
									dataSourceConfigurationChange.setValues(dataSourceID, null, dataSourceID);
									dataSourceConfigurationChange.setPending();
									if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
										logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
												Integer.valueOf(JeusMessage_Configuration._417),
												dataSourceID, dbDataSourceException);
									}
								}
							} else {
								// target may be a clusterDs type
								
								ClusterDsType clusterDsType = getClusterDsType(dataSourceID, observable);
								if (clusterDsType != null) {
									// target is a clusterDs type
									try {
										JDBCResourceService.getInstance().processClusterDsTypeOnRemove(clusterDsType);
										
										dataSourceConfigurationChange.setValues(dataSourceID, null, null);
										dataSourceConfigurationChange.setActivated();
										if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
											logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
													Integer.valueOf(JeusMessage_Configuration._417),
													dataSourceID);
										}
										dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
									} catch (DBDataSourceException dbDataSourceException) {
										dataSourceConfigurationChange.setValues(dataSourceID, null, dataSourceID);
										dataSourceConfigurationChange.setPending();
										if (logger.isLoggable(JeusMessage_Configuration._419_LEVEL)) {
											logger.log(JeusMessage_Configuration._419_LEVEL, JeusMessage_Configuration._419,
													Integer.valueOf(JeusMessage_Configuration._417),
													dataSourceID, dbDataSourceException);
									}
									}
								} else {
									// may be removed at the same time when this dataSource is removed.
									if (logger.isLoggable(JeusMessage_Configuration._521_LEVEL)) {
										logger.log(JeusMessage_Configuration._521_LEVEL, JeusMessage_Configuration._521, dataSourceID);
									}
									
									// Unlike the add path, a removal whose definition can no
									// longer be found is still taken out of the runtime list and
									// marked activated.
									dataSourceConfigurationChange.setValues(dataSourceID, null, null);
									dataSourceConfigurationChange.setActivated();
									if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
										logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
												Integer.valueOf(JeusMessage_Configuration._417),
												dataSourceID);
									}
									dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
								}
							}
						} else {
							// If the removing dataSource is target dataSource used in another cluster in this server ...
							if (logger.isLoggable(JeusMessage_Configuration._522_LEVEL)) {
								logger.log(JeusMessage_Configuration._522_LEVEL, JeusMessage_Configuration._522, dataSourceID);
							}

							// The cluster still targets this data source, so the service is not
							// called; the ID is only dropped from the server's own list.
							dataSourceConfigurationChange.setValues(dataSourceID, null, null);
							dataSourceConfigurationChange.setActivated();
							if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
								logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
										Integer.valueOf(JeusMessage_Configuration._417),
										dataSourceID);
							}
							dataSourcesTypeRuntime.getDataSource().remove(dataSourceID);
						}
					} else {
						if (logger.isLoggable(JeusMessage_Configuration._525_LEVEL)) {
							logger.log(JeusMessage_Configuration._525_LEVEL, JeusMessage_Configuration._525, dataSourceID);
						}
	
						// The ID was never in the runtime list, so the removal is recorded as
						// activated with nothing to remove.
						dataSourceConfigurationChange.setValues(dataSourceID, null, null);
						dataSourceConfigurationChange.setActivated();
						if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
							logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
									Integer.valueOf(JeusMessage_Configuration._417),
									dataSourceID);
						}
					}
				}
				// When the last ID is removed, the server no longer holds an empty element; a
				// later addition recreates it through the null check on the add path.
				if (dataSourcesTypeRuntime.getDataSource().isEmpty()) {
					serverTypeRuntime.setDataSources(null);
				}
			} else { // there is no dataSources in this server
				for (String dataSourceID : removedDataSourceList) {
					if (logger.isLoggable(JeusMessage_Configuration._525_LEVEL)) {
						logger.log(JeusMessage_Configuration._525_LEVEL, JeusMessage_Configuration._525, dataSourceID);
					}

					ConfigurationChange dataSourceConfigurationChange = 
						new ConfigurationChange(getQuery(), dataSourceID);
					dataSourcesTypeConfigurationChange.addChildChange(dataSourceConfigurationChange);
					
					dataSourceConfigurationChange.setValues(dataSourceID, null, null);
					dataSourceConfigurationChange.setActivated();
					if (logger.isLoggable(JeusMessage_Configuration._418_LEVEL)) {
						logger.log(JeusMessage_Configuration._418_LEVEL, JeusMessage_Configuration._418,
								Integer.valueOf(JeusMessage_Configuration._417),
								dataSourceID);
					}
				}
			}
			
			// On the remove path, the runtime value recorded here may be an element that was just
			// detached from the server.
			dataSourcesTypeConfigurationChange.setValues(oldValue, newValue, dataSourcesTypeRuntime);
		} 
	}

	/**
	 * Copies both lists so the configuration objects are not modified, and treats a null side as
	 * empty. removeAll drops every occurrence of an old ID, so the result holds the new IDs that
	 * were absent before, including any duplicates among them.
	 */
	private List<String> getAddedDataSourceList(DataSourcesType oldValue, DataSourcesType newValue) {
		List<String> oldDataSourceList = new ArrayList<String>();
		if (oldValue != null)
			oldDataSourceList.addAll(oldValue.getDataSource());

		List<String> newDataSourceList = new ArrayList<String>();
		if (newValue != null)
			newDataSourceList.addAll(newValue.getDataSource());

		newDataSourceList.removeAll(oldDataSourceList);

		return newDataSourceList;
	}
	
	/**
	 * Mirror of getAddedDataSourceList: the old IDs with every ID present in the new list removed;
	 * a null side counts as empty.
	 */
	private List<String> getRemovedDataSourceList(DataSourcesType oldValue, DataSourcesType newValue) {
		List<String> oldDataSourceList = new ArrayList<String>();
		if (oldValue != null)
			oldDataSourceList.addAll(oldValue.getDataSource());

		List<String> newDataSourceList = new ArrayList<String>();
		if (newValue != null)
			newDataSourceList.addAll(newValue.getDataSource());

		oldDataSourceList.removeAll(newDataSourceList);
		return oldDataSourceList;
	}

	/**
	 * Membership comes from the current list and order from the domain definition, so the result
	 * never holds an ID that the domain does not define. Each domain ID costs a linear contains
	 * check.
	 */
	protected List<String> rearrangeDataSourceIDList(List<String> currentDataSourceIDList,
			DomainType domainType) {

		List<String> allDataSourceIDList = getAllDataSourceIDList(domainType);
		List<String> rearrangedDataSourceIDList = new ArrayList<String>();

		for (String dataSourceID : allDataSourceIDList) {
			if (currentDataSourceIDList.contains(dataSourceID)) {
				rearrangedDataSourceIDList.add(dataSourceID);
			}
		}
		return rearrangedDataSourceIDList;
	}
	
	/**
	 * Returns database IDs first, then clusterDs IDs, each group in declaration order. The list is
	 * empty when the domain has no resources element or no data-source section.
	 */
	protected List<String> getAllDataSourceIDList(DomainType domainType) {
		List<String> allDataSourceIDList = new ArrayList<String>();

		if (domainType.isSetResources() && domainType.getResources().isSetDataSource()) {
			if (domainType.getResources().getDataSource().isSetDatabase()) {
					for (DatabaseType databaseType : domainType.getResources().getDataSource().getDatabase()) {
						allDataSourceIDList.add(databaseType.getDataSourceId());
					}
			}
			if (domainType.getResources().getDataSource().isSetClusterDs()) {
				for (ClusterDsType clusterDsType : domainType.getResources().getDataSource().getClusterDs()) {
					allDataSourceIDList.add(clusterDsType.getDataSourceId());
				}
			}
		}
		
		return allDataSourceIDList;
	}
	
	/**
	 * Returns the query fixed at construction; it addresses this server's data sources element.
	 */
	@Override
	public String getQuery() {
		return query;
	}
	
	/**
	 * Reads from the observable's root, that is the incoming configuration; it returns null when
	 * no database has this ID, which sends update on to the clusterDs lookup.
	 */
	private DatabaseType getDatabaseType(String dataSourceID, Observable observable) {
		return (DatabaseType) Utils.read(observable.getRootObject(), QueryFactory.getDatabase(dataSourceID));
	}
	
	/**
	 * Same lookup for clusterDs definitions; a null result makes update treat the ID as missing,
	 * with the add and remove paths handling that case differently.
	 */
	private ClusterDsType getClusterDsType(String dataSourceID, Observable observable) {
		return (ClusterDsType) Utils.read(observable.getRootObject(), QueryFactory.getClusterDs(dataSourceID));
	}
	
	/**
	 * Checks the runtime domain rather than the incoming one. It returns false when this server
	 * belongs to no cluster, or when its cluster has no data sources element.
	 */
	private boolean isTargetDataSourceOfCluster(String dataSourceID) {
		
		ClusterType clusterTypeRuntime = JEUSConfigurationRoot.getInstance().
			getRuntimeDomainDescriptor().getClusterTypeOf(serverName);
		
		if (clusterTypeRuntime != null && clusterTypeRuntime.isSetDataSources()) {
			if (clusterTypeRuntime.getDataSources().getDataSource().contains(dataSourceID)) {
				return true;
			}
		}
		
		return false;
	}
}
