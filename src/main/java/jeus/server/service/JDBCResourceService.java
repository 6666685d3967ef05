package jeus.server.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jdbc.datasource.DatabaseResourceBinder;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.config.ClusterDsTypeCreateDeleteHandler;
import jeus.server.config.ClusterDsTypeModifyHandler;
import jeus.server.config.DataSourceInClusterAddRemoveObserver;
import jeus.server.config.DataSourceInServerAddRemoveObserver;
import jeus.server.config.DatabaseTypeCreateDeleteHandler;
import jeus.server.config.DatabaseTypeModifyHandler;
import jeus.server.config.Observer;
import jeus.server.config.ObserverFactory;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.message.JeusMessage_Server;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DataSourceType;
import jeus.xml.binding.jeusDD.DataSourceTypeType;
import jeus.xml.binding.jeusDD.DatabaseType;

@SuppressWarnings("serial")
public class JDBCResourceService extends JEUSService implements JDBCResourceServiceMBean, JeusLifeCycleService {

	private final static JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");

	private Server server;
	private final static JDBCResourceService instance = new JDBCResourceService();
	private boolean startOnBoot;

	private Map<String, JDBCConnectionPoolInfo> dataSourceIDToJDBCConnectionPoolInfoMap =
									new HashMap<String, JDBCConnectionPoolInfo>(); //+ NonConfig
	private Map<String, ClusterDSInfo> clusterDSIDToClusterDSInfoMap =
									new HashMap<String, ClusterDSInfo>(); //+ NonConfig
	private Map<String, JDBCBindInfo> jndiExportNameToJDBCBindInfoMap =
									new HashMap<String, JDBCBindInfo>(); //+ NonConfig
	private Map<String, Observer> dataSourceInClusterAddRemoveObserverMap =
									new HashMap<String, Observer>();

	private final Object lock = new Object();

	private static PooledConnection physicalConnectionForSecurityService;

	private boolean supportRemoteLookup = false;

	public static JDBCResourceService getInstance() {
		return instance;
	}

    @Override
    public void createMBean(String srvName, ObjectName parent)
    throws InstanceAlreadyExistsException {
    	// The MBean is always created on the shared singleton, whichever instance this is called
    	// on.
    	instance.createMBean(srvName, "JeusService", parent, null, "JDBCResourceService");
    }

