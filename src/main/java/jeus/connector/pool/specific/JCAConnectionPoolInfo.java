/*
 * Builds the pool settings for one resource adapter connection pool from its descriptor element.
 * The constructor clones the element, adds a pooling element if it is missing and fills defaults.
 * It then copies the values onto the inherited ConnectionPoolInfo setters and into the fields that
 * only connector pools have. An element that is not set generally leaves the inherited default
 * unchanged. A few values are always written instead: the export name, the transaction type, the
 * leak action, the pool sizes, the destroy timeout and the credentials.
 */
package jeus.connector.pool.specific;

import javax.resource.spi.TransactionSupport.TransactionSupportLevel;
import javax.xml.bind.JAXBException;

import jeus.connector.metadata.JCAMetadataProcessor;
import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.pool.ConnectionPoolType;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.util.XmlUtils;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.DestroyPolicyOnCheckQueryType;
import jeus.xml.binding.jeusDD.JcaConnectionTraceType;
import jeus.xml.binding.jeusDD.JcaConnectionValidationType;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 * This parse the pool meta information 
 * which is described in resorce adapter meta data and jeusDD.xml.
 * 
 */
public class JCAConnectionPoolInfo extends ConnectionPoolInfo {
	private static final long serialVersionUID = 9209094136013681439L;

	/**
	 * Derived from the application and module names by ModuleDeployer.getUniqueModuleId, not
	 * copied directly from either one.
	 */
	private String moduleId;
	private String appName;
	private String managedConnectionFactoryImpl;
	
	private TransactionSupportLevel transactionType;
	private boolean useLazyTxEnlistment;

    private String userName, password;
	
	/**
	 * Transient, so it is not serialized and is null after this object is deserialized.
	 */
	private transient ConnectorConnectionPoolType connectionPoolTypeJaxb;

	public JCAConnectionPoolInfo() {
	}

