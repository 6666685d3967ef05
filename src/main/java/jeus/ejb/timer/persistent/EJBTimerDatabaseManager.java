/*
 * Keeps persistent EJB timer handles in a database through JPA. The first call to initialize
 * chooses the storage. If a database setting is given, its data source pool is used. Otherwise it
 * creates embedded Derby local and XA pools and binds them in JNDI. It then checks for or creates
 * the handle table and builds a resource-local entity manager factory, plus a JTA factory when XA
 * is available. Single-handle writes join the caller's transaction when one is active and XA is
 * supported; otherwise they run their own local transaction. Queries and the batch contexts always
 * use the resource-local factory. Getters initialize lazily, and a recorded boot failure is
 * attached as the cause of the EJBException they throw.
 */
package jeus.ejb.timer.persistent;

import static jeus.util.message.JeusMessage_EJB7.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.sql.DataSource;

import jeus.connector.pool.ConnectionPoolType;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.ejb.container.ContainerException;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.persistence.container.PersistenceProviders;
import jeus.persistence.container.PersistenceUnitInfoImpl;
import jeus.persistence.container.PersistenceUnits;
import jeus.security.base.SecurityCommonService;
import jeus.server.Server;
import jeus.transaction.TMCommonService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.Persistence;
import jeus.xml.binding.j2ee.PersistenceUnitTransactionType;
import jeus.xml.binding.j2ee.PersistenceUnitValidationModeType;
import jeus.xml.binding.jeusDD.DatabaseSettingType;

/**
 * The entity manager factories and XA flag belong to each instance, but the two embedded pools are
 * static, so they are shared by every instance in the JVM.
 */
public class EJBTimerDatabaseManager {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer.service");

	/*
	 * The name of the internal connection pool to access the derby database.
	 */
	public static final String TIMERDB_LOCAL_TX_CONNECTION_POOL_NAME = "EJBTimerConnectionPool-internal";
			
	/**
	 * Serves as both the internal XA pool name and its JNDI binding name, which the JTA
	 * persistence unit uses as its data source name in the embedded case.
	 */
	public static final String TIMERDB_JTA_CONNECTION_POOL_NAME = "EJBTimerXAConnectionPool-internal";	
	
	private static final String EMBEDDED_DERBY_USER = "jeus";
	
	private static final String EMBEDDED_DERBY_PASSWORD = "jeus.ejb.timer";

	private static final String TIMERDB_JPA_UNIT_NAME = "ejbTimerServiceForLocalTx";

	private static final String TIMERDB_JPA_UNIT_NAME_FOR_JTA = "ejbTimerServiceForJTA";	
	
	private static final String HANDLE_TABLE_NAME = "TimerHandleListv1";
	
	/**
	 * Used as an existence probe: checkTableExistence reads any SQLException from this query as
	 * "table missing".
	 */
	private static final String CHECK_TABLE_SQL = "select 1 from " + HANDLE_TABLE_NAME;
	
	/**
	 * Assigned only in the embedded-database branch of initialize, so it stays null when an
	 * external data source is configured.
	 */
	private static ConnectionPoolImpl embeddedLocalTxPool; 
	
	/**
	 * isUsingExternalDatabase decides on this field alone: a null value means external.
	 */
	private static ConnectionPoolImpl embeddedXAPool;
	
	/**
	 * Resource-local factory, built first by initialize; it serves every query, every batch
	 * context and writes made outside a JTA transaction.
	 */
	private EntityManagerFactory entityManagerFactory;
	
	/**
	 * Built only when isXASupported is true, so it stays null for a non-XA external pool.
	 */
	private EntityManagerFactory jtaEntityManagerFactory;
	
	/**
	 * Set for an external pool that is XA or emulated XA, and always for the embedded database;
	 * write methods join the caller's transaction only when it is true.
	 */
	private boolean isXASupported;

	/**
	 * Holds the throwable caught by the last failed initialize, so later EJBExceptions can carry
	 * the real cause.
	 */
	private Throwable bootTimeException;
	
	/**
	 * A null setting selects the embedded Derby database instead of an external pool.
	 */
	private DatabaseSettingType databaseSettingJaxb;
	
	/**
	 * Set to true only at the end of a fully successful initialize, so a failed attempt leaves it
	 * false and the next getter call retries.
	 */
	private AtomicBoolean initialized = new AtomicBoolean();
	
	/**
	 * Serializes the build so that concurrent first callers do not create pools or factories
	 * twice.
	 */
	private Lock initLock = new ReentrantLock();
	
	public EJBTimerDatabaseManager(DatabaseSettingType databaseSetting) {
		this.databaseSettingJaxb = databaseSetting;
	}
	
