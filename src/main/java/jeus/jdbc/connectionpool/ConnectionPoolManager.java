/*
 * Keeps a static registry of JDBC connection pools keyed by data source id, creating each pool on
 * first request and handing the same instance to later callers. Pools are built by a
 * ConnectionPoolInitializer held in an atomic reference; a client-side initializer is installed if
 * none is set, so setPoolInitializer must run before the first pool is made for its initializer to
 * be used. A second map holds one lock object per id, which serializes creation and destruction of
 * that id while plain lookups read the pool map without locking. XA-type pools are also registered
 * with the transaction service for recovery. The remaining methods find a registered pool by id
 * and forward admin operations to it, or build pool info, data sources and vendor names from
 * configuration and JNDI references.
 */
package jeus.jdbc.connectionpool;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.common.DBMSType;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.transaction.RecoveryThread;
import jeus.transaction.TMCommonService;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.transaction.logging.XAResourceFactoryCreationException;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.DataSourceTypeType;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.JdbcConnectionTraceType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class ConnectionPoolManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");
	
	public static final Object sync = new Object();
	/**
	 * One lock object per data source id, added on the first registry miss for that id and removed
	 * when the pool is destroyed.
	 */
	private static final ConcurrentHashMap<String, Object> connectionPoolLockMap = new ConcurrentHashMap<String, Object>();
	/**
	 * Registry of created pools; for application pools the key is the connection pool id taken
	 * from the pool info.
	 */
	private static final ConcurrentHashMap<String, ConnectionPoolImpl> connectionPoolList = new ConcurrentHashMap<String, ConnectionPoolImpl>();
	//Atomic for thread-safe
	private static AtomicReference<ConnectionPoolInitializer> poolInitializer = new AtomicReference<ConnectionPoolInitializer>();
	
	
	/**Common (internal, external) ConnectionPool.
	 * Attempt to get ConnectionPool which had created before,
	 * if there isn't pool with given name, create a pool*/
	public static ConnectionPoolImpl getCommonConnectionPool(
			String dataSourceId, Hashtable env) throws ConnectionPoolException {
	
		// A null pool info makes getConnectionPool build the pool from the id alone.
		return getConnectionPool(dataSourceId, null, env);
	}
	
	/**Application external ConnectionPool.
	 * Attempt to get ConnectionPool which had created before,
	 * if there isn't pool with given name, create a pool*/
	public static ConnectionPoolImpl getApplicationConnectionPool(
			JDBCConnectionPoolInfo poolInfo, Hashtable env) throws ConnectionPoolException {
	
		// The pool info's id is the registry key, so an application pool and a common pool with
		// the same id share one entry and whichever is created first is returned to both.
		return getConnectionPool(poolInfo.getConnectionPoolId(), poolInfo, env);
	}
	
	/**
	 * A pool of the domain's configuration is made from its id; one an application declares, from
	 * the pool information of its declaration.
	 */
	private static ConnectionPoolImpl getConnectionPool(String dataSourceId, JDBCConnectionPoolInfo poolInfo,
			Hashtable env) throws ConnectionPoolException{
		// Lock-free fast path for the common case where the pool already exists.
		ConnectionPoolImpl pool = connectionPoolList.get(dataSourceId);
	
		if(pool != null){
			return pool;
		}
		
		/*****************************************************
		Lock Connection Pool Id to create/get ConnectionPool
		*****************************************************/
		Object connectionPoolLock = connectionPoolLockMap.get(dataSourceId);
		// putIfAbsent keeps one lock per id even when two threads miss at the same moment: the
		// thread that loses the race adopts the winner's lock, so both synchronize on the same
		// object.
		if(connectionPoolLock == null){
			connectionPoolLock = new Object();
			Object existingConnectionPoolLock = connectionPoolLockMap.putIfAbsent(dataSourceId, connectionPoolLock);
			if(existingConnectionPoolLock != null)
				connectionPoolLock = existingConnectionPoolLock;
		}
		
		synchronized(connectionPoolLock){
			// Checked again under the lock because another thread may have created the pool while
			// this one waited.
			pool = connectionPoolList.get(dataSourceId);
			
			if(pool != null){
				return pool;
			}
			
			// Exactly one of id and info is passed on: the id for a common pool, or a null id with
			// the info for an application pool, which is how createConnectionPoolImpl picks its
			// branch. If creation throws, nothing is stored, so a later call tries again.
			pool = createConnectionPoolImpl(poolInfo == null ? dataSourceId : null, poolInfo, env);
			connectionPoolList.put(dataSourceId, pool);
		}
		
		return pool;
	}
	
	private static ConnectionPoolImpl createConnectionPoolImpl(String dataSourceId, JDBCConnectionPoolInfo poolInfo, Hashtable env) throws ConnectionPoolException{
		
		// compareAndSet leaves in place an initializer that setPoolInitializer stored
		// concurrently; once this default is in place, setPoolInitializer can no longer replace
		// it.
		if(poolInitializer.get() == null)
			poolInitializer.compareAndSet(null, new ClientSideConnectionPoolInitializer());
		
		try{
			ConnectionPoolImpl pool = null;
			
			if(dataSourceId != null) {
				pool = (ConnectionPoolImpl)poolInitializer.get().makeConnectionPool(dataSourceId, env);
			} else {
				// Reached only when both id and info are null, which getConnectionPool never
				// passes.
				if(poolInfo == null) {
					throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._421));
				}
				
				// The id is reassigned so the XA registration and the error messages below name
				// the pool.
				dataSourceId = poolInfo.getConnectionPoolId();
				pool = poolInitializer.get().makeConnectionPool(poolInfo, env);
			}
			
			// XA pools register a resource factory built from the pool's recovery reference with
			// the transaction service, under the pool's id.
			if(pool.getType() == ConnectionPoolType.JDBC_XADS_TYPE){
				TMCommonService.registerDataSource( new JEUSXAResourceFactory(pool.getXARecoveryReference()), dataSourceId);
			}
				
			return pool;
		}catch(Throwable th){
			// Any failure, including one from the XA registration, is logged and surfaced as a
			// ConnectionPoolException; an existing ConnectionPoolException is rethrown unchanged
			// to keep its message.
			logger.log(JeusMessage_JDBC._314_LEVEL, JeusMessage_JDBC._314, dataSourceId);
			if (th instanceof ConnectionPoolException){
				throw (ConnectionPoolException)th;				
			} else{
				throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._314, dataSourceId), th);
			}	
		}
	}
	
	/**
	 * Builds pool info as if the data source had been read from a descriptor: useJTA selects an XA
	 * data source type, otherwise a connection-pool data source type. Properties are copied by
	 * name, type and value in list order, and pool settings take defaults. An empty list adds no
	 * properties, and any exception, a null list included, comes back as a ConnectionPoolException
	 * naming poolId.
	 */
	public static JDBCConnectionPoolInfo createDefaultConnectionPoolInfo(String poolId, String dataSourceClassName, List<ResourceConfigurationProperty> propertyList, boolean useJTA) throws ConnectionPoolException{
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		DatabaseType databaseType = objectFactory.createDatabaseType();
		try{
			databaseType.setDataSourceId(poolId);
			databaseType.setDataSourceClassName(dataSourceClassName);
			
			if(useJTA)
				databaseType.setDataSourceType(DataSourceTypeType.XA_DATA_SOURCE);
			else
				databaseType.setDataSourceType(DataSourceTypeType.CONNECTION_POOL_DATA_SOURCE);
				
			List<TypePropertyType> dbTypePropertyList  = databaseType.getProperty();
			for(ResourceConfigurationProperty property : propertyList){
				TypePropertyType pType = objectFactory.createTypePropertyType();
				pType.setName(property.getName());
				pType.setType(property.getType());
				pType.setValue(property.getValue());
				dbTypePropertyList.add(pType);
			}
			
			DatabaseConnectionPoolType connectionPoolType = objectFactory.createDatabaseConnectionPoolType();
			fillDatabaseConnectionPoolTypeWithDefaultValues(connectionPoolType);
			databaseType.setConnectionPool(connectionPoolType);
			
			return DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(databaseType);
		}catch(Exception e){
			throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._4, poolId), e);
		}
	}
	
	/**
	 * Creates empty pooling, wait-free and connection-trace elements only where they are not
	 * already set, then XmlUtils.fillDefault is applied to the whole pool element.
	 */
	private static void fillDatabaseConnectionPoolTypeWithDefaultValues(DatabaseConnectionPoolType runtimeConnectionPoolType){
		/*default old-pooling*/
		if(runtimeConnectionPoolType.isSetPooling() == false){
			OldPoolingType runtimeOldPoolingType = ObjectFactoryHelper.getJeusDDObjectFactory().createOldPoolingType();
			runtimeConnectionPoolType.setPooling(runtimeOldPoolingType);
		}
		
		/*default waitfree-connection*/
		if(runtimeConnectionPoolType.isSetWaitFreeConnection() == false){
			WaitFreeConnectionType runtimeWaitFreeConnectionType = ObjectFactoryHelper.getJeusDDObjectFactory().createWaitFreeConnectionType();
			runtimeConnectionPoolType.setWaitFreeConnection(runtimeWaitFreeConnectionType);
		}
		
		/*default connection-tracing*/
		if(runtimeConnectionPoolType.isSetConnectionTrace() == false){
			JdbcConnectionTraceType runtimeConnectionTraceType = ObjectFactoryHelper.getJeusDDObjectFactory().createJdbcConnectionTraceType();
			runtimeConnectionPoolType.setConnectionTrace(runtimeConnectionTraceType);
		}
		
		XmlUtils.fillDefault(runtimeConnectionPoolType);
	}
	
	/**
	 * Builds a pool without locking, without adding it to the registry and without XA
	 * registration. An initializer must already be set, either by setPoolInitializer or by an
	 * earlier pool creation.
	 */
	public static ConnectionPoolImpl createInternalConnectionPool(JDBCConnectionPoolInfo poolInfo) throws ConnectionPoolException{
		return poolInitializer.get().makeConnectionPool(poolInfo, null);
	}
	
	/**
	 * Only drops the registry entry; unlike destroyConnectionPool, it does not destroy the pool,
	 * tell the initializer or remove the lock.
	 */
	public static ConnectionPoolImpl removeConnectionPool(String dataSourceId){
		return connectionPoolList.remove(dataSourceId);
	}
	
	/**
	 * Lookup only: never creates a pool and returns null for an unknown id.
	 */
	public static ConnectionPoolImpl getConnectionPool(String dataSourceId){
		return connectionPoolList.get(dataSourceId);
	}
	
	/**
	 * Opens a new XAConnection directly from the data source, outside any pool. The pool info is
	 * the content of the reference's first address; a data source that cannot be obtained is
	 * logged and reported as XAResourceFactoryCreationException, while an SQLException from
	 * getXAConnection propagates.
	 */
	public static XAConnection getControlSession(Reference ref) throws XAResourceFactoryCreationException, SQLException{
		/*get JDBCConnectionPoolInfo*/
		JDBCConnectionPoolInfo poolInfo = (JDBCConnectionPoolInfo)ref.get(0).getContent();
		
		/*get DataSourceReference from Reference*/
	
		XADataSource src;
		
		try{
			src = (XADataSource)getDataSourceFromReference(poolInfo.getDataSourceReference());
		}catch(ConnectionPoolException e){
			logger.log(JeusMessage_JDBC._5_LEVEL, JeusMessage_JDBC._5, poolInfo.getConnectionPoolId(), e);
			throw new XAResourceFactoryCreationException(JeusMessageBundles.getMessage(JeusMessage_JDBC._5, poolInfo.getConnectionPoolId()));
		}
		
		return src.getXAConnection();
	}
	
	/**
	 * Re-applies the min and max sizes from the pool's current info; an unknown name is logged and
	 * thrown as ConnectionPoolNotCreatedException, and any failure from refreshPool is wrapped.
	 */
	public static void refresh(String poolName) throws ConnectionPoolException{
		ConnectionPoolImpl pool = connectionPoolList.get(poolName);
		
		if(pool == null){
			logger.log(JeusMessage_JDBC._19_LEVEL, JeusMessage_JDBC._19, poolName);
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, poolName));
		}
		
		try{
			JDBCConnectionPoolInfo poolInfo = pool.getConnectionPoolInfo();
			pool.refreshPool(poolInfo.getMinPoolSize(), poolInfo.getMaxPoolSize());
			
		}catch(Exception e){
			logger.log(JeusMessage_JDBC._21_LEVEL, JeusMessage_JDBC._21, poolName, e);
			throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._21, poolName), e);
		}
	}
	
	public static void destroyConnectionPool(String dataSourceId){
		ConnectionPoolImpl pool = connectionPoolList.get(dataSourceId);
		
		// Destruction goes ahead only when both the pool and its lock are present. The pool is
		// re-read under the lock so it does not race a concurrent create or destroy of the same
		// id.
		if(pool != null){
			Object connectionPoolLock = connectionPoolLockMap.get(dataSourceId);
			if(connectionPoolLock != null){
				synchronized(connectionPoolLock){
					pool = connectionPoolList.get(dataSourceId);
					
					if(pool != null){
						// Order: the pool is destroyed, then the initializer is told, and only
						// then are the registry entry and lock removed.
						pool.destroy();
						
						if(poolInitializer.get() != null)
							poolInitializer.get().destroy(dataSourceId);
						
						connectionPoolList.remove(dataSourceId);
						connectionPoolLockMap.remove(dataSourceId);
						return;
					}
				}
			}
		}
		
		// Reached when no pool was registered or another thread destroyed it first; the call only
		// logs.
		if (logger.isLoggable(JeusMessage_JDBC._392_LEVEL)) {
			logger.log(JeusMessage_JDBC._392_LEVEL, JeusMessage_JDBC._392, dataSourceId);
		}
	}

	/**
	 * Destroys every registered pool without taking the per-id locks, then empties both maps.
	 */
	public static void destroy(){
		for(ConnectionPoolImpl pool : connectionPoolList.values()){
			pool.destroy();
			
			if(poolInitializer.get() != null)
				poolInitializer.get().destroy(pool.getDataSourceId());
		}
		
		connectionPoolList.clear();
		connectionPoolLockMap.clear();
	}
	
	/**
	 * Rebuilds an object from a JNDI reference by instantiating its factory class with the
	 * no-argument constructor and calling getObjectInstance with null name, context and
	 * environment. A reference without a factory class name fails at once; any other failure is
	 * wrapped in a ConnectionPoolException.
	 */
	public static Object getDataSourceFromReference(Reference ref) throws ConnectionPoolException{
		String classurl = ref.getFactoryClassLocation();
		String classname = ref.getFactoryClassName();
		
		if (classname == null){
			throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._422, ref.toString()));
		}
		try{
			Class factorycl;
			if (classurl == null){
				// With no factory location, the class comes from the root class loader; otherwise
				// a new URLClassLoader is opened on that single location.
				factorycl = RootClassLoaderHelper.loader.loadClass(classname);
			} else{
				URL[] srcURL = new URL[1];
				srcURL[0] = new URL(ref.getFactoryClassLocation());
				
				factorycl = (new URLClassLoader(srcURL)).loadClass(classname);
			}
			javax.naming.spi.ObjectFactory factory = (javax.naming.spi.ObjectFactory)factorycl.newInstance();
			
			return factory.getObjectInstance(ref, null, null, null);
		}catch(Throwable th){
			if (th instanceof ConnectionPoolException){
				throw (ConnectionPoolException)th;
			} else{
				throw new ConnectionPoolException(JeusMessage_JDBC._6, th);
			}
			
		}
	}
	
	/**
	 * Collects the monitoring info of each registered pool at the time of the call.
	 */
	public static List<ConnectionPoolMonitoringInfo> getCPInfo(){
		ArrayList<ConnectionPoolMonitoringInfo> infos = new ArrayList<ConnectionPoolMonitoringInfo>();

		for(String cpId : connectionPoolList.keySet()) {
			infos.add(connectionPoolList.get(cpId).getPoolMonitoringInfo());
		}
		return infos;
	}
	
	/**
	 * This method and the single-pool methods below throw ConnectionPoolNotCreatedException for an
	 * unknown id and otherwise forward the call to the pool.
	 */
	public static void enableCP(String cpname) throws ConnectionPoolException {
		ConnectionPoolImpl pool = connectionPoolList.get(cpname);
		
		if(pool == null){
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, cpname));
		}
		
		pool.enable();
	}
	
	public static void disableCP(String cpname) throws ConnectionPoolException {
		ConnectionPoolImpl pool = connectionPoolList.get(cpname);
		
		if(pool == null){
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, cpname));
		}
		
		pool.disable();	
	}
	
	public static void shrinkCP(String cpname) throws ConnectionPoolException {
		ConnectionPoolImpl pool = connectionPoolList.get(cpname);
		
		if(pool == null){
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, cpname));
		}

		pool.forcedShrink();
	}
	
	public static void updateCP(String dataSourceId, Map<String, Object> properties) throws ConnectionPoolException{
		ConnectionPoolImpl pool = connectionPoolList.get(dataSourceId);
		
		if(pool == null){
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, dataSourceId));
		}
		
		// The property map is handed to the pool as given.
		pool.update(properties);
	}
	
	public static void resyncCP(String cpname) throws ConnectionPoolException {
		ConnectionPoolImpl pool = connectionPoolList.get(cpname);
		
		if(pool == null){
			throw new ConnectionPoolNotCreatedException(JeusMessageBundles.getMessage(JeusMessage_JDBC._19, cpname));
		}
		
		// Only XA pools take part in recovery; for any other type the call returns without doing
		// anything.
		if(pool.getType() != ConnectionPoolType.JDBC_XADS_TYPE)
			return;
		
		try{
			Reference ref = pool.getXARecoveryReference();  
			
			// Recovery runs on a new daemon thread built from the pool's recovery reference, so
			// the call returns without waiting and the thread does not keep the JVM alive. A
			// failure while starting it is logged and wrapped.
			RecoveryThread t = new RecoveryThread(new JEUSXAResourceFactory(ref));
			t.setDaemon(true);
			t.start();
		}catch(Throwable t){
			logger.log(JeusMessage_JDBC._95_LEVEL, JeusMessage_JDBC._95, cpname);
			throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._95, cpname), t);
		}
	}
	
	public static void enableAll(){
		// The pools are copied into an array first, so concurrent changes to the registry do not
		// affect the loop. The same applies to disableAll and shrinkAll.
		ConnectionPoolImpl[] poolList = connectionPoolList.values().toArray(
				new ConnectionPoolImpl[connectionPoolList.size()]);
		
		for(int i = 0; i < poolList.length; i++){
			poolList[i].enable();
		}
	}
	
	public static void disableAll(){
		ConnectionPoolImpl[] poolList = connectionPoolList.values().toArray(
				new ConnectionPoolImpl[connectionPoolList.size()]);
		
		for(ConnectionPoolImpl pool : poolList){
			pool.disable();
		}
	}
	
	public static void shrinkAll(){
		ConnectionPoolImpl[] poolList = connectionPoolList.values().toArray(
				new ConnectionPoolImpl[connectionPoolList.size()]);
		
		for(ConnectionPoolImpl pool : poolList){
			pool.forcedShrink();
		}
	}
	
	/**
	 * Takes effect only while no initializer is set; once one is installed, either by an earlier
	 * call or by the client-side default set at the first pool creation, later calls are ignored.
	 */
	public static void setPoolInitializer(ConnectionPoolInitializer serverSideInitializer){
		poolInitializer.compareAndSet(null, serverSideInitializer);
	}
	
	/**
	 * Opens one physical connection from the pool info's data source, using an XA connection when
	 * the pool type is XA and a pooled connection otherwise. It reads the database product name
	 * and stores a vendor name in the pool info.
	 */
	public static void detectAndSetDatabaseVendor(JDBCConnectionPoolInfo poolInfo) throws Exception{
		Object dataSourceInstance = poolInfo.getDataSource();
		PooledConnection phyConn = null;
		Connection handle = null;
		try{
			if(poolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE){
				XADataSource xaDs = (XADataSource)dataSourceInstance;
				phyConn = xaDs.getXAConnection();
			} else {
				ConnectionPoolDataSource cpDs = (ConnectionPoolDataSource)dataSourceInstance;
				phyConn = cpDs.getPooledConnection();
			}
			
			handle = phyConn.getConnection();
			DatabaseMetaData metadata = handle.getMetaData();
			String dbVendorName = null;
			String dbNameFromMetadata = null;
			if(metadata != null){
				dbNameFromMetadata = metadata.getDatabaseProductName();
			}

			if(dbNameFromMetadata != null){
				// The lowercased product name is checked for each DBMSType name in this fixed
				// order, and the first match wins. No match, or a null product name, yields
				// OTHERS.
				dbNameFromMetadata = dbNameFromMetadata.toLowerCase();
				
				if( dbNameFromMetadata.indexOf(DBMSType.ORACLE.getName()) >= 0){
					dbVendorName = DBMSType.ORACLE.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.SYBASE.getName()) >= 0) {
					dbVendorName = DBMSType.SYBASE.getName();
				} else if( dbNameFromMetadata.indexOf(DBMSType.MSSQL.getName()) >= 0) {
					dbVendorName = DBMSType.MSSQL.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.DB2.getName()) >= 0){
					dbVendorName = DBMSType.DB2.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.TIBERO.getName()) >= 0){
					dbVendorName = DBMSType.TIBERO.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.INFORMIX.getName()) >= 0){
					dbVendorName = DBMSType.INFORMIX.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.MYSQL.getName()) >= 0){
					dbVendorName = DBMSType.MYSQL.getName();
				} else if ( dbNameFromMetadata.indexOf(DBMSType.DERBY.getName()) >= 0){
					dbVendorName = DBMSType.DERBY.getName();
				} else {
					dbVendorName = DBMSType.OTHERS.getName();
				}
			} else{
				dbVendorName = DBMSType.OTHERS.getName();
			}
			
			// The log records the chosen vendor, the lowercased product name and the pool id.
			logger.log(JeusMessage_JDBC._96_LEVEL, JeusMessage_JDBC._96, dbVendorName, dbNameFromMetadata, poolInfo.getConnectionPoolId());
			
			poolInfo.setDriverVendorName(dbVendorName);
		}finally{
			// The handle is closed before the physical connection, and close errors are swallowed
			// so they cannot hide the result or an exception already thrown.
			if(handle != null)
				try{ handle.close(); }catch(Throwable th){ }
			
			if(phyConn != null)
				try{ phyConn.close(); }catch(Throwable th){ }
		}
	}
}