	public JCAConnectionPoolInfo(String appName, String moduleName, String managedConnectionFactory,
			TransactionSupportLevel defaultTxSupportLevel, ConnectorConnectionPoolType poolTypeJaxb)
			throws JAXBException {

		// Every later step, including filling in defaults, works on the object returned by clone()
		// rather than on the caller's argument.
		poolTypeJaxb = (ConnectorConnectionPoolType) poolTypeJaxb.clone();
		
		// All default value of definable in resource adapter meta data and jeusDD 
		// of EE container or server vendor should be set before
		// construction of ConnectionPoolInfo
		
		if (!poolTypeJaxb.isSetPooling()) {
			// The pooling element is read without a check further down (min, max, step and
			// period), so it has to exist before that code runs.
			poolTypeJaxb.setPooling(ObjectFactoryHelper.getJeusDDObjectFactory()
			        .createOldPoolingType());
		}
		
		// Runs after the pooling element is added so that element is covered too, and before any
		// value is read.
		XmlUtils.fillDefault(poolTypeJaxb);

		this.moduleId = ModuleDeployer.getUniqueModuleId(appName, moduleName);
		this.appName = appName;
		this.managedConnectionFactoryImpl = managedConnectionFactory;
		this.connectionPoolTypeJaxb = poolTypeJaxb;

		setPoolType(ConnectionPoolType.CONNECTOR_TYPE);
		setConnectionPoolId(poolTypeJaxb.getConnectionPoolId());
		// Without an explicit export name the pool id is used, so a pool with id "cp1" and no
		// export name is bound as "cp1".
		if (poolTypeJaxb.isSetExportName())
			setJndiExportName(poolTypeJaxb.getExportName());
		else
			setJndiExportName(poolTypeJaxb.getConnectionPoolId());

		OldPoolingType oldPoolingType = poolTypeJaxb.getPooling();
		setMinPoolSize(oldPoolingType.getMin());
		setMaxPoolSize(oldPoolingType.getMax());
		setPoolSizeStep(oldPoolingType.getStep());
		setPoolPeriod(oldPoolingType.getPeriod());
		
		if (poolTypeJaxb.isSetMaxUseCount()) {
			setMaxUseCount(poolTypeJaxb.getMaxUseCount());
		}
		
		// A transaction-support value in the descriptor overrides the adapter's default level.
		// Either way the value goes through setTransactionType, which also sets the local or JTA
		// flags.
		if (poolTypeJaxb.isSetTransactionSupport())
			setTransactionType(JCAMetadataProcessor.transactionSupportValueOf(
			        poolTypeJaxb.getTransactionSupport().value()));
		else
			setTransactionType(defaultTxSupportLevel);
		
		// Each wait setting is applied only if its own sub-element is set, so an empty element
		// leaves both inherited values unchanged.
		if (poolTypeJaxb.isSetWaitFreeConnection()) {
			WaitFreeConnectionType waitConnection = poolTypeJaxb.getWaitFreeConnection();
			if (waitConnection.isSetEnableWait())
				setShouldWaitForConnection(waitConnection.getEnableWait());
			if (waitConnection.isSetWaitTime())
				setWaitTimeoutInMillis(waitConnection.getWaitTime());
		}
		
		if (poolTypeJaxb.isSetConnectionValidation()) {
			JcaConnectionValidationType connectionValidation = poolTypeJaxb.getConnectionValidation();
			if (connectionValidation.isSetEnabled())
				setNeedConnectionValidation(connectionValidation.getEnabled());
			if (connectionValidation.isSetPeriod())
				setConnectionValidationPeriod(connectionValidation.getPeriod());
			if (connectionValidation.isSetNonValidationInterval())
				setNonValidationInterval(connectionValidation.getNonValidationInterval());
			if (connectionValidation.isSetValidationRetrialCount())
				setValidationRetrialCount(connectionValidation.getValidationRetrialCount());
			// Only the two known policies map to FAILED_CONNECTION_ONLY and ALL_CONNECTIONS; any
			// other value leaves the inherited setting unchanged.
			DestroyPolicyOnCheckQueryType destroyPolicyType = connectionValidation.getDestroyPolicyOnValidation();
			if (destroyPolicyType == DestroyPolicyOnCheckQueryType.FAILED_CONNECTION_ONLY)
				setDestroyPolicyOnConnectionValidation(FAILED_CONNECTION_ONLY);
			else if(destroyPolicyType == DestroyPolicyOnCheckQueryType.ALL_CONNECTIONS)
				setDestroyPolicyOnConnectionValidation(ALL_CONNECTIONS);
		}
		
		// When no leak action is configured, the fixed code 9 is stored rather than leaving the
		// inherited value.
		if (poolTypeJaxb.isSetActionOnConnectionLeak())
			setActionOnConnectionLeak(DatabaseResourceJaxbHelper.convertToStaticInteger(poolTypeJaxb.getActionOnConnectionLeak()));
		else
			setActionOnConnectionLeak(9);
		
		if (poolTypeJaxb.isSetConnectionTrace()) {
			JcaConnectionTraceType connectionTrace = poolTypeJaxb.getConnectionTrace();
			// The two trace options are copied only when tracing is explicitly enabled. If enabled
			// is false, they keep their inherited values.
			if (connectionTrace.isSetEnabled()){
				setConnectionTraceEnabled(connectionTrace.getEnabled());
				if (connectionTrace.getEnabled()) {
					setUseGetConnectionTrace(connectionTrace.getGetConnectionTrace());
					setUseLocalTransactionTrace(connectionTrace.getLocalTransactionTrace());
				}
			}
		}	
		
		if (poolTypeJaxb.isSetUseMatchConnection())
			setUseMatchConnection(poolTypeJaxb.getUseMatchConnection());
		
		if (poolTypeJaxb.isSetAllowDisposableConnectionWhenMatchFailed())
			setAllowDisposableConnectionWhenMatchFailed(poolTypeJaxb.getAllowDisposableConnectionWhenMatchFailed());

		// The field stays false unless the descriptor sets it.
		if (poolTypeJaxb.isSetUseLazyTransactionEnlistment())
			this.useLazyTxEnlistment = poolTypeJaxb.getUseLazyTransactionEnlistment();
		
		// These three values are read without isSet checks, so whatever the element holds after
		// filling defaults, including null, is stored.
		setDestroyTimeout(poolTypeJaxb.getPoolDestroyTimeout());
		this.userName = poolTypeJaxb.getUser();
		this.password = poolTypeJaxb.getPassword();
	}

	/**
	 * Stores the level and raises the matching capability flag. LocalTransaction sets local
	 * support and XATransaction sets JTA support. Any other level, such as NoTransaction, sets
	 * neither. Flags are only set here, never cleared.
	 */
	public void setTransactionType(TransactionSupportLevel txSupport) {
		this.transactionType = txSupport;
		if (TransactionSupportLevel.LocalTransaction == transactionType) {
		    setLocalTxSupported(true);
		} else if (TransactionSupportLevel.XATransaction == transactionType) {
		    setJtaSupported(true);
		}
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getAppName() {
		return appName;
	}

	public TransactionSupportLevel getTransactionType() {
		return transactionType;
    }

    public boolean useLazyTransactionEnlistment() {
        return useLazyTxEnlistment;
    }
	
	public String getUserName() {
        return userName;
    }
	
	public String getPassword() {
        return password;
    }
	
	public String getManagedConnectionFactoryImpl() {
		return managedConnectionFactoryImpl;
	}
}