	public boolean isInitialized() {
		return this.initialized.get();
	}
	
	/**
	 * Never throws for a setup failure: everything is caught, logged and stored in
	 * bootTimeException, and callers find out when they ask for a factory.
	 */
	public void initialize() {
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return;
		}
		
		// Lock-free fast path; the check is repeated under the lock because another thread may
		// finish initialization while this one waits.
		if (this.initialized.get()) {
			return;
		}
		
		InitialContext ctx = null;
		boolean locked = false;
		
		try {
			// Runs the setup under the code subject; the finally block logs out on every path,
			// including the early returns.
			SecurityCommonService.loginCodeSubjectWithRuntimeException();
			
			try {
				// If the thread is interrupted while waiting, it logs, restores the interrupt flag
				// and returns uninitialized; locked stays false so finally does not unlock.
				this.initLock.lockInterruptibly();
				locked = true;
			} catch (InterruptedException e) {
				if (logger.isLoggable(_4751_LEVEL))
					logger.log(_4751_LEVEL, _4751, e);
				Thread.currentThread().interrupt();
				return;
			}
			
			if (this.initialized.get()) {
				return;
			}
			
			String nonJtaPoolName, jtaPoolName;
			if (this.databaseSettingJaxb != null) {
				String dataSourceId = this.databaseSettingJaxb.getDataSourceId();
								
				// For an external pool, the JTA and non-JTA units both point at the same JNDI
				// export name. Only an emulated XA pool or an XA data source type enables the JTA
				// factory; any other type is logged and gets the local factory only.
				ConnectionPoolImpl connPool = ConnectionPoolManager.getCommonConnectionPool(dataSourceId, null);				
				nonJtaPoolName = jtaPoolName = connPool.getConnectionPoolInfo().getJndiExportName();
				
				if (connPool.isEmulatedXAPool()|| connPool.getType() == ConnectionPoolType.JDBC_XADS_TYPE) {
					this.isXASupported = true;
				} else {
					if (logger.isLoggable(_4750_LEVEL)) {
						logger.log(_4750_LEVEL, _4750, dataSourceId);
					}
				}
				// With DDL generation off, an external database must already contain the handle
				// table; if it does not, the thrown EJBServerException lands in the catch below
				// and initialization fails.
				if (!JeusEJBProperties.EJB_GENERATE_TIMER_HANDLE_TABLE_DDL && !checkTableExistence(connPool)) {
					throw new EJBServerException(JeusMessageBundles.getMessage(_4752));
				}
			} else {
				/*
				 * Create database pool.
				 */
				
				List<ResourceConfigurationProperty> propertyList = new ArrayList<ResourceConfigurationProperty>();
			
				// Both embedded pools get this same property list, so they open the same Derby
				// database under the timer database directory; createDatabase=create makes Derby
				// create it when it is absent.
				String fullDBPath = JeusEnvironment.currentServerContext().getTimerdbDirPath();
				
				propertyList.add(new ResourceConfigurationProperty("DatabaseName", String.class.getName(), fullDBPath));
				propertyList.add(new ResourceConfigurationProperty("User", String.class.getName(), EMBEDDED_DERBY_USER));
				propertyList.add(new ResourceConfigurationProperty("Password", String.class.getName(), EMBEDDED_DERBY_PASSWORD));
				propertyList.add(new ResourceConfigurationProperty("createDatabase", String.class.getName(), "create"));
				
				// Derby's error log goes to an embeddedDB folder in the server log directory.
				// mkdir creates only that last folder. These JVM-wide system properties are set
				// before either pool is created, and the append setting keeps earlier output
				// across restarts.
				String derbyLogPath = JeusEnvironment.currentServerContext().getServerLogDirPath() +
															File.separator + "embeddedDB";

				final File dir = new File(derbyLogPath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				
				derbyLogPath += File.separator + "derby.log";
				
				System.setProperty("derby.stream.error.file", derbyLogPath);	
				System.setProperty("derby.infolog.append", "true");			
				
				// The final argument is false here and true for the XA pool at the next creation,
				// which pairs with the non-XA and XA Derby data source classes.
				JDBCConnectionPoolInfo poolInfo = ConnectionPoolManager.createDefaultConnectionPoolInfo(
								TIMERDB_LOCAL_TX_CONNECTION_POOL_NAME, "org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource", propertyList, false);							
				embeddedLocalTxPool = ConnectionPoolManager.createInternalConnectionPool(poolInfo);
				Hashtable<String, String> envs = new Hashtable<String, String>();
		 		envs.put("jeus.jndi.jns.replicatebindings", "false");
		 		envs.put("jeus.jndi.jns.forcedbindings", "true");
				
				ctx = new InitialContext(envs);
				// rebind replaces any existing entry of this name with a Reference whose object
				// factory produces the DataSource on lookup; this is the name the resource-local
				// persistence unit resolves.
				ctx.rebind(TIMERDB_LOCAL_TX_CONNECTION_POOL_NAME, new Reference(DataSource.class.getName(), 
						EmbeddedConnectionPoolObjectFactory.class.getName(), null));
				// The table is created through the local pool before the XA pool exists. When DDL
				// generation is on, this is skipped and table creation is left to the provider
				// properties set further down.
				if (!JeusEJBProperties.EJB_GENERATE_TIMER_HANDLE_TABLE_DDL) createTableIfNotExist("create-table-derby.sql", embeddedLocalTxPool);
				
				poolInfo = ConnectionPoolManager.createDefaultConnectionPoolInfo(
											TIMERDB_JTA_CONNECTION_POOL_NAME, 
											"org.apache.derby.jdbc.EmbeddedXADataSource", propertyList, true);
				embeddedXAPool = ConnectionPoolManager.createInternalConnectionPool(poolInfo);
				this.isXASupported = true;
				
				ctx.rebind(TIMERDB_JTA_CONNECTION_POOL_NAME, new Reference(DataSource.class.getName(), 
									EmbeddedXAConnectionPoolObjectFactory.class.getName(), null));
				
				nonJtaPoolName = TIMERDB_LOCAL_TX_CONNECTION_POOL_NAME;
				jtaPoolName = TIMERDB_JTA_CONNECTION_POOL_NAME;
			}
			//load PersistenceProvider
            final Class providerClass = Server.getRootClassLoader().loadClass("org.eclipse.persistence.jpa.PersistenceProvider");
			
			File jarFile = (File) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public File run() throws Exception { 
					return new File(providerClass.getProtectionDomain().getCodeSource().getLocation().toURI()); 
				}		        
		     }
			);
			
