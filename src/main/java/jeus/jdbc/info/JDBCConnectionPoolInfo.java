/*
 * Holds the settings of one JDBC connection pool on top of the generic pool settings and turns
 * them into a data source on demand. Setters fill it, validate rejects incomplete settings and
 * clamps the pool period, and getDataSource, getDataSourceReference, getDBMSType and getPassword
 * compute their value on first use and cache it. The public setDataSourceType overloads pick the
 * data source kind and also set the base class pool type and its local transaction or JTA flag.
 * Transient caches are not serialized and are rebuilt lazily after deserialization.
 */
package jeus.jdbc.info;

import java.sql.Connection;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.pool.ConnectionPoolType;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.common.DBMSType;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.datasource.DBDataSourceType;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.server.config.Observer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.xml.binding.jeusDD.DataSourceTypeType;
import jeus.xml.binding.jeusDD.IsolationLevelType;

/**
 * 실제 풀에서 사용될 DB 커넥션의 관리와 각종 어트리뷰트 정보를 관리한다.
 */
public class JDBCConnectionPoolInfo extends ConnectionPoolInfo
{
	/**
	 * Shared by all instances; used here only when building the data source reference fails.
	 */
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.connectionpool.jdbc");
	private static final long serialVersionUID = 5491213647330655065L;

	/** DataSource or it's equivalent data source object */
	private transient Object datasrc;
	/** Reference of data source */
	private transient Reference dataSrcReference;

	/**
	 * Only stored and handed back through its getter and setter; transient, so it is null after
	 * deserialization.
	 */
	private transient Observer databaseTypeModifyObserver;

	/** Datasource type */
	private DBDataSourceType dsType;

	/** The vendor name of DBMS */
	private String driverVendorName;

	/**
	 * Set through setDataSourceClassName; validate rejects an empty string.
	 */
	private String dataSourceClassName;

	/**
	 * Cache for getDBMSType; transient, so it is resolved again from driverVendorName after
	 * deserialization.
	 */
	private transient DBMSType dbmsType;

	/** Transaction isolation level */
	private int isolationLevel = -1;

	/**
	 * Volatile, like the fields below marked so, so a value set on one thread is visible to
	 * readers on other threads without locking.
	 */
	private volatile boolean isNonTxDelegatedDataSourceRequired;
	private volatile String nonTxDelegatedDataSourceName;

	/** Initial sql statement */
	private volatile String initSql;

	/** The check query to check if the connection is broken or not */
	private volatile String checkQuery;
	/** The query timeout of check query */
	private volatile long checkQueryTimeout;
	/** The class name of connection checker. */
	private String checkQueryClassName = jeus.jdbc.connectionpool.DefaultConnectionChecker.class
			.getName();

	/** Whether auto commit mode is used or not. */
	private volatile boolean useAutoCommit;
	/** The value of auto commit mode. */
	private volatile boolean autoCommit;

	/** The size of the statement cache. Default size is 0 */
	private volatile int statementCacheSize;
	/** The default query timeout of statement */
	private volatile long statementQueryTimeout;
	/** The default fetch size of statement */
	private volatile int statementFetchSize;
	/** Whether setAutoCommit trace is used or not */
	private volatile boolean useSetAutoCommitTrace;
	/** Whether sql trace is used or not */
	private volatile boolean useSQLTrace;
	/** Whether JeusStatementWrapper is used */
	private volatile boolean useStatementWrapper;
	/** Whether the connection handle is kept open or not */
	private volatile boolean keepConnectionHandleOpen;

	/** Whether dba data source is used or not */
	private boolean isDbaDataSourceUsed;
	/** The dba data source export name */
	private String dbaDataSourceName;
	/** The timeout for checking long running session */
	private int sessionKillTimeout;

	/** username */
	private String userName;
	/** password */
	private String password;

