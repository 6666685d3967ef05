/*
 * Exposes this server's JDBC resource as a JMX managed object. It records the ObjectNames of its
 * JDBCDataSource children, combines connection pool statistics, and passes administrative pool
 * operations on to ConnectionPoolManager, ClusterDataSourceManager and JDBCResourceService. One
 * static instance is built for the current server when the class is initialized. The pool control,
 * listing, update, create, destroy, refresh and failback methods first check a "control" resource
 * permission, which makePermissions creates from a name based on the parent MBean. The
 * configuration tests and the "is created" queries skip that check.
 */
package jeus.jdbc.management;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.InitialContext;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ClusteredConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.JDBCConnectionPoolDestroyer;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceConfigurationTester;
import jeus.jdbc.datasource.DataSourceIdAndType;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.statistics.JDBCConnectionPoolStatsHolder;
import jeus.management.j2ee.statistics.JDBCStatsHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.server.Server;
import jeus.server.service.JDBCResourceService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.ServerType;

// MBean Impl Class
public class JDBCResourceInternal extends J2EEResource
	implements JDBCResourceInternalMBean
{
	/**
	 * Singleton instance
	 */
	private static final JDBCResourceInternal instance =
			new JDBCResourceInternal(Server.getInstance(), Server.getObjectName());

	/**
	 * Returns the shared instance, which class initialization builds from Server.getInstance() and
	 * Server.getObjectName().
	 */
	public static JDBCResourceInternal getInstance(){
		return instance;
	}

	public void createMBean(String mBeanName, javax.management.ObjectName parent) throws javax.management.InstanceAlreadyExistsException {
		// Registers through the singleton rather than through this, so calling the method on any
		// instance registers the shared one under j2eeType "JDBCResource", using the inherited
		// parentKeyMap.
		instance.createMBean(mBeanName, "JDBCResource", parent, parentKeyMap, null);
	}

    /**
     * The target server
     * 
     * @serial
     */
    private Server target;

    /**
     * datasources
     * 
     * @serial
     */
    private List mDataSources = new ArrayList(); // JDBCDataSource

    /**
     * stats
     * 
     * @serial
     */
    private JDBCStatsHolder stats = new JDBCStatsHolder();

    /**
     * Assigned only in makePermissions. Every pool-control method below passes it to
     * SecurityCommonService before doing any work.
     */
    private Permission controlPermission;
    
    /**
     * Stores the server as target and leaves the parent ObjectName to J2EEResource.
     */
    public JDBCResourceInternal(
        Server _target,
        ObjectName parent) 
	{
        super(parent);
        target = _target;
    }

	@Override
	protected  String initPermissionName() throws JMXManagerException	{
		// Builds the name by concatenation: the parent's permission name, a dot, "JDBCResource",
		// then myNameString with no separator between the last two.
		J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		return parent.getPermissionName() + "." + "JDBCResource" + myNameString;
	}

	@Override
	protected void makePermissions()	{
		super.makePermissions();
		// Derives the control permission from permissionName with the action "control", so it must
		// run after the permission name has been set.
		controlPermission = PermissionMaker.makeResourcePermission(permissionName, "control");
	}
	
    /**
     * @see jeus.management.j2ee.J2EEResource#addChild(ObjectName)
     */
    @Override
	public void addChild(ObjectName pChild) {
        // Only children whose j2eeType is JDBCDataSource are handled. Children of any other type
        // are neither recorded nor passed to super.
        String lType = JMXUtility.getJ2eeType(pChild);
        if ("JDBCDataSource".equals(lType)) {
            // The list allows duplicates, so adding the same name twice records it twice, and
            // removeChild then removes one occurrence at a time.
            mDataSources.add(pChild);
            // call super after adding first
            super.addChild(pChild);
        }
    }

    /**
     * @see jeus.management.j2ee.J2EEResource#removeChild(ObjectName)
     */
    @Override
	public void removeChild(ObjectName pChild) {
        // Children of types other than JDBCDataSource are ignored here too, to match addChild.
        String lType = JMXUtility.getJ2eeType(pChild);
        if ("JDBCDataSource".equals(lType)) {
            mDataSources.remove(pChild);
            // call super after removing first
            super.removeChild(pChild);
        }
    }

    @Override
	public String getServerName() {
        // Takes the name from the running environment, not from the target field.
        return JeusEnvironment.getCurrentServerName();
    }

    @Override
	public String[] getjdbcDataSources() {
        // Returns the recorded child ObjectNames as strings, in the order they were added.
        return JMXUtility.getAsStringArray(mDataSources);
    }

    /*
     * Internal methods
     */

    public void addJDBCDataSourceStats(JDBCConnectionPoolStatsHolder stats) {
        // Adds a pool's statistics to the shared holder, so that getstats includes it.
        this.stats.addJDBCConnectionPoolStats(stats);
    }

    public void removeJDBCDataSourceStats(JDBCConnectionPoolStatsHolder stats) {
        this.stats.removeJDBCConnectionPoolStats(stats);
    }

    /*
     * Statistics
     */

    @Override
	public Stats getstats() {
        // Returns a value object built from the holder when called, not the live holder.
        return stats.toValueObject();
    }

    @Override
	public List<ConnectionPoolMonitoringInfo> getCPInfo()
            throws ConnectionPoolException {
	   	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // Reports only the pools that ConnectionPoolManager currently has.
        return ConnectionPoolManager.getCPInfo();
    }

    @Override
	public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws ConnectionPoolException {
    	// Combines the configured pools with the running ones, so pools that are configured but
    	// not yet created are listed too.
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        Map<String, JDBCBindInfo> jdbcBindInfo = JDBCResourceService
                .getInstance().getAllJDBCBindInfo();
        List<ConnectionPoolMonitoringInfo> workingInfos = ConnectionPoolManager
                .getCPInfo();
        ArrayList<ConnectionPoolMonitoringInfo> allInfo = new ArrayList<ConnectionPoolMonitoringInfo>();
        // Walks every JNDI binding. Bindings with no id/type are skipped, and so are types other
        // than connection-pool and XA data sources. Two export names that refer to one data source
        // produce two entries.
        for (String exportName : jdbcBindInfo.keySet()) {
            DataSourceIdAndType idAndType = jdbcBindInfo.get(exportName)
                    .getDSIdAndType();
            if (idAndType == null)
                continue;
            if (idAndType.getType() == DBDataSourceType.CONNECTION_POOL_DATA_SOURCE
                    || idAndType.getType() == DBDataSourceType.XA_DATA_SOURCE) {
                JDBCConnectionPoolInfo poolInfo = JDBCResourceService
                        .getInstance().getJDBCConnectionPoolInfo(
                                idAndType.getDataSourceId());
                boolean isWorking = false;
                // Matches on pool id with a linear scan, and the first match wins. For example,
                // with one running connection-pool binding, one XA binding that was never created,
                // and one binding of another type, the result holds two entries: the live info,
                // then a placeholder.
                for (ConnectionPoolMonitoringInfo cpInfo : workingInfos) {
                    if (cpInfo.getPoolId().equals(
                            poolInfo.getConnectionPoolId())) {
                        allInfo.add(cpInfo);
                        isWorking = true;
                        break;
                    }
                }
                if (!isWorking) {
                    // Builds the placeholder from configured values only (sizes, step, period,
                    // wait settings) and marks it not working.
                    ConnectionPoolMonitoringInfo cpInfo = new ConnectionPoolMonitoringInfo();
                    cpInfo.setPoolId(poolInfo.getConnectionPoolId());
                    cpInfo.setJndiExportName(poolInfo.getJndiExportName());
                    cpInfo.setMin(poolInfo.getMinPoolSize());
                    cpInfo.setMax(poolInfo.getMaxPoolSize());
                    cpInfo.setStep(poolInfo.getPoolSizeStep());
                    cpInfo.setResizingPeriod(poolInfo.getPoolPeriod());
                    cpInfo.setWaiting(poolInfo.shouldWaitForConnection());
                    cpInfo.setWaitingTime(poolInfo.getWaitTimeoutInMillis());
                    cpInfo.setWorking(false);
                    allInfo.add(cpInfo);
                }
            }
        }
        return allInfo;
    }

    @Override
	public void enableCP(String cpname) throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        ConnectionPoolManager.enableCP(cpname);
    }

    @Override
	public void disableCP(String cpname) throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        ConnectionPoolManager.disableCP(cpname);
    }

    @Override
	public void shrinkCP(String cpname) throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        ConnectionPoolManager.shrinkCP(cpname);

    }

    @Override
	public void updateCP(String dataSourceId, Map<String, Object> properties)
            throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // dataSourceId names the non-clustered pool whose properties are replaced by the given
        // map.
        ConnectionPoolManager.updateCP(dataSourceId, properties);
    }

    @Override
	public void updateClusterCP(String dataSourceId,
            Map<String, Object> properties) throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // A clustered pool must already exist. Otherwise the caller gets
        // ConnectionPoolNotCreatedException with message _33.
        ClusteredConnectionPool pool = ClusterDataSourceManager
                .getClusteredConnectionPool(dataSourceId);
        if (pool != null) {
            pool.updateProperties(properties);
        } else {
            throw new ConnectionPoolNotCreatedException(
                    JeusMessageBundles
                            .getMessage(JeusMessage_JDBC._33,
                                    new String[] { dataSourceId }));
        }
    }

    @Override
	public void destroyConnectionPool(String dataSourceId)
            throws ConnectionPoolException {
        SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // An id with no pool configuration returns without doing anything and without raising an
        // error.
        JDBCConnectionPoolInfo poolInfo = JDBCResourceService.getInstance()
                .getJDBCConnectionPoolInfo(dataSourceId);
        if (poolInfo != null) {
            long destroyTimeout = poolInfo.getDestroyTimeout();
            ManagedThreadPool poolDestroyers = ManagedThreadPoolFactory
                    .getSystemThreadPool();
            // The latch starts at one and goes to the destroyer task, which runs on the system
            // thread pool. The caller waits until the latch is released or destroyTimeout
            // milliseconds pass, and cannot tell which happened.
            CountDownLatch waiter = new CountDownLatch(1);
            poolDestroyers.schedule(new JDBCConnectionPoolDestroyer(
                    dataSourceId, waiter));
            try {
                // An interruption ends the wait early without throwing.
                waiter.await(destroyTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
	public boolean testDBConfiguration(String dataSourceId)
            throws DBDataSourceException {
        // The tester reports failure by throwing DBDataSourceException, so any normal return means
        // true.
        DataSourceConfigurationTester.testDataSourceConfiguration(dataSourceId);        
        return true;
    }

    @Override
	public boolean testTargetedDBConfiguration(String dataSourceId)
            throws DBDataSourceException {
        // on 리스트에 있는지 확인
        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        // Reads the data-source ids configured for this server from the server descriptor. An id
        // outside that list returns false without being tested.
        JEUSServerDescriptor serverDesc = configurationRoot.getServerDescriptor();
        ServerType serverType = serverDesc.getServerType();
        DataSourcesType dataSourcesType = serverType.getDataSources();
        List<String> targetedDataSourceListsOnThisServer = dataSourcesType.getDataSource();
        if (targetedDataSourceListsOnThisServer.contains(dataSourceId)) {
            // on 리스트에 있다. -> 테스트.
            return testDBConfiguration(dataSourceId);
        } else {
            // on 리스트에 없으면 false
            return false;
        }
    }

    @Override
	public boolean isConnectionPoolCreated(String dataSourceId) {
        // Only checks whether the pool exists. It does not create the pool and does not check
        // permission.
        return ConnectionPoolManager.getConnectionPool(dataSourceId) != null;
    }

    @Override
	public boolean isClusterConnectionPoolCreated(String dataSourceId) {
        // Same existence check, for clustered pools.
        return ClusterDataSourceManager.getClusteredConnectionPool(dataSourceId) != null;
    }

    @Override
	public void enableAll() {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // Acts on every pool known to ConnectionPoolManager.
        ConnectionPoolManager.enableAll();
    }

    @Override
	public void disableAll() {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        ConnectionPoolManager.disableAll();
    }

    @Override
	public void createConnectionPool(String dataSourceId) throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
    	// Looks up both kinds of configuration. Regular pool info takes precedence over cluster
    	// data source info when both exist.
    	JDBCConnectionPoolInfo jdbcConnectionPoolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceId);
    	ClusterDSInfo cdsPoolInfo = JDBCResourceService.getInstance().getClusterDsInfo(dataSourceId);
    	
    	try {
			if (jdbcConnectionPoolInfo != null) {
				String jndiExportName = jdbcConnectionPoolInfo.getJndiExportName();
				// Creation relies on a JNDI lookup of the export name, and the object returned is
				// discarded.
				InitialContext ctx = new InitialContext();
				ctx.lookup(jndiExportName);
			} else if (cdsPoolInfo != null) {
				String jndiExportName = cdsPoolInfo.getJndiExportName();
				InitialContext ctx = new InitialContext();
				ctx.lookup(jndiExportName);
			} else {
				// This exception is caught by the catch below and wrapped again, so callers always
				// receive the _4 message with the original as its cause.
				throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._426, dataSourceId));
			}
		} catch (Exception e) {
			throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._4, dataSourceId), e);
		}
    }

    @Override
	public void refreshConnectionPool(String dataSourceId)
            throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // Hands the whole refresh to ConnectionPoolManager for the given id.
        ConnectionPoolManager.refresh(dataSourceId);
    }

    /**
     * Returns the data source id list inside a ClusterDataSource.
     */
    @Override
	public String[] getDataSourceListOfClusterDataSource(String dataSourceId)
            throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        // Scans every cluster data source linearly and returns the member list of the first one
        // whose id matches.
        for (ClusterDSInfo info : JDBCResourceService.getInstance()
                .getAllClusterDSInfo()) {
            if (dataSourceId.equals(info.getDataSourceId())) {
                return info.getDSListAsStringArray();
            }
        }
        // Reached only when no cluster data source has this id. The exception carries message _43.
        throw new ConnectionPoolException(JeusMessageBundles.getMessage(
                JeusMessage_JDBC._43, dataSourceId));
    }

    /**
     * Manually fails back a ClusterDataSource.
     */
    @Override
	public void failbackClusterDataSource(String dataSourceId)
            throws ConnectionPoolException {
    	SecurityCommonService.checkPermissionWithRuntimeException(controlPermission);
        ClusteredConnectionPool pool = ClusterDataSourceManager
                .getClusteredConnectionPool(dataSourceId);
        if (pool != null) {
            // Works only on an existing clustered pool. A missing one raises the same _33
            // exception as updateClusterCP.
            pool.failbackManually();
        } else {
            throw new ConnectionPoolNotCreatedException(
                    JeusMessageBundles
                            .getMessage(JeusMessage_JDBC._33,
                                    new String[] { dataSourceId }));
        }
    }
}