			Properties jpaProperties = PersistenceProviders.getDefaultPersistenceProperties();
			
			// Both the legacy toplink and eclipselink key sets are filled with create-tables and
			// sql-script output mode, so the provider writes the DDL to a script rather than
			// running it.
			if (JeusEJBProperties.EJB_GENERATE_TIMER_HANDLE_TABLE_DDL) {
				jpaProperties.put("toplink.ddl-generation", "create-tables");
				jpaProperties.put("toplink.ddl-generation.output-mode", "sql-script");
				
				jpaProperties.put("eclipselink.ddl-generation", "create-tables");
				jpaProperties.put("eclipselink.ddl-generation.output-mode", "sql-script");
			}

			// The local factory is always built first; any exception from either factory skips the
			// flag update below and goes to the cleanup.
			makeEntityManagerForLocalTransaction(nonJtaPoolName, jarFile, jpaProperties);
			
			if (this.isXASupported) {
				makeEntityManagerForJTA(jtaPoolName, jarFile, jpaProperties);
			} 			
			this.initialized.set(true);			
		} catch (Throwable th) {			
			// Cleanup closes any factory already built and unbinds both JNDI names, ignoring
			// errors such as a name that was never bound. The fields are not reset to null.
			if (this.jtaEntityManagerFactory != null) {
				try {
					this.jtaEntityManagerFactory.close();
				} catch (Throwable e) {
				}
			}
			
			if (this.entityManagerFactory != null) {
				try {
					this.entityManagerFactory.close();
				} catch (Throwable e) {					
				}
			}
			
			if (ctx != null) {
				try {
					ctx.unbind(TIMERDB_LOCAL_TX_CONNECTION_POOL_NAME);				
				} catch (Throwable e) {}
			}
			
			if (ctx != null) {
				try {
					ctx.unbind(TIMERDB_JTA_CONNECTION_POOL_NAME);				
				} catch (Throwable e) {}
			}
			
			this.bootTimeException = th;
			
			if (logger.isLoggable(_4751_LEVEL))
				logger.log(_4751_LEVEL, _4751, th);
		}finally{
			// Released on every path where it was acquired, including the early return after the
			// second initialized check.
			if (locked) {
				// Unlocking only when locked is true avoids an IllegalMonitorStateException after
				// the interrupted-wait return.
				this.initLock.unlock();
			}
			
			SecurityCommonService.logoutWithRuntimeException();
			
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
	}
	
	/**
	 * Does nothing when the probe query already succeeds. Otherwise it reads the DDL script from
	 * the EJB timer commons directory, one statement per line. Text from the first ';' onward is
	 * cut off, so "CREATE TABLE T (A INT);" becomes "CREATE TABLE T (A INT)". The whole batch runs
	 * in one transaction.
	 */
	private void createTableIfNotExist(String createDDLFile, 
			ConnectionPoolImpl poolImpl) throws SQLException, IOException {
		assert(poolImpl != null);
		
		if (checkTableExistence(poolImpl)) {
			return;
		}
		
		Connection conn = poolImpl.getConnection(null, null, false);
		Statement statement = null;
		boolean isCommitted = false;
		try {			
			conn.setAutoCommit(false);
			statement = conn.createStatement();
			
			String ejbTimerCommonsDir = JeusEnvironment.currentServerContext().getEjbTimerCommonsDirPath();
			
			createDDLFile = ejbTimerCommonsDir + File.separator + createDDLFile;
			File ddlFile = new File(createDDLFile);
			// This exception is not an SQLException, so it skips the rollback handler; nothing has
			// been executed yet, and finally still closes the connection.
			if (!ddlFile.exists()) {
				throw new EJBServerException("Finding timer database DDL file failed: " + createDDLFile);
			}
			
			BufferedReader reader = new BufferedReader(new FileReader(ddlFile));
			
			try {
				String ddl;
				while ((ddl = reader.readLine()) != null) {
					int index = ddl.indexOf(';');
					if (index >= 0) {
						ddl = ddl.substring(0, index);
					}
					statement.addBatch(ddl);
				}
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
				}	
			}
			
			statement.executeBatch();
			statement.clearBatch();			
			conn.commit();
			isCommitted = true;
			// Autocommit is restored before the connection goes back to the pool on close.
			conn.setAutoCommit(true);
		} catch (SQLException se) {
			// isCommitted stops a rollback after a successful commit, for example when
			// setAutoCommit(true) throws afterwards.
			if (!isCommitted) {
				try {
					conn.rollback();
				} catch (SQLException e) {
				}
			}
			throw se;
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}
			
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}
	}

	
	/**
	 * Returns true exactly when the probe query runs without SQLException; any SQL failure, not
	 * only a missing table, yields false after a rollback. A failure to get the connection happens
	 * before the try and propagates. Fetch size 1 is enough because no rows are read.
	 */
	private boolean checkTableExistence(ConnectionPoolImpl poolImpl) throws SQLException {
		Connection conn = poolImpl.getConnection(null, null, false);
		Statement statement = null;
		ResultSet resultSet = null;
		boolean isCommitted = false;
		try {
			conn.setAutoCommit(false);
			statement = conn.createStatement();			
			statement.setFetchSize(1);
			
			resultSet = statement.executeQuery(CHECK_TABLE_SQL);
			
			conn.commit();
			isCommitted = true;
			conn.setAutoCommit(true);
			return true;
		} catch (SQLException se) {
			if (!isCommitted) {
				try {
					conn.rollback();
				} catch (SQLException e) {
				}
			}
			return false;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}				
			} catch (SQLException e) {}
			
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {}
			
			try {
				conn.close();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * Builds the persistence unit in code instead of from a descriptor. It is RESOURCE_LOCAL on
	 * the named non-JTA data source, lists only TimerHandleImpl, excludes all other classes and
	 * turns validation off. Creating and closing one EntityManager right away forces the provider
	 * to deploy now, so configuration errors surface inside initialize's catch.
	 */
	private void makeEntityManagerForLocalTransaction(String poolName, File jarFile, Properties properties) throws Exception {		
			PersistenceProvider persistenceProvider = PersistenceProviders.createPersistenceProvider(Server.getRootClassLoader(), "org.eclipse.persistence.jpa.PersistenceProvider");
			ObjectFactory objectFactory = ObjectFactoryHelper.getJ2EEObjectFactory();
			Persistence.PersistenceUnit pUnit = objectFactory.createPersistencePersistenceUnit();
			pUnit.setName(TIMERDB_JPA_UNIT_NAME);
			pUnit.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
			pUnit.setNonJtaDataSource(poolName);
			pUnit.getClazz().add(TimerHandleImpl.class.getName());
			pUnit.setExcludeUnlistedClasses(true);
			pUnit.setValidationMode(PersistenceUnitValidationModeType.NONE);
			
			PersistenceUnits pUnits = new PersistenceUnits("", jarFile, objectFactory.createPersistence());
		
			PersistenceUnitInfo unitInfo = new PersistenceUnitInfoImpl("1.0", pUnit, pUnits, Server.getRootClassLoader());
			this.entityManagerFactory = persistenceProvider.createContainerEntityManagerFactory(unitInfo, properties);
			
			EntityManager em = this.entityManagerFactory.createEntityManager();
			em.close();		 
	}
	
	/**
	 * Same construction as the local-transaction unit, but JTA-typed on the JTA data source; its
	 * factory is assigned only when creation succeeds.
	 */
	private void makeEntityManagerForJTA(String poolName, File jarFile, Properties properties) throws Exception {		
		PersistenceProvider persistenceProvider = PersistenceProviders.createPersistenceProvider(Server.getRootClassLoader(), "org.eclipse.persistence.jpa.PersistenceProvider");
		ObjectFactory objectFactory = ObjectFactoryHelper.getJ2EEObjectFactory();
		Persistence.PersistenceUnit pUnit = objectFactory.createPersistencePersistenceUnit();
		pUnit.setName(TIMERDB_JPA_UNIT_NAME_FOR_JTA);
		pUnit.setTransactionType(PersistenceUnitTransactionType.JTA);
		pUnit.setJtaDataSource(poolName);
		pUnit.getClazz().add(TimerHandleImpl.class.getName());
		pUnit.setExcludeUnlistedClasses(true);
		pUnit.setValidationMode(PersistenceUnitValidationModeType.NONE);
		
		PersistenceUnits pUnits = new PersistenceUnits("", jarFile, objectFactory.createPersistence());
	
		PersistenceUnitInfo unitInfo = new PersistenceUnitInfoImpl("1.0", pUnit, pUnits, Server.getRootClassLoader());
		this.jtaEntityManagerFactory = persistenceProvider.createContainerEntityManagerFactory(unitInfo, properties);
		
		EntityManager em = this.jtaEntityManagerFactory.createEntityManager();
		em.close();		 
}

	/**
	 * Triggers lazy initialization, then throws an EJBException carrying bootTimeException as its
	 * cause when the local factory was never built. Each call returns a new EntityManager that the
	 * caller must close.
	 */
	private EntityManager getTimerServiceEntityManager() throws EJBException {
		if (!this.initialized.get()) {
			this.initialize();
		}

		if (this.entityManagerFactory == null) {
			EJBException e = new EJBException(JeusMessageBundles.getMessage(_4753));

			if (this.bootTimeException != null) {
				e.initCause(this.bootTimeException);
			}
			
			throw e;
		}
		
		return this.entityManagerFactory.createEntityManager();
	}
	
	/**
	 * Same contract as the local getter, for the JTA factory; it also throws when XA is
	 * unsupported, because that factory is then never created.
	 */
	private EntityManager getTimerServiceJTAEntityManager() throws EJBException {
		if (!this.initialized.get()) {
			this.initialize();
		}
		
		if (this.jtaEntityManagerFactory == null) {
			EJBException e = new EJBException(JeusMessageBundles.getMessage(_4753));

			if (this.bootTimeException != null) {
				e.initCause(this.bootTimeException);
			}
			
			throw e;
		}
		
		return this.jtaEntityManagerFactory.createEntityManager();				
	}
	
	public static ConnectionPoolImpl getTimerConnectionPool() {
		return embeddedLocalTxPool;
	}
	
	public static ConnectionPoolImpl getTimerXAConnectionPool() {
		return embeddedXAPool;
	}
	
	/**
	 * Also returns true before initialize has run or when it failed before the XA pool was
	 * created, because only the static pool field is checked.
	 */
	public static boolean isUsingExternalDatabase() {
		if (embeddedXAPool == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only when both flags are true does it return a JTA manager enlisted in the caller's
	 * transaction. Every other case gets a resource-local manager, and the caller must begin and
	 * end a local transaction on it.
	 */
	private EntityManager getSuitableEntityManager(boolean associatedWithTX) throws EJBException {
		EntityManager em;
		
		if (associatedWithTX && this.isXASupported) {
			em = this.getTimerServiceJTAEntityManager();
			em.joinTransaction();
		} else {
			em = this.getTimerServiceEntityManager();
		}		
		
		return em;		
	}
	
	/**
	 * Swallows close errors so cleanup in a finally block cannot hide the exception that is
	 * already propagating.
	 */
	private void closeEntityManager(EntityManager em){
		try {
			if (em != null) {
				em.close();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Outside a transaction, the call begins, persists and commits locally. Inside one, the insert
	 * waits for the caller's transaction to commit, yet the handle is marked persisted at once. A
	 * failure to obtain the manager happens before the try and propagates without this method's
	 * log message.
	 */
	public void persistTimerHandleToDatabase(TimerHandleImpl handleImpl) throws EJBException{
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return;
		}
		
		boolean isAssociatedWithTX = TMCommonService.isAssociatedWithTransaction() && this.isXASupported;
		boolean onLocalTx = false;
		boolean needToRollback = true;
		EntityManager em = getSuitableEntityManager(isAssociatedWithTX);
		
		try {
			if (!isAssociatedWithTX) {
				em.getTransaction().begin();
				onLocalTx = true;
			}

			em.persist(handleImpl);
			
			if (!isAssociatedWithTX) {
				// Cleared before commit, so a failing commit is reported but not followed by a
				// rollback call.
				needToRollback = false;
				em.getTransaction().commit();
			}	
			
			handleImpl.setPersisted(true);
		} catch (Exception e) {
			if (onLocalTx && needToRollback) {
				try {
					em.getTransaction().rollback();
				} catch (Exception e2) {
					if (logger.isLoggable(_4798_LEVEL))
						logger.log(_4798_LEVEL, _4798, e2);
				}
			}
			
			if (logger.isLoggable(_4797_LEVEL))
				logger.log(_4797_LEVEL, _4797, 
						handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName(), e);

			throw new EJBException(JeusMessageBundles.getMessage(_4797, 
					handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName()), e);			
		} finally {
			this.closeEntityManager(em);
		}
	}	

	/**
	 * Works on the managed instance: when the handle is detached, merge returns a managed copy,
	 * the new expiration time is set on that copy, and the caller's object keeps its old value. A
	 * null date throws inside the try and is reported as an update failure.
	 */
	public void updateTimerHandleOnDatabase(TimerHandleImpl handleImpl, Date nextExpirationTime) throws EJBException{
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return;
		}
		
		boolean isAssociatedWithTX = TMCommonService.isAssociatedWithTransaction() && this.isXASupported;
		boolean onLocalTx = false;
		boolean needToRollback = true;
		EntityManager em = getSuitableEntityManager(isAssociatedWithTX);
		
		try {
			if (!isAssociatedWithTX) {
				em.getTransaction().begin();
				onLocalTx = true;
			}

			handleImpl = em.contains(handleImpl) ? handleImpl: em.merge(handleImpl);
			handleImpl.setNextExpirationTime(nextExpirationTime.getTime());

			if (!isAssociatedWithTX) {
				needToRollback = false;
				em.getTransaction().commit();
			}
		} catch (Exception e) {
			if (onLocalTx && needToRollback) {
				try {
					em.getTransaction().rollback();
				} catch (Exception e2) {
					if (logger.isLoggable(_4798_LEVEL))
						logger.log(_4798_LEVEL, _4798, e2);
				}
			}
			
			if (logger.isLoggable(_4792_LEVEL))
				logger.log(_4792_LEVEL, _4792, 
						handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName(), e);

			throw new EJBException(JeusMessageBundles.getMessage(_4792, 
					handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName()), e);			
		} finally {
			this.closeEntityManager(em);
		}
	}	
	
	/**
	 * Reports failure by returning false instead of throwing, and returns true when persistent
	 * timers are unsupported. The manager is obtained inside the try, so an initialization failure
	 * also yields false, with em null and no rollback attempted.
	 */
	public boolean removeTimerHandleFromDatabase(TimerHandleImpl handleImpl) {
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return true;
		}
		
		EntityManager em = null;
		boolean isAssociatedWithTX = TMCommonService.isAssociatedWithTransaction() && this.isXASupported;
		boolean onLocalTx = false;
		boolean needToRollback = true;
		
		try {
			em = getSuitableEntityManager(isAssociatedWithTX);
			
			if (!isAssociatedWithTX) {
				em.getTransaction().begin();
				onLocalTx = true;
			}

			if (logger.isLoggable(_4804_LEVEL)) {
				Object[] logArgs = new Object[] {
					handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName(), handleImpl.getId()
				};
				logger.log(_4804_LEVEL, _4804, logArgs);
			}			
			
			// remove accepts only managed entities, so a detached handle is first merged and the
			// managed copy is removed.
			em.remove(em.contains(handleImpl)?handleImpl:em.merge(handleImpl));
			
			if (!isAssociatedWithTX) {
				needToRollback = false;
				em.getTransaction().commit();
			}
			
			handleImpl.setPersisted(false);
		} catch (Exception e) {
			if (onLocalTx && needToRollback) {
				try {
					em.getTransaction().rollback();
				} catch (Exception e2) {
					if (logger.isLoggable(_4798_LEVEL))
						logger.log(_4798_LEVEL, _4798, e2);
				}
			}
			
			if (logger.isLoggable(_4795_LEVEL))
				logger.log(_4795_LEVEL, _4795, 
						handleImpl.getModuleId(), handleImpl.getBeanName(), handleImpl.getFullMethodName(), e);
			
			return false;		
		} finally {
			if (em != null) {
				this.closeEntityManager(em);
			}
		}
		
		return true;
	}

	/**
	 * The query methods below all use the resource-local factory with no transaction. Each copies
	 * the results into a new ArrayList, turns a null result list into an empty one, and wraps any
	 * failure in EJBException.
	 */
	private final static String selectAll = "SELECT e FROM TimerHandleImpl e";
	
	public List<TimerHandleImpl> getAllTimerHandleList() throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try{
			Query queryTimerHandleList = em.createQuery(selectAll);
			List timerHandleList = queryTimerHandleList.getResultList();
			if(timerHandleList != null) {
				return new ArrayList<TimerHandleImpl>(timerHandleList);
			} else {
				return new ArrayList<TimerHandleImpl>();
			}
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}
	}
	
	private final static String selectByDomain = "SELECT e FROM TimerHandleImpl e WHERE e.domainName = :domain";
	
	public List<TimerHandleImpl> getTimerHandleListByDomain(String domainName) throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try {
			Query queryTimerHandleList = em.createQuery(selectByDomain);
			queryTimerHandleList.setParameter("domain", domainName);
			List timerHandleList = queryTimerHandleList.getResultList();
			if(timerHandleList != null) {
				return new ArrayList<TimerHandleImpl>(timerHandleList);
			} else {
				return new ArrayList<TimerHandleImpl>();
			}
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}
	}

	private final static String selectByServer = "SELECT e FROM TimerHandleImpl e WHERE e.domainName = :domain and e.serverName = :server";
	
	public List<TimerHandleImpl> getTimerHandleListByServer(String domainName, String serverName) throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try {
			Query queryTimerHandleList = em.createQuery(selectByServer);
			queryTimerHandleList.setParameter("domain", domainName);
			queryTimerHandleList.setParameter("server", serverName);					
			List timerHandleList = queryTimerHandleList.getResultList();
			if(timerHandleList != null) {
				return new ArrayList<TimerHandleImpl>(timerHandleList);
			} else {
				return new ArrayList<TimerHandleImpl>();
			}		
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}
	}
	
	private final static String selectByApplication = "SELECT e FROM TimerHandleImpl e WHERE e.domainName = :domain and e.serverName = :server and e.applicationName = :appname";
	
	/**
	 * The query binds three parameters: domain, server and application name.
	 */
	public List<TimerHandleImpl> getTimerHandleListByApplication(String domainName, 
			String serverName, String engineContainerId, String appName) throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try {
			Query queryTimerHandleList = em.createQuery(selectByApplication);
			queryTimerHandleList.setParameter("domain", domainName);
			queryTimerHandleList.setParameter("server", serverName);
			queryTimerHandleList.setParameter("appname", appName);					
			List timerHandleList = queryTimerHandleList.getResultList();
			if(timerHandleList != null) {
				return new ArrayList<TimerHandleImpl>(timerHandleList);
			} else {
				return new ArrayList<TimerHandleImpl>();
			}		
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}
	}
	
	private final static String selectByBean = "SELECT e FROM TimerHandleImpl e WHERE e.domainName = :domain and e.serverName = :server and e.moduleId = :moduleid and e.beanName = :beanname";
	
	/**
	 * Domain and server come from the running server's environment, so only handles owned by this
	 * server are returned.
	 */
	public List<TimerHandleImpl> getOwnedTimerHandleListByBean(String moduleId, String beanName) throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try {
			Query queryTimerHandleList = em.createQuery(selectByBean);
			queryTimerHandleList.setParameter("domain", JeusEnvironment.currentDomain().getName());
			queryTimerHandleList.setParameter("server", JeusEnvironment.getCurrentServerName());
			queryTimerHandleList.setParameter("moduleid", moduleId);	
			queryTimerHandleList.setParameter("beanname", beanName);					
			List timerHandleList = queryTimerHandleList.getResultList();
			if(timerHandleList != null) {
				return new ArrayList<TimerHandleImpl>(timerHandleList);
			} else {
				return new ArrayList<TimerHandleImpl>();
			}
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}
	}
	
	private final static String selectByTimerId = "SELECT e FROM TimerHandleImpl e WHERE e.id = :timerid";
	
	/**
	 * getSingleResult throws when no row or more than one row matches, so an unknown id surfaces
	 * as an EJBException rather than null.
	 */
	public TimerHandleImpl getTimerHandleByTimerId(long timerId) throws EJBException {
		EntityManager em = this.getTimerServiceEntityManager();
		try {
			Query query = em.createQuery(selectByTimerId);
			query.setParameter("timerid", Long.valueOf(timerId));
			return (TimerHandleImpl) query.getSingleResult();
		} catch(Exception e) {
			throw new EJBException(e);
		} finally {
			this.closeEntityManager(em);
		}		
	}
	
	/**
	 * Wraps one EntityManager whose local transaction was already begun by getBatchPersistContext.
	 * The caller persists handles, then calls commit or rollback, then close. Handles are flagged
	 * as persistent and persisted only after the commit succeeds.
	 */
	public class BatchPersistContext {
		private final EntityManager em;
		
		private List<TimerHandleImpl> timerHandleImplList = new ArrayList<TimerHandleImpl>();
		
		public BatchPersistContext(EntityManager em) {
			this.em = em;
		}
		
		public EntityManager getEntityManager() {
			return this.em;
		}
		
		/**
		 * A failed persist is not added to the list, so commit never flags it.
		 */
		public void persistTimerHandle(TimerHandleImpl timerHandle) throws ContainerException {
			try {
				em.persist(timerHandle);
				timerHandleImplList.add(timerHandle);
			} catch (Exception e) {
				throw new ContainerException("Persisting the timer handle failed.", e);
			}
		}
		
		/**
		 * Flags are set only after a successful commit; a commit failure leaves every collected
		 * handle unflagged.
		 */
		public void commit() throws ContainerException {
			try {
				em.getTransaction().commit();
				
				for (TimerHandleImpl timerHandle : this.timerHandleImplList) {
					timerHandle.setPersistent(true);
					timerHandle.setPersisted(true);
				}
			} catch (Exception e) {
				throw new ContainerException("Committing the timer handle failed.", e);
			}
		}
		
		public void rollback() throws ContainerException {
			try {
				em.getTransaction().rollback();	
			} catch (Exception e) {
				throw new ContainerException("Rolling back the timer handle failed.", e);
			}
		}
		
		public void close() {
			try {
				EJBTimerDatabaseManager.this.closeEntityManager(em);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns null when persistent timers are unsupported or when the caller is in a transaction,
	 * so callers must then fall back to the single-handle methods. Otherwise it begins a local
	 * transaction on a new resource-local manager.
	 */
	public BatchPersistContext getBatchPersistContext() throws EJBException {
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return null;
		}
		
		if (TMCommonService.isAssociatedWithTransaction()) {			
			return null;
		}
		
		EntityManager em = this.getSuitableEntityManager(false);
		try {
			em.getTransaction().begin();			
		} catch (Exception e) {
			throw new EJBException(e);
		}		
		
		return this.new BatchPersistContext(em);
	}
	
	/**
	 * Same lifecycle as BatchPersistContext. Changes take effect only when made on the instance
	 * returned by updateTimerHandle, because a detached handle is replaced by its merged managed
	 * copy.
	 */
	public class BatchUpdateContext {
		private final EntityManager em;
		
		public BatchUpdateContext(EntityManager em) {
			this.em = em;
		}
		
		public EntityManager getEntityManager() {
			return this.em;
		}
		
		public TimerHandleImpl updateTimerHandle(TimerHandleImpl timerHandle) throws ContainerException {
			try {		
				return em.contains(timerHandle) ? timerHandle : em.merge(timerHandle);
			} catch (Exception e) {
				throw new ContainerException("Persisting the timer handle failed.", e);
			}
		}
		
		public void commit() throws ContainerException {
			try {
				em.getTransaction().commit();
			} catch (Exception e) {
				throw new ContainerException("Committing the timer handle failed.", e);
			}
		}
		
		public void rollback() throws ContainerException {
			try {
				em.getTransaction().rollback();	
			} catch (Exception e) {
				throw new ContainerException("Rolling back the timer handle failed.", e);
			}
		}
		
		public void close() {
			try {
				EJBTimerDatabaseManager.this.closeEntityManager(em);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Same null rules as getBatchPersistContext; when the context is returned, its local
	 * transaction is already active.
	 */
	public BatchUpdateContext getBatchUpdateContext() throws EJBException {
		if (!EJBTimerExecutor.supportPersistentService()) {			
			return null;
		}
		
		if (TMCommonService.isAssociatedWithTransaction()) {			
			return null;
		}
		
		EntityManager em = this.getSuitableEntityManager(false);
		try {
			em.getTransaction().begin();
		
		} catch (Exception e) {
			throw new EJBException(e);
		}		
		
		return this.new BatchUpdateContext(em);
	}	
}