	/**
	 * Cache of the decrypted form of password; it stays null until a decryption succeeds, which
	 * makes getPassword try again.
	 */
	private String passwordDecrypted;

	public JDBCConnectionPoolInfo() {
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so the message names the earliest
	 * problem: pool id, JNDI export name, data source class name, vendor name, each configuration
	 * property, then the numeric pool settings.
	 */
	public void validate() throws DBDataSourceException {
		if (getConnectionPoolId() == null || getConnectionPoolId().equals("")) {
			throw new DBDataSourceException(
					ErrorMsgManager
							.getLocalizedString(JeusMessage_JDBC._438));
		}

		if (getJndiExportName() == null) {
			throw new DBDataSourceException(
					JeusMessage_JDBC._44);
		}

		if (dataSourceClassName.equals("")) {
			throw new DBDataSourceException(
					JeusMessage_JDBC._100,
					getConnectionPoolId());
		}

		if (driverVendorName != null) {
			// This local lookup only checks that the vendor is known; it does not fill the
			// dbmsType field, which getDBMSType fills later.
			DBMSType dbmsType = DBMSType.getType(driverVendorName);

			if (dbmsType == null) {
				throw new DBDataSourceException(
						JeusMessage_JDBC._46,
						new String[] { getConnectionPoolId(), driverVendorName });
			}
		}

		for (ResourceConfigurationProperty configProperty : getProperties()) {
			try {
				// A failing property is wrapped, so the caller sees a DBDataSourceException with
				// the property's JeusException as cause.
				configProperty.validate();
			} catch (JeusException e) {
				throw new DBDataSourceException(ErrorMsgManager
						.getLocalizedString(JeusMessage_JDBC._439), e);
			}
		}

		// Receives the pool period before the clamp below, so it judges the configured value.
		validateNumerics(getConnectionPoolId(), getMinPoolSize(),
				getMaxPoolSize(), getPoolSizeStep(),
				shouldWaitForConnection(), getWaitTimeoutInMillis(),
				getPoolPeriod(), getMaxUseCount(),
				getConnectionValidationPeriod());

		// the pool period is at least one second
		if (getPoolPeriod() < 1000L) {
			// Example: a configured period of 500 ms is raised to 1000 ms; 1000 ms and above are
			// kept.
			setPoolPeriod(1000L);
		}
	}

	/**
	 * Builds the data source from this object's settings on the first call and caches it; later
	 * setter calls do not rebuild it.
	 */
	public Object getDataSource() throws DBDataSourceException {
		if (datasrc == null) {
			datasrc = DataSourceGenerator.getDataSource(this);
		}
		return datasrc;
	}

	/**
	 * Return the vendor name of JDBC driver
	 */
	public String getDriverVendorName() {
		return driverVendorName;
	}

	public void setDriverVendorName(String vendor) {
		driverVendorName = vendor;
	}

	/**
	 * Return the DBMS type of JDBC driver
	 */
	public DBMSType getDBMSType() {
		// Resolved from driverVendorName on the first call; a null or unknown vendor becomes
		// DBMSType.OTHERS, and the result stays cached even if the vendor name is set later.
		if (dbmsType == null) {
			dbmsType = DBMSType.getType(driverVendorName);
			if (dbmsType == null)
				dbmsType = DBMSType.OTHERS;
		}
		return dbmsType;
	}

	/** Returns the transaction isolation level. */
	public int getTransactionIsolation() {
		// Returns -1, the field default, when no isolation has been set; otherwise a
		// java.sql.Connection constant.
		return isolationLevel;
	}

	/**
	 * Set fields for transaction isolation.
	 * 
	 * @param txIsolationType
	 */
	public void setTransactionIsolation(IsolationLevelType txIsolationType) {
		// A null or unlisted value leaves isolationLevel as it was.
		if (txIsolationType == IsolationLevelType.TRANSACTION_NONE) {
			isolationLevel = Connection.TRANSACTION_NONE;
		} else if (txIsolationType == IsolationLevelType.TRANSACTION_READ_COMMITTED) {
			isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
		} else if (txIsolationType == IsolationLevelType.TRANSACTION_READ_UNCOMMITTED) {
			isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
		} else if (txIsolationType == IsolationLevelType.TRANSACTION_REPEATABLE_READ) {
			isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
		} else if (txIsolationType == IsolationLevelType.TRANSACTION_SERIALIZABLE) {
			isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
		}
	}

	/**
	 * Set fields for transaction isolation.
	 * 
	 * @param txIsolationType
	 */
	public void setTransactionIsolation(
			jeus.xml.binding.j2ee.IsolationLevelType txIsolationType) {
		// Maps the four levels of this binding; any other value, including null, leaves
		// isolationLevel as it was.
		if (txIsolationType == jeus.xml.binding.j2ee.IsolationLevelType.TRANSACTION_READ_COMMITTED) {
			isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
		} else if (txIsolationType == jeus.xml.binding.j2ee.IsolationLevelType.TRANSACTION_READ_UNCOMMITTED) {
			isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
		} else if (txIsolationType == jeus.xml.binding.j2ee.IsolationLevelType.TRANSACTION_REPEATABLE_READ) {
			isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
		} else if (txIsolationType == jeus.xml.binding.j2ee.IsolationLevelType.TRANSACTION_SERIALIZABLE) {
			isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
		}
	}

	/**
	 * set transaction isolation value
	 */
	public void setTransactionIsolation(int isolationLevel) {
		this.isolationLevel = isolationLevel;
	}

	/**
	 * Set JDBC datasource type
	 */
	public void setDataSourceType(DataSourceTypeType dataSourceType,
			Boolean supportXaParticipation) throws DBDataSourceException {
		// DATA_SOURCE only sets the kind; CONNECTION_POOL_DATA_SOURCE also sets the CPDS pool type
		// and, when supportXaParticipation is true, local transaction support; XA_DATA_SOURCE sets
		// the XA pool type and JTA support. Null or any other kind throws.
		if (dataSourceType != null && dataSourceType == DataSourceTypeType.DATA_SOURCE) {
			setDataSourceType(DBDataSourceType.DATA_SOURCE);
		} else if (dataSourceType != null && dataSourceType == DataSourceTypeType.CONNECTION_POOL_DATA_SOURCE) {
			setDataSourceType(DBDataSourceType.CONNECTION_POOL_DATA_SOURCE);
			setPoolType(ConnectionPoolType.JDBC_CPDS_TYPE);
			if (supportXaParticipation) {
				setLocalTxSupported(true);
			}
		} else if (dataSourceType != null && dataSourceType == DataSourceTypeType.XA_DATA_SOURCE) {
			setDataSourceType(DBDataSourceType.XA_DATA_SOURCE);
			setPoolType(ConnectionPoolType.JDBC_XADS_TYPE);
			setJtaSupported(true);
		} else {
			throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._331, dataSourceType));
		}
	}

	/**
	 * Set JDBC datasource type
	 */
	public void setDataSourceType(String dataSourceClassName,
			boolean transactional) throws DBDataSourceException {
		// Decides the kind by loading the class, creating an instance with its no-argument
		// constructor and testing XADataSource, then ConnectionPoolDataSource, then DataSource, so
		// a class that implements several is treated as the first match.
		try {
			Class dataSourceClass = Class.forName(dataSourceClassName);
			Object dataSource = dataSourceClass.newInstance();
			if (dataSource instanceof XADataSource) {
				// An XA class is refused when transactional is false.
				if (!transactional) {
					throw new DBDataSourceException(
							JeusMessageBundles
									.getMessage(JeusMessage_JDBC._389));
				}
				setDataSourceType(DBDataSourceType.XA_DATA_SOURCE);
				setPoolType(ConnectionPoolType.JDBC_XADS_TYPE);
				setJtaSupported(true);
			} else if (dataSource instanceof ConnectionPoolDataSource) {
				setDataSourceType(DBDataSourceType.CONNECTION_POOL_DATA_SOURCE);
				setPoolType(ConnectionPoolType.JDBC_CPDS_TYPE);
				// transactional turns on local transaction support only for the pool data source
				// kind.
				if (transactional) {
					setLocalTxSupported(true);
				}
			} else if (dataSource instanceof DataSource) {
				setDataSourceType(DBDataSourceType.DATA_SOURCE);
			} else {
				throw new DBDataSourceException(
						JeusMessageBundles.getMessage(
								JeusMessage_JDBC._390,
								dataSourceClassName));
			}
		} catch (Throwable th) {
			// Every Throwable from the try, including the two DBDataSourceExceptions thrown above
			// and class loading or instantiation errors, is wrapped in a new DBDataSourceException
			// naming the class, with the original as cause.
			throw new DBDataSourceException(
					JeusMessageBundles.getMessage(
							JeusMessage_JDBC._391,
							dataSourceClassName), th);
		}
	}

	/**
	 * Set JDBC datasource type
	 */
	private void setDataSourceType(DBDataSourceType dsType) {
		this.dsType = dsType;
	}

	/**
	 * Get JDBC datasource type
	 */
	public DBDataSourceType getDataSourceType() {
		return dsType;
	}

	public boolean isNonTxDelegatedDataSourceRequired() {
		return isNonTxDelegatedDataSourceRequired;
	}

	public void setNonTxDelegatedDataSourceRequired(
			boolean isNonTxDelegatedDataSourceRequired) {
		this.isNonTxDelegatedDataSourceRequired = isNonTxDelegatedDataSourceRequired;
	}

	public String getNonTxDelegatedDataSourceName() {
		return nonTxDelegatedDataSourceName;
	}

	public void setNonTxDelegatedDataSourceName(
			String nonTxDelegatedDataSourceName) {
		this.nonTxDelegatedDataSourceName = nonTxDelegatedDataSourceName;
	}

	public boolean isDbaDataSourceUsed() {
		return isDbaDataSourceUsed;
	}

	public int getSessionKillTimeout() {
		return sessionKillTimeout;
	}

	public String getInitSql() {
		return initSql;
	}

	public String getCheckQuery() {
		return checkQuery;
	}

	public String getCheckQueryClassName() {
		return checkQueryClassName;
	}

	/**
	 * Compares by class name, so a null checkQueryClassName gives false.
	 */
	public boolean isDefaultConnectionCheckerUsed() {
		return jeus.jdbc.connectionpool.DefaultConnectionChecker.class.getName()
				.equals(checkQueryClassName);
	}

	public int getStatementCacheSize() {
		return statementCacheSize;
	}

	public boolean getAutoCommitValue() {
		return autoCommit;
	}

	public void setAutoCommitValue(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean isUseAutoCommit() {
		return useAutoCommit;
	}

	public void setAutoCommitUsed(boolean used) {
		useAutoCommit = used;
	}

	public int getStatementFetchSize() {
		return statementFetchSize;
	}

	public String getDbaDataSourceName() {
		return dbaDataSourceName;
	}

	public String getUserName() {
		return userName;
	}

	public long getStatementQueryTimeout() {
		return statementQueryTimeout;
	}

	public Reference getDataSourceReference() throws ConnectionPoolException {
		// Built once from a data source obtained from DataSourceGenerator and cached in a
		// transient field; a data source that is not Referenceable fails the cast, which the catch
		// below logs and rethrows as ConnectionPoolException.
		if (dataSrcReference == null) {
			try {
				dataSrcReference = ((Referenceable) DataSourceGenerator
						.getDataSource(this)).getReference();
			} catch (Exception e) {
				logger.log(JeusMessage_JDBC._3_LEVEL, JeusMessage_JDBC._3, getConnectionPoolId(), e);
				throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._3, getConnectionPoolId()), e);
			}
		}
		return dataSrcReference;
	}

	public boolean isKeepConnectionHandleOpen() {
		return keepConnectionHandleOpen;
	}

	public void setKeepConnectionHandleOpen(boolean isXAConnectionEnabled) {
		this.keepConnectionHandleOpen = isXAConnectionEnabled;
	}

	public boolean isSqlTraceEnabled() {
		return useSQLTrace;
	}

	public void setUseSQLTrace(boolean useSqlTrace) {
		this.useSQLTrace = useSqlTrace;
	}

	public boolean shouldUseStatementWrapper() {
		return useStatementWrapper;
	}

	public void setUseStatementWrapper(boolean isUseStatementWrapper) {
		this.useStatementWrapper = isUseStatementWrapper;
	}

	public long getCheckQueryTimeout() {
		return checkQueryTimeout;
	}

	public void setCheckQuery(String value) {
		checkQuery = value;
	}

	public void setCheckQueryTimeout(long timeout) {
		checkQueryTimeout = timeout;
	}

	public void setStatementQueryTimeout(long timeout) {
		statementQueryTimeout = timeout;
	}

	public void setStatementCacheSize(int size) {
		statementCacheSize = size;
	}

	public void setStatementFetchSize(int size) {
		statementFetchSize = size;
	}

	public void setCheckQueryClassName(String checkQueryClassName) {
		this.checkQueryClassName = checkQueryClassName;
	}

	public void setDataSourceClassName(String dataSourceClassName) {
		this.dataSourceClassName = dataSourceClassName;
	}

	public String getDataSourceClassName() {
		return dataSourceClassName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDbaDataSourceUsed(boolean dbaDataSourceUsed) {
		isDbaDataSourceUsed = dbaDataSourceUsed;
	}

	public void setDbaDataSourceName(String dbaDataSourceName) {
		this.dbaDataSourceName = dbaDataSourceName;
	}

	public void setSessionKillTimeout(int sessionKillTimeout) {
		this.sessionKillTimeout = sessionKillTimeout;
	}

	public void setInitSql(String initSql) {
		this.initSql = initSql;
	}

	public Observer getDatabaseTypeModifyObserver() {
		return databaseTypeModifyObserver;
	}

	public void setDatabaseTypeModifyObserver(
			Observer databaseTypeModifyObserver) {
		this.databaseTypeModifyObserver = databaseTypeModifyObserver;
	}

	public boolean isUseSetAutoCommitTrace() {
		// The stored flag is reported only while the base class connection trace is enabled;
		// otherwise the result is false whatever was set.
		if (isConnectionTraceEnabled()) {
			return useSetAutoCommitTrace;
		} else {
			return false;
		}
	}

	public void setUseSetAutoCommitTrace(boolean useSetAutoCommitTrace) {
		this.useSetAutoCommitTrace = useSetAutoCommitTrace;
	}

	public String getPassword() throws DBDataSourceException {
		// Decrypts here when setPassword could not; a failure throws with the pool id, and since
		// the cache stays null the next call tries again.
		if (passwordDecrypted == null) {
			try {
				passwordDecrypted = EncryptionUtil.decryptPassword(password);
			} catch (DecryptionException exception) {
				throw new DBDataSourceException(
						JeusMessage_JDBC._482,
						getConnectionPoolId(),
						exception);
			}
		}
		return passwordDecrypted;
	}

	public void setPassword(String password) {
		this.password = password;
		try {
			// Decrypts at once so getPassword can return the cached value; a failure is swallowed
			// here and left to getPassword, which reports it as an exception.
			passwordDecrypted = EncryptionUtil.decryptPassword(password);
		} catch (DecryptionException decryptionException) {
			passwordDecrypted = null;
		}
	}


}