	@Override
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent =
			ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// The permission name extends the parent's name, e.g. parent "a.b" gives "a.b.<jeus
		// type>.<name>".
		return parent.getPermissionName() + "."+getJeusType() + "." + myNameString;
	}

	// JeusService

	/**
	 * should be always true.
	 */
	@Override
	public boolean isStartOnBoot() {
		// Always true regardless of setStartOnBoot; the stored flag is never read here.
		return true;
	}

	@Override
	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}

	@Override
	public String getServiceName() {
		return "JDBCResourceService";
	}

	/*
	@see jeus.server.service.JeusLifeCycleService#stopService()
	 */
	@Override
	public void stopService() throws JeusException {
		// Stopping only removes the MBean; observers, maps and JNDI bindings are not cleared.
		destroyMBean();
	}

	/*
	@see jeus.server.service.JeusLifeCycleService#startService()
	*/
    @Override
    public void startService() throws JeusException {
        /* First step. Add DataSourceType create/delete observers */

        // Add observer which watches Database Type adds/deletes
        addDatabaseTypeCreateDeleteObserver();

        // Add observer which watches ClusterDs Type adds/deletes
        addClusterDsTypeCreateDeleteObserver();

        // Add observer which watches DBDataSources Type adds/deletes
		addDataSourceInServerAddRemoveObserver();
        // One add/remove observer is kept per cluster so processDataSourcesOnRemoveCluster can
        // remove it by name.
        for (String clusterName : JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getAllClusterNames()) {
			addDataSourceInClusterAddRemoveObserver(clusterName);
        }

        /* Second step. Register DataSourceType Binders */
        // Trace all database type/cluster ds type collections in the system
        // Create JDBC Connection Pool Bind Info object and add bind info to container.
        DataSourceType dataSourceType = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getDataSourceType();
        // Without a data source section nothing is composed or bound, but the create/delete
        // observers above are still registered.
        if(dataSourceType != null) {
            synchronized (lock) {

                composeDataSourceIDToJDBCConnectionPoolInfoMap(dataSourceType.getDatabase());

                composeClusterDSIDToClusterDSBindInfoMap(dataSourceType.getClusterDs());

                /* Third step. Validate JDBCConnectionPoolInfo and ClusterDSInfo
                 * and add DataSourceType modify observers */

                // Validate connection pool info
                for (JDBCConnectionPoolInfo jdbcConnectionPoolInfo : dataSourceIDToJDBCConnectionPoolInfoMap.values()) {
                    // All pool and cluster infos are validated before any modify observer or JNDI
                    // bind, so an invalid entry stops startup before anything is bound.
                    jdbcConnectionPoolInfo.validate();
                }

                // Validate cluster ds info
                for (ClusterDSInfo clusterDSInfo : clusterDSIDToClusterDSInfoMap.values()) {
                    clusterDSInfo.validate();
                }

                // Add observer which watches database type modifies
                for (String dataSourceID : dataSourceIDToJDBCConnectionPoolInfoMap.keySet()) {
                    addDatabaseTypeModifyObserver(dataSourceID);
                }

                // Add observer which watches cluster ds type modify
                for (String dataSourceID : clusterDSIDToClusterDSInfoMap.keySet()) {
                    addClusterDsTypeModifyObserver(dataSourceID);
                }

                /* Fourth step. Validate JNDI bind information and bind to JNDI context.*/

                // Compose and add JNDI bind information for this server
                composeDataSourceJNDIBindInfo();

				String thisServerName = JeusEnvironment.getCurrentServerName();
				JEUSDomainDescriptor jeusDomainDescriptor = JEUSConfigurationRoot.getInstance()
						.getRuntimeDomainDescriptor();

				// Remote lookup stays false unless the server type exists and sets the option
				// explicitly.
				if (jeusDomainDescriptor.getServerType(thisServerName) != null
						&& jeusDomainDescriptor.getServerType(thisServerName).isSetDataSourceRemoteLookup()) {
					supportRemoteLookup = jeusDomainDescriptor.getServerType(thisServerName).getDataSourceRemoteLookup();
				}

                // Bind database resource context to JNDI
                for (String exportName : jndiExportNameToJDBCBindInfoMap.keySet()) {
                    try {
						JDBCBindInfo jdbcBindInfo = jndiExportNameToJDBCBindInfoMap.get(exportName);
						DatabaseResourceBinder.bind(jdbcBindInfo);
                    } catch(DBDataSourceException e) {
                        if(logger.isLoggable(JeusMessage_Server._576_LEVEL)) {
                            logger.log(
                                    JeusMessage_Server._576_LEVEL,
                                    JeusMessage_Server._576,
                                    exportName,
                                    e);
                        }
                        // The first bind failure is logged and aborts startup; export names bound
                        // earlier in this loop stay bound.
                        throw new JeusServerException(e.getMessage());
                    }
                }
            }
        }
    }

    private void addDatabaseTypeCreateDeleteObserver() {
        Observer dataBaseTypeCreateDeleteObserver =
            ObserverFactory.getObserver(new DatabaseTypeCreateDeleteHandler());
        ConfigurationManagerAgentService.addDomainListener(
                dataBaseTypeCreateDeleteObserver);
    }

    private void addClusterDsTypeCreateDeleteObserver() {
        Observer clusterDsTypeCreateDeleteObserver =
            ObserverFactory.getObserver(new ClusterDsTypeCreateDeleteHandler());
        ConfigurationManagerAgentService.addDomainListener(
                clusterDsTypeCreateDeleteObserver);
    }

	private void addDataSourceInServerAddRemoveObserver() {
		Observer dataSourceInServerAddRemoveObserver = new DataSourceInServerAddRemoveObserver();
		ConfigurationManagerAgentService.addDomainListener(dataSourceInServerAddRemoveObserver);
	}

	private void addDataSourceInClusterAddRemoveObserver(String clusterName) {
		Observer dataSourceInClusterAddRemoveObserver = new DataSourceInClusterAddRemoveObserver(clusterName);
		ConfigurationManagerAgentService.addDomainListener(dataSourceInClusterAddRemoveObserver);
		// Putting a cluster name that is already present replaces the map entry, but the older
		// observer stays registered as a listener.
		dataSourceInClusterAddRemoveObserverMap.put(clusterName, dataSourceInClusterAddRemoveObserver);
	}

	private void removeDataSourceInClusterAddRemoveObserver(String clusterName) {
		// Removing a cluster with no observer is a no-op.
		Observer dataSourceInClusterAddRemoveObserver = dataSourceInClusterAddRemoveObserverMap.remove(clusterName);
		if (dataSourceInClusterAddRemoveObserver != null) {
			ConfigurationManagerAgentService.removeDomainListener(dataSourceInClusterAddRemoveObserver);
		}
	}

    /**
     * This method trace all database type collection in the system, create
     * JDBC Connection Pool Bind Info object and add bind info to container.
     * @throws DomainDescriptorException
     */
    private void composeDataSourceIDToJDBCConnectionPoolInfoMap(
            List<DatabaseType> databaseTypeList)
    throws DomainDescriptorException {
        if(databaseTypeList == null || databaseTypeList.isEmpty()) {
            return;
        }
        synchronized(lock) {
            for (DatabaseType databaseType : databaseTypeList) {
                JDBCConnectionPoolInfo poolInfo =
                     DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(databaseType);

                dataSourceIDToJDBCConnectionPoolInfoMap.put(poolInfo.getConnectionPoolId(), poolInfo);
            }
        }
    }

    /**
     * This method trace all cluster ds Type collection in the system, create
     * ClusterDSInfo objects and add bind info to container.
     * @throws DomainDescriptorException
     */
    private void composeClusterDSIDToClusterDSBindInfoMap(
            List<ClusterDsType> clusterDsTypeList)
    throws DomainDescriptorException {
        if(clusterDsTypeList == null || clusterDsTypeList.isEmpty()) {
            return;
        }
        synchronized(lock) {
            for (ClusterDsType clusterDsType : clusterDsTypeList) {
                ClusterDSInfo cdsInfo =
                    DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDsType);
                clusterDSIDToClusterDSInfoMap.put(cdsInfo.getDataSourceId(), cdsInfo);
            }
        }
    }

    /**
     * This method adds observer which watches database type modification
     * to its container.
     */
    private void addDatabaseTypeModifyObserver(String dataSourceID) {
        Observer dataBaseTypeModifyObserver =
            ObserverFactory.getObserver(new DatabaseTypeModifyHandler(dataSourceID));
       ConfigurationManagerAgentService.addDomainListener(dataBaseTypeModifyObserver);
        // The pool info must already be in the map, otherwise this throws a NullPointerException;
        // the observer is kept on the info so it can be removed later.
        getJDBCConnectionPoolInfo(dataSourceID).setDatabaseTypeModifyObserver(dataBaseTypeModifyObserver);
    }

    /**
     * This method remove observer which watches database type modification
     * from observer container.
     */
    private void removeDatabaseTypeModifyObserver(String dataSourceID) {
        // Throws a NullPointerException if no pool info exists for the id.
        if(getJDBCConnectionPoolInfo(dataSourceID).getDatabaseTypeModifyObserver() != null) {
            ConfigurationManagerAgentService.removeDomainListener(
                    getJDBCConnectionPoolInfo(dataSourceID).getDatabaseTypeModifyObserver());
        }
    }

    /**
     * This method adds observer which watches cluster ds type modification
     * to its container.
     */
    private void addClusterDsTypeModifyObserver(String dataSourceID) {
        Observer clusterDsTypeModifyObserver =
            ObserverFactory.getObserver(new ClusterDsTypeModifyHandler(dataSourceID));
        ConfigurationManagerAgentService.addDomainListener(clusterDsTypeModifyObserver);
        // The cluster data source info must already be in the map for the same reason.
        getClusterDsInfo(dataSourceID).setClusterDSTypeModifyObserver(clusterDsTypeModifyObserver);
    }

    /**
     * This method removes observer which watches cluster ds type modification
     * from its container.
     */
    private void removeClusterDsTypeModifyObserver(String dataSourceID) {
        // Throws a NullPointerException if no cluster data source info exists for the id.
        if(getClusterDsInfo(dataSourceID).getClusterDSTypeModifyObserver() != null) {
            ConfigurationManagerAgentService.removeDomainListener(
                    getClusterDsInfo(dataSourceID).getClusterDSTypeModifyObserver());
        }
    }

    /**
     * This method traces server and cluster ds collection in server and
     * their context, creates JNDI bind info and adds it to container.
     */
    private void composeDataSourceJNDIBindInfo()
    throws DBDataSourceException {
        String thisServerName = JeusEnvironment.getCurrentServerName();
        JEUSDomainDescriptor jeusDomainDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        // Make map from export name to bind info
        // that includes same export names
        // with jdbc connection pool ids, cluster ds ids
        synchronized(lock) {
            // Retrieve the data source collection for this server

            // For a simple server deployment
            // (exclude the case this server is a member of cluster)
            Set<String> dataSourceIDSet = new HashSet<String>();
            if(jeusDomainDescriptor.getServerType(thisServerName) != null) {
                if(jeusDomainDescriptor.getServerType(thisServerName).isSetDataSources()) {
                    for(String dataSourceID :
                        jeusDomainDescriptor.getServerType(thisServerName).getDataSources().getDataSource()) {
                        if(!dataSourceIDSet.contains(dataSourceID)) {
                            dataSourceIDSet.add(dataSourceID);
                        }
                    }
                }
            }

            // For a clustered server deployment
            // (this server should belong to a cluster)
            if(jeusDomainDescriptor.getClusterTypeOf(thisServerName) != null) {
                if(jeusDomainDescriptor.getClusterTypeOf(thisServerName).isSetDataSources()) {
                    for(String dataSourceID :
                        jeusDomainDescriptor.getClusterTypeOf(thisServerName).getDataSources().getDataSource()) {
                        if(!dataSourceIDSet.contains(dataSourceID)) {
                            dataSourceIDSet.add(dataSourceID);
                        }
                    }
                }
            }

            for(String dataSourceID : dataSourceIDSet) {
                // Pool infos are checked before cluster data sources, so an id present in both
                // maps is bound as a connection pool.
                if(dataSourceIDToJDBCConnectionPoolInfoMap.containsKey(dataSourceID)) {
                    JDBCConnectionPoolInfo jdbcConnectionPoolInfo =
                        dataSourceIDToJDBCConnectionPoolInfoMap.get(dataSourceID);
                    String exportName = jdbcConnectionPoolInfo.getJndiExportName();
                    DBDataSourceType dbDataSourceType = jdbcConnectionPoolInfo.getDataSourceType();
                    JDBCBindInfo jdbcBindInfo = jndiExportNameToJDBCBindInfoMap.get(exportName);
                    // Several data sources with the same export name share one bind info as
                    // separate targets; validate below decides whether that combination is
                    // allowed.
                    if(jdbcBindInfo == null) {
                        jdbcBindInfo = new JDBCBindInfo(exportName);
                        jndiExportNameToJDBCBindInfoMap.put(exportName, jdbcBindInfo);
                    }
                    jdbcBindInfo.addServerTarget(dbDataSourceType, dataSourceID);
                } else if(clusterDSIDToClusterDSInfoMap.containsKey(dataSourceID)) {

                    ClusterDSInfo clusterDSInfo =
                        clusterDSIDToClusterDSInfoMap.get(dataSourceID);
                    String exportName = clusterDSInfo.getJndiExportName();
                    DBDataSourceType dbDataSourceType = DBDataSourceType.CLUSTER_DATA_SOURCE;
                    JDBCBindInfo jdbcBindInfo = jndiExportNameToJDBCBindInfoMap.get(exportName);
                    if(jdbcBindInfo == null) {
                        jdbcBindInfo = new JDBCBindInfo(exportName);
                        jndiExportNameToJDBCBindInfoMap.put(exportName, jdbcBindInfo);
                    }
                    jdbcBindInfo.addServerTarget(dbDataSourceType, dataSourceID);
                } else {
                    // An id the server or cluster lists but that is defined in neither map fails
                    // the whole composition.
                    throw new DBDataSourceException(
                            ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._445, dataSourceID));
                }
            }

            // Every bind info in the map is validated, including entries added earlier.
            for (String exportName : jndiExportNameToJDBCBindInfoMap.keySet()) {
                jndiExportNameToJDBCBindInfoMap.get(exportName).validate();
            }
        }
    }

    /**
     * This method is called to process when a database type is added.
     */
    public void processDatabaseTypeOnCreate(DatabaseType databaseType)
    throws DBDataSourceException {
        synchronized(lock) {
            JEUSConfigurationRoot.
                getInstance().getDomainDescriptor().
                    fillDatabaseTypeWithDefaultValues(databaseType);
            JDBCConnectionPoolInfo jdbcConnectionPoolInfo =
                DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(databaseType);
            // The info is stored before validation and removed again if validation fails, so a
            // rejected type leaves no entry and gets no modify observer.
            addJDBCConnectionPoolInfo(jdbcConnectionPoolInfo);
            try {
                jdbcConnectionPoolInfo.validate();
            } catch(DBDataSourceException dbDataSourceException) {
                removeJDBCConnectionPoolInfo(jdbcConnectionPoolInfo.getConnectionPoolId());
                throw dbDataSourceException;
            }
            // The modify observer is added only after validation succeeds;
            // addDatabaseTypeModifyObserver needs the pool info to be in the map already.
            addDatabaseTypeModifyObserver(databaseType.getDataSourceId());
        }
    }

    /**
     * This method is called to process when a database type is deleted.
     */
    public void processDatabaseTypeOnDelete(DatabaseType databaseType) {
        synchronized(lock) {
            // The observer is read from the pool info, so it must be removed before the info is
            // dropped from the map.
            removeDatabaseTypeModifyObserver(databaseType.getDataSourceId());
            removeJDBCConnectionPoolInfo(databaseType.getDataSourceId());
        }
    }

    /**
     * This method is called to process when a database type declared in
     * datasource-in-server is added.
     */
    public void processDatabaseTypeOnAdd(DatabaseType databaseType)
    throws DBDataSourceException {
        // Step 1. Prepare needed information.
        JDBCConnectionPoolInfo jdbcConnectionPoolInfo =
            getJDBCConnectionPoolInfo(databaseType.getDataSourceId());

        // An id with no pool info is silently ignored, so adding an unregistered data source does
        // nothing.
        if(jdbcConnectionPoolInfo != null) {
            String exportName = jdbcConnectionPoolInfo.getJndiExportName();
            DBDataSourceType dbDataSourceType = jdbcConnectionPoolInfo.getDataSourceType();

            synchronized(lock) {
                // Step 2. Validate JNDI bind info and register to JNDI context.
                JDBCBindInfo jdbcBindInfo = jndiExportNameToJDBCBindInfoMap.get(exportName);

                // If jdbc bind info exists for specific jndi context
                if(jdbcBindInfo != null) {
                    // An export name may be bound only once; a second data source with the same
                    // export name is rejected instead of being added as another target.
                    throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(
                            JeusMessage_JDBC._477,
                            new Object[] {
                                    exportName,
                                    jdbcConnectionPoolInfo.getConnectionPoolId()}));
                }
                jdbcBindInfo = new JDBCBindInfo(exportName);
                jndiExportNameToJDBCBindInfoMap.put(exportName, jdbcBindInfo);
                jdbcBindInfo.addServerTarget(dbDataSourceType,
                                             jdbcConnectionPoolInfo.getConnectionPoolId());
                // This will register the bind info to the JNDI context
                DatabaseResourceBinder.bind(jdbcBindInfo);
            }
        }
    }

    /**
     * This method is called to process when a database type declared in
     * datasource-in-server is removed.
     */
    public void processDatabaseTypeOnRemove(DatabaseType databaseType)
    throws DBDataSourceException {
        // Destroy connection pool first.
        ConnectionPoolManager.destroyConnectionPool(databaseType.getDataSourceId());

        // Unbind the data source from the JNDI context
        try {
            DatabaseResourceBinder.unbind(databaseType.getExportName());
        } catch (DBDataSourceException dbDataSourceException) {
            throw dbDataSourceException;
        }

        // Remove the bind info from jndi bind info map
        // restore it to the vaild state
        synchronized(lock) {
            // The entry is keyed by the export name from the configuration type, which must match
            // the name it was bound under.
            jndiExportNameToJDBCBindInfoMap.remove(databaseType.getExportName());
        }
    }

    /**
     * This method adds JDBCConnectionPoolInfo object to its container.
     */
    private void addJDBCConnectionPoolInfo(JDBCConnectionPoolInfo jdbcConnectionPoolInfo) {
        synchronized(lock) {
            dataSourceIDToJDBCConnectionPoolInfoMap.put(
                    jdbcConnectionPoolInfo.getConnectionPoolId(), jdbcConnectionPoolInfo);
        }
    }

    /**
     * This method removes JDBCConnectionPoolInfo object from its container.
     */
    private void removeJDBCConnectionPoolInfo(String dataSourceID) {
        synchronized(lock) {
            dataSourceIDToJDBCConnectionPoolInfoMap.remove(dataSourceID);
        }
    }

    /**
     * This method is called to process when a Cluster Ds type is added.
     */
    public void processClusterDsTypeOnCreate(ClusterDsType clusterDsType)
    throws DBDataSourceException {
        synchronized(lock) {
            JEUSConfigurationRoot.
                getInstance().getDomainDescriptor().
                    fillClusterDsTypeWithDefaultValues(clusterDsType);
            ClusterDSInfo clusterDSInfo =
                DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDsType);
            // Stored before validation and removed on failure, as for database types.
            addClusterDSInfo(clusterDSInfo);
            try {
                clusterDSInfo.validate();
            } catch(DBDataSourceException dbDataSourceException) {
                removeClusterDSInfo(clusterDSInfo.getDataSourceId());
                throw dbDataSourceException;
            }
            addClusterDsTypeModifyObserver(clusterDsType.getDataSourceId());
        }
    }

    /**
     * This method is called to process when a cluster ds type is deleted.
     */
    public void processClusterDsTypeOnDelete(ClusterDsType clusterDsType) {
        synchronized(lock) {
            removeClusterDsTypeModifyObserver(clusterDsType.getDataSourceId());
            removeClusterDSInfo(clusterDsType.getDataSourceId());
        }
    }

    /**
     * This method is called to process when a cluster ds type declared in
     * datasource-in-server is added.
     */
    public void processClusterDsTypeOnAdd(ClusterDsType clusterDsType)
    throws DBDataSourceException {
        // Step 1. Prepare needed information.
        ClusterDSInfo clusterDSInfo =
            getClusterDsInfo(clusterDsType.getDataSourceId());

        if(clusterDSInfo != null) {
            String exportName = clusterDSInfo.getJndiExportName();
            DBDataSourceType dbDataSourceType = DBDataSourceType.CLUSTER_DATA_SOURCE;

            synchronized(lock) {
                // Step 2. Validate JNDI bind info and register to JNDI context.
                JDBCBindInfo jdbcBindInfo = jndiExportNameToJDBCBindInfoMap.get(exportName);

                // For the case that jdbc bind info exists for specific jndi context
                if(jdbcBindInfo != null) {
                    throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(
                            JeusMessage_JDBC._477,
                            new Object[]{
                                    exportName,
                                    clusterDSInfo.getDataSourceId()}));
                }
                jdbcBindInfo = new JDBCBindInfo(exportName);
                jndiExportNameToJDBCBindInfoMap.put(exportName, jdbcBindInfo);
                jdbcBindInfo.addServerTarget(
                        dbDataSourceType,
                        clusterDSInfo.getDataSourceId());
                // This will register the bind info to the JNDI context
                DatabaseResourceBinder.bind(jdbcBindInfo);
            }
        }
    }

    /**
     * This method is called to process when a cluster ds type declared in
     * datasource-in-server is removed.
     */
    public void processClusterDsTypeOnRemove(ClusterDsType clusterDsType)
    throws DBDataSourceException {
        // Destroy clustered connection pool first.
        ClusterDataSourceManager.destroyClusteredConnectionPool(clusterDsType.getDataSourceId());

        // Remove jndi context if available from the JNDI context
        try {
            DatabaseResourceBinder.unbind(clusterDsType.getExportName());
        } catch (DBDataSourceException dbDataSourceException) {
            throw dbDataSourceException;
        }

        // Remove the bind info from jndi bind info map
        // restore it to the vaild state
        synchronized(lock) {
            jndiExportNameToJDBCBindInfoMap.remove(clusterDsType.getExportName());
        }
    }

    /**
     * This method adds ClusterDSInfo object to its container.
     */
    private void addClusterDSInfo(ClusterDSInfo clusterDSInfo) {
        synchronized(lock) {
            clusterDSIDToClusterDSInfoMap.put(
                    clusterDSInfo.getDataSourceId(), clusterDSInfo);
        }
    }

    /**
     * This method removes ClusterDSInfo object from its container.
     */
    private void removeClusterDSInfo(String dataSourceID) {
        synchronized(lock) {
            clusterDSIDToClusterDSInfoMap.remove(dataSourceID);
        }
    }

    /**
     * This method returns JDBCConnectionPoolInfo corresponding to dataSourceId
     */
    @Override
    public JDBCConnectionPoolInfo getJDBCConnectionPoolInfo(String dataSourceId) {
        synchronized(lock) {
            return dataSourceIDToJDBCConnectionPoolInfoMap.get(dataSourceId);
        }
    }

    /**
     * This method returns ClusterDSInfo corresponding to dataSourceID
     */
    @Override
    public ClusterDSInfo getClusterDsInfo(String dataSourceID) {
        synchronized(lock) {
            return clusterDSIDToClusterDSInfoMap.get(dataSourceID);
        }
    }

    /**
     * This method returns all jdbc connection pool informations.
     */
    public Collection<JDBCConnectionPoolInfo> getAllJDBCConnectionPoolInfo() {
        synchronized(lock) {
            // The live values view is returned; it reflects later changes and is read outside the
            // lock.
            return dataSourceIDToJDBCConnectionPoolInfoMap.values();
        }
    }

    /**
     * This method returns all ClusterDSInfo objects.
     */
    public Collection<ClusterDSInfo> getAllClusterDSInfo() {
        synchronized(lock) {
            return clusterDSIDToClusterDSInfoMap.values();
        }
    }

    /**
     * This method returns a copy of all jndi bind informations.
     */
    public Map<String, JDBCBindInfo> getAllJDBCBindInfo() {
        Map<String, JDBCBindInfo> cloneMap;
        synchronized(lock) {
            cloneMap = new HashMap<String, JDBCBindInfo>();
            // A copy is returned so callers can iterate without holding the lock; the JDBCBindInfo
            // objects themselves are shared.
            cloneMap.putAll(jndiExportNameToJDBCBindInfoMap);
        }
        return cloneMap;
    }

    /**
     * This method registers ClusterDSBindInfo whose target is its server
     * to its context for each data source declared in the specified
     * cluster.
     */
    public void processDataSourcesOnAddServerToCluster(String clusterName) {
        // This runs outside the lock; each processXxxOnAdd call takes the lock itself.
        List<String> newlyAddedDataSourceIDAList =
            getNewlyAddedDataSourcesFromCluster(clusterName);

        // Now register each new data source to the JNDI context
        for (String dataSourceID : newlyAddedDataSourceIDAList) {
            // Each id is looked up first as a database type, then as a cluster data source; a
            // failure for one id is dropped so the remaining ids are still processed.
            try {
                DatabaseType databaseType =
                    JEUSConfigurationRoot.
                        getInstance().getRuntimeDomainDescriptor().
                            getDatabaseType(dataSourceID);
                if(databaseType != null) {
                    processDatabaseTypeOnAdd(databaseType);
                    // A database type id takes precedence; the cluster data source lookup is
                    // skipped.
                    continue;
                }
                ClusterDsType clusterDsType =
                    JEUSConfigurationRoot.
                        getInstance().getRuntimeDomainDescriptor().
                            getClusterDsType(dataSourceID);
                if(clusterDsType != null) {
                    processClusterDsTypeOnAdd(clusterDsType);
                }
            }
            catch (DBDataSourceException dbDataSourceException) { /* Ignore */ }
        }
    }

    /**
     * This method removes ClusterDSBindInfo whose target is its server
     * from its context for each data source declared in the specified
     * cluster.
     */
    public void processDataSourcesOnRemoveServerFromCluster(String clusterName) {
        // The same difference as on add is used, so data sources the server declares itself stay
        // bound after it leaves the cluster.
        List<String> newlyAddedDataSourceIDAList =
            getNewlyAddedDataSourcesFromCluster(clusterName);

        // Now unregister all new data source from the JNDI context
        for (String dataSourceID : newlyAddedDataSourceIDAList) {
            try {
                DatabaseType databaseType =
                    JEUSConfigurationRoot.
                        getInstance().getRuntimeDomainDescriptor().
                            getDatabaseType(dataSourceID);
                if(databaseType != null) {
                    processDatabaseTypeOnRemove(databaseType);
                    continue;
                }
                ClusterDsType clusterDsType =
                    JEUSConfigurationRoot.
                        getInstance().getRuntimeDomainDescriptor().
                            getClusterDsType(dataSourceID);
                if(clusterDsType != null) {
                    processClusterDsTypeOnRemove(clusterDsType);
                }
            }
            catch (DBDataSourceException dbDataSourceException) { /* Ignore */ }
        }
    }

    /**
     * This method returns all new datsources to be added to its context from
     * the specified cluster.
     *
     * For example. If cluster A declares ds A,B while the server retrieving
     * from cluster A declares A, then ds B should be newly registered to its
     * context.
     */
    private List<String> getNewlyAddedDataSourcesFromCluster(String clusterName) {
        JEUSDomainDescriptor jeusDomainDescriptor = JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
        String thisServerName = JeusEnvironment.getCurrentServerName();

        List<String> dataSourceListInServer = new ArrayList<String>();
        if(jeusDomainDescriptor.getServerType(thisServerName) != null) {
            if(jeusDomainDescriptor.getServerType(thisServerName).isSetDataSources()) {
                for(String dataSourceID :
                    jeusDomainDescriptor.getServerType(thisServerName).getDataSources().getDataSource()) {
                    dataSourceListInServer.add(dataSourceID);
                }
            }
        }

        List<String> dataSourceListInCluster = new ArrayList<String>();
        if(jeusDomainDescriptor.getClusterType(clusterName) != null) {
            if(jeusDomainDescriptor.getClusterType(clusterName).isSetDataSources()) {
                for(String dataSourceID :
                    jeusDomainDescriptor.getClusterType(clusterName).getDataSources().getDataSource()) {
                    dataSourceListInCluster.add(dataSourceID);
                }
            }
        }
        // The result is the cluster's data sources minus those the server already declares, e.g.
        // cluster {A,B} and server {A} gives [B]; ids declared in both are skipped so they are
        // neither bound twice nor unbound from the server.
        dataSourceListInCluster.removeAll(dataSourceListInServer);
        return dataSourceListInCluster;
    }

    /**
     * This method is called after a new cluster is added into domain
     * descriptor.
     *
     * And this method also adds observer which watches data source add/remove
     * for the cluster.
     */
    public void processDataSourcesOnAddCluster(String clusterName) {
        // If this server is belong to the cluster added, process
        // related data source types
        if(clusterName.equals(
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getClusterNameOf(
                        JeusEnvironment.getCurrentServerName()))) {
            processDataSourcesOnAddServerToCluster(clusterName);
        }

        // Add data source add/remove observer for the cluster added.
        addDataSourceInClusterAddRemoveObserver(clusterName);
    }

    /**
     * This method is called after a cluster is removed from domain
     * descriptor. For clusters which does not belong to this server,
     * this method does nothing except removing observer which watches data
     * source add/remove.
     *
     * And this method also removes observer which watches data source add/remove
     * for the cluster.
     */
    public void processDataSourcesOnRemoveCluster(String clusterName) {
        // If this server is belong to the cluster removed, process
        // related data source types
        if(clusterName.equals(
                JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor().getClusterNameOf(
                        JeusEnvironment.getCurrentServerName()))) {
            processDataSourcesOnRemoveServerFromCluster(clusterName);
        }

        // Remove data source add/remove observer for the cluster removed.
        removeDataSourceInClusterAddRemoveObserver(clusterName);
    }

    /**
     * This method returns a physical or logical((if datasource type is
     * connection pool datasource) connection for use only when this instance id
     * used during starting JEUSMain.
     */
	public static Connection getConnectionBeforeJDBCResourceServiceNotInitialized(String dataSourceID)
    throws DBDataSourceException {
        // Only one pooled connection is kept at a time; a second request
        // while it is still open gets no connection.
        if(physicalConnectionForSecurityService != null) {
            logger.log(
                    JeusMessage_JDBC._478_LEVEL,
                    JeusMessage_JDBC._478);
            return null;
        }

        DatabaseType databaseType =
            JEUSConfigurationRoot.
                getInstance().getRuntimeDomainDescriptor().
                    getDatabaseType(dataSourceID);

        // An unknown data source id yields null rather than an exception; callers must check for
        // null.
        if(databaseType != null) {
            JDBCConnectionPoolInfo jdbcConnectionPoolInfo =
                DatabaseResourceJaxbHelper
                    .getJDBCConnectionPoolInfo(databaseType);
            Object object = DataSourceGenerator
                    .getDataSource(jdbcConnectionPoolInfo);

            try {
                // A plain DataSource connection is returned directly and nothing is kept, so
                // closing it needs no extra state; any other configured type is cast to
                // ConnectionPoolDataSource.
                if(databaseType.getDataSourceType().equals(DataSourceTypeType.DATA_SOURCE)) {
                    return ((DataSource)object).getConnection();
                }
                else {
                    // The pooled connection is kept in a static field so that
                    // closeConnectionBeforeJDBCResourceServiceNotInitialized can close the
                    // physical connection after the logical one; while it is non-null, later calls
                    // return null.
                    physicalConnectionForSecurityService =
                        ((ConnectionPoolDataSource)object).getPooledConnection();
                    return physicalConnectionForSecurityService.getConnection();
                }
            } catch(SQLException sqlException) {
                // On failure the half-opened pooled connection is closed and cleared, otherwise
                // every later call would return null because the field is still set.
                if(physicalConnectionForSecurityService != null) {
                    try {
                        physicalConnectionForSecurityService.close();

                        // Remember, this is set to null! So that, when this method
                        // is called again, new physical connection will be returned
                        // to serve as access to security subsytem in server.
                        physicalConnectionForSecurityService = null;
                    } catch (SQLException sqlException_) {
                        logger.log(
                                JeusMessage_JDBC._479_LEVEL,
                                JeusMessage_JDBC._479,
                                sqlException_.getCause());
                    }
                }
                logger.log(
                        JeusMessage_JDBC._479_LEVEL,
                        JeusMessage_JDBC._479,
                        sqlException.getCause());
            }
        }
        return null;
    }

    /**
     * This method close a physical or logical((if datasource type is
     * connection pool datasource) connection when this instance id
     * used during starting JEUSMain.
     */
    public static void closeConnectionBeforeJDBCResourceServiceNotInitialized(Connection connection) {
        try {
            // The logical connection is closed before the physical pooled connection it belongs
            // to. For a plain DataSource connection the static field is null and only the
            // connection is closed.
            connection.close();

            if(physicalConnectionForSecurityService != null) {
                physicalConnectionForSecurityService.close();

                // If we reach close method for connection with ConnectionPoolDataSource
                // connection and physical connection shold be closed. So
                // physical connection should be set to null.
                // Remember, here physical connection is set to null.
                // This means that next calls of get connection methods
                // will get physical conenction associated with each ds id.
                physicalConnectionForSecurityService = null;
            }

        } catch(SQLException sqlException) {
            // A close failure is only logged; if it happens on the first close, the pooled
            // connection stays set and later get calls return null.
            logger.log(
                    JeusMessage_JDBC._479_LEVEL,
                    JeusMessage_JDBC._479,
                    sqlException.getCause());
        }
    }

	public boolean isSupportRemoteLookup() {
		return supportRemoteLookup;
	}
}
