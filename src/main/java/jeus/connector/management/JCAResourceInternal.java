package jeus.connector.management;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.resource.ResourceException;
import javax.resource.spi.InvalidPropertyException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterAssociation;
import javax.resource.spi.TransactionSupport;

import jeus.connector.ConnectorFactory;
import jeus.connector.metadata.ConnectionDefinitionMetadata;
import jeus.connector.metadata.JCAMetadataProcessor;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.connector.pool.specific.JCAConnectionPoolInfo;
import jeus.connector.pool.specific.JCAPhysicalConnectionFactory;
import jeus.connector.pool.specific.ManagedConnectionPool;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.statistics.JCAStatsHolder;
import jeus.security.base.SecurityCommonService;
import jeus.transaction.TMService;
import jeus.transaction.XAResourceFactory;
import jeus.transaction.logging.OutboundConnectorXAResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;

/**
 * 
 * <p>
 * JCA resource MBean 을 구현한 클래스
 * <p>
 * 
 * 리소스 어댑터의 connection definition 마다 connection pool 과 connection factory 를 만들고 관리하며,
 * JCAStats 정보를 제공한다.
 */
public class JCAResourceInternal extends J2EEResource implements JCAResourceInternalMBean {

	private static final JeusLogger logger =
			JeusLogger.getLogger("jeus.connector.deployment");

	private final JCAStatsHolder stats   = new JCAStatsHolder();

	/**
	 * Pool id to connection factory; Hashtable synchronizes single calls, but iteration elsewhere
	 * is not guarded against concurrent changes.
	 */
	private final Hashtable<String, JCAConnectionFactoryInternal> jcaConnectionFactoryTable
			= new Hashtable<String, JCAConnectionFactoryInternal>();

	private final ResourceAdapter spiResourceAdapter; // spi 수준의 resource adapter
	private final ManagedResourceAdapterInfo raInfo;
	private final ClassLoader classLoader; // ra 의 classloader
	private final boolean standaloneDeploy;	
	
	/**
	 * The MBean name is the application name for a standalone deploy and the module name
	 * otherwise; checked failures are rethrown unchecked.
	 */
	public static J2EEManagedObject createMBean(ManagedResourceAdapterInfo raInfo, ObjectName parent, 
	                                            Object ra, ClassLoader loader, boolean standaloneDeploy) {
		try {
            JCAResourceInternal object = new JCAResourceInternal(raInfo, parent, ra, loader, standaloneDeploy);

			String appName;
			if (standaloneDeploy) {
				appName = raInfo.getAppName();
			} else {
				appName = raInfo.getModuleName();
			}

			return object.createMBean(appName, "JCAResource", parent, JCAResourceInternalMBean.parentKeyMap, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
        }
	}

	private JCAResourceInternal(ManagedResourceAdapterInfo raInfo, ObjectName parent, 
	                            Object ra, ClassLoader loader, boolean standaloneDeploy) {
		super(parent);

		this.raInfo = raInfo;
		this.classLoader = loader;
		this.standaloneDeploy = standaloneDeploy;
		this.spiResourceAdapter = (ResourceAdapter) ra;
	}

	/**
	 * Permission name extends the parent's, e.g. parent "a.b" and name "ra" give
	 * "a.b.jca_resource.ra".
	 */
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent =
				ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

		return parent.getPermissionName() + "." + "jca_resource" + "." + myNameString;
	}


	/**
	 * Child registration requires a code subject, so only server code can change the MBean tree.
	 */
	public void addChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		super.addChild(pChild);
	}


	public void removeChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();
		super.removeChild(pChild);
	}

	/**
	 * Factories are created and deployed one connection definition at a time; an exception stops
	 * the loop, leaving factories already created in the table for undeploy() to clean up.
	 */
	public void deploy() throws ResourceException {
	    List<ConnectionDefinitionMetadata> connDefList = raInfo.getConnectionDefinitionList();

	    for (ConnectionDefinitionMetadata metadata : connDefList) {
	        List<JCAConnectionFactoryInternal> jcaFactories = createJCAConnectionFactories(metadata);
	        for(JCAConnectionFactoryInternal jcaConnectionFactory: jcaFactories) {
	            jcaConnectionFactory.deploy();
	        }
	    }
	}

	/**
	 * Every factory is undeployed even if others fail, because errors are swallowed; the table is
	 * cleared before the MBean itself is destroyed.
	 */
	public void undeploy() {
	    for(JCAConnectionFactoryInternal jcaFactory: jcaConnectionFactoryTable.values()) {
	        try {
	            jcaFactory.undeploy();
	        } catch (Throwable th) {
	        	/* ignored */
            }
	    }
	    jcaConnectionFactoryTable.clear();
		destroyMBean();
	}

	/**
	 * Unlike undeploy(), the first failing factory stops preStart and the exception reaches the
	 * caller.
	 */
	public void preStart() throws Exception {
		for(JCAConnectionFactoryInternal jcaFactory: jcaConnectionFactoryTable.values()) {
		    jcaFactory.preStart();
		}
	}

	/**
	 * Unbinds the connection factories and disables their pools, as preStart bound and enabled them.
	 */
	public void preStop() {
		for (JCAConnectionFactoryInternal jcaFactory : jcaConnectionFactoryTable.values()) {
			jcaFactory.preStop();
		}
	}

	/**
	 * Builds one pool and one connection factory MBean per pool info of a connection definition,
	 * all sharing the definition's MCF class but each with its own MCF instance and properties. A
	 * failure midway leaves the earlier pools registered in the table.
	 */
	private List<JCAConnectionFactoryInternal> createJCAConnectionFactories(ConnectionDefinitionMetadata connectionDefinition)
		throws ResourceException {
		List<JCAConnectionFactoryInternal> jcaCFList = new LinkedList<JCAConnectionFactoryInternal>();
	    List<JCAConnectionPoolInfo> poolInfoList = connectionDefinition.getPoolInfoList();
	    assert poolInfoList != null;

		String cfClass = connectionDefinition.getManagedConnectionFactoryImpl();

        for (JCAConnectionPoolInfo poolInfo: poolInfoList) {
			String poolId = poolInfo.getConnectionPoolId();
			ManagedConnectionFactory actualMcf = createActualManagedConnectionFactory(cfClass, poolInfo.getProperties());

            // When the MCF itself reports a transaction level, that level overrides whatever the
            // pool info held, and it decides the XA branch below.
            if(actualMcf instanceof TransactionSupport) {
				TransactionSupport txSupport = (TransactionSupport) actualMcf;
				poolInfo.setTransactionType(txSupport.getTransactionSupport());

				if (logger.isLoggable(JeusMessage_JCA0._1523_LEVEL)) {
					logger.log(JeusMessage_JCA0._1523_LEVEL, JeusMessage_JCA0._1523,
																	raInfo.getModuleId(),
																	poolId,
																	JCAMetadataProcessor.getTansactionSupportAsString(txSupport.getTransactionSupport()));
				}
			}
			JCAPhysicalConnectionFactory phyConnfactory = new JCAPhysicalConnectionFactory(actualMcf);

			// Any failure while building or initializing the pool surfaces as ResourceException:
			// ClassNotFoundException becomes InvalidPropertyException, other ResourceExceptions
			// pass through unchanged, and anything else is wrapped.
			ManagedConnectionPool managedConnectionPool;
			try {
				managedConnectionPool = new ManagedConnectionPool(poolInfo, phyConnfactory);
				managedConnectionPool.initialize();
			} catch (Throwable th ) {
				if (th instanceof ClassNotFoundException) {
					throw new InvalidPropertyException(th);					
				} else if (th instanceof ResourceException) {
					throw (ResourceException)th;
				} else {
					throw new ResourceException(th);
				}
			}

            JCAConnectionFactoryInternal jcaConnectionFactory;
            try {
                jcaConnectionFactory = (JCAConnectionFactoryInternal) JCAConnectionFactoryInternal.createMBean(poolId, myObjectName, managedConnectionPool);
            } catch (InstanceAlreadyExistsException e) {
                throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1530, poolId));
            }

            // Each pool's statistics are merged into this resource's JCAStats, so getstats()
            // reports every pool created here; stats are never removed when a pool is destroyed.
            stats.addStats(jcaConnectionFactory.initStatistics(managedConnectionPool.getPoolStats()));

            // Only XA pools get recovery started and an XA resource factory registered under the
            // pool id, and this happens before the table entry exists.
            if (poolInfo.getTransactionType() == TransactionSupport.TransactionSupportLevel.XATransaction) {
                TMService.startRecoveryWithExportName(poolId);
                XAResourceFactory factory = new OutboundConnectorXAResourceFactory(managedConnectionPool.getXARecoveryReference());
                TMService.registerXAResource(factory, poolId);
            }
            // The table is keyed by pool id; a repeated id would already have failed at
            // createMBean with InstanceAlreadyExistsException, so put never overwrites here.
            jcaConnectionFactoryTable.put(poolId, jcaConnectionFactory);
			jcaCFList.add(jcaConnectionFactory);
		}

		return jcaCFList;
	}

	/**
	 * 사용자가 primitive API 를 이용하여 connection factory 를 직접 만들 때 사용된다. <p>
	 *
	 * @param jcaConnectionPoolInfo
	 *            대부분의 연결 프로퍼티 값이 들어 있는 모델 오브젝트.
	 * @param managedConnectionFactoryImpl
	 *            미리 생성한 MCF 객체.
	 * @return <code>JCAConnectionFactoryInternal</code>
	 */
	public JCAConnectionFactoryInternal createJCAConnectionFactory(
			JCAConnectionPoolInfo jcaConnectionPoolInfo, 
			ManagedConnectionFactory managedConnectionFactoryImpl)
			throws ResourceException {

		String connectionPoolID = jcaConnectionPoolInfo.getConnectionPoolId();

		if(managedConnectionFactoryImpl instanceof TransactionSupport) {
			TransactionSupport txSupport = (TransactionSupport) managedConnectionFactoryImpl;
			jcaConnectionPoolInfo.setTransactionType(txSupport.getTransactionSupport());

			if (logger.isLoggable(JeusMessage_JCA0._1523_LEVEL)) {
				logger.log(JeusMessage_JCA0._1523_LEVEL, JeusMessage_JCA0._1523,
																raInfo.getModuleId(),
																connectionPoolID,
																JCAMetadataProcessor.getTansactionSupportAsString(txSupport.getTransactionSupport()));
			}
		}

		JCAPhysicalConnectionFactory jcaPhysicalConnectionFactory = new JCAPhysicalConnectionFactory(managedConnectionFactoryImpl);

		ManagedConnectionPool managedConnectionPool;
		JCAConnectionFactoryInternal jcaConnectionFactory = null;
		try {
			managedConnectionPool = new ManagedConnectionPool(jcaConnectionPoolInfo, jcaPhysicalConnectionFactory);
			managedConnectionPool.initialize();
		} catch (Throwable th ) {
			if (th instanceof ClassNotFoundException) {
				throw new InvalidPropertyException(th);					
			} else if (th instanceof ResourceException) {
				throw (ResourceException)th;
			} else {
				throw new ResourceException(th);
			}
		}		
		
         try {
             jcaConnectionFactory = (JCAConnectionFactoryInternal) JCAConnectionFactoryInternal.createMBean(connectionPoolID, myObjectName, managedConnectionPool);
         } catch (InstanceAlreadyExistsException e) {
             throw new ResourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1530, connectionPoolID));
         }

         stats.addStats(jcaConnectionFactory.initStatistics(managedConnectionPool.getPoolStats()));

         if (jcaConnectionPoolInfo.getTransactionType() == TransactionSupport.TransactionSupportLevel.XATransaction) {
             TMService.startRecoveryWithExportName(connectionPoolID);
             XAResourceFactory factory = new OutboundConnectorXAResourceFactory(managedConnectionPool.getXARecoveryReference());
             TMService.registerXAResource(factory, connectionPoolID);
         }
         jcaConnectionFactoryTable.put(connectionPoolID, jcaConnectionFactory);

		return jcaConnectionFactory;
	}

	/**
	 * JCAConnectionFactoryInternal 의 undeploy() 를 호출한다. <p>
	 * 
	 * @param connectionPoolID
	 */
	public void destroyJCAConnectionFactory(String connectionPoolID) {
		JCAConnectionFactoryInternal jcaConnectionFactoryInternal = jcaConnectionFactoryTable.get(connectionPoolID);
		if (jcaConnectionFactoryInternal != null) {
			jcaConnectionFactoryInternal.undeploy();
			jcaConnectionFactoryTable.remove(connectionPoolID);
		}
	}
	
    /**
     * 실제로 connector architecture 의 ConnectorFactory 에 의해 ManagedConnectionFactory 를 생성하는 메서드.
     *
     * @param connectionFactoryClass
     * @param properties
     * @return <code>ManagedConnectionFactory</code>
     * @throws ResourceException
     */
    public ManagedConnectionFactory createActualManagedConnectionFactory(String connectionFactoryClass,
                                                                   Set<ResourceConfigurationProperty> properties)
            throws ResourceException {

	    try {
	        ManagedConnectionFactory managedConnectionFactory =
	                ConnectorFactory.createManagedConnectionFactory(connectionFactoryClass, properties, classLoader);
	
	        // Associating the MCF with the adapter instance lets the MCF reach the adapter given
	        // to this resource at creation.
	        if (managedConnectionFactory instanceof ResourceAdapterAssociation) { // resource adapter 를 관리하는 빈이면
	            ((ResourceAdapterAssociation) managedConnectionFactory).setResourceAdapter(spiResourceAdapter);
	        }
	        return managedConnectionFactory;
	    } catch (Throwable th) {
	    	if (th instanceof ResourceException) {
	    		throw (ResourceException)th;
	    	} else {
	    		throw new ResourceException(th);
	    	}
	    }
    }

    /**
     * 주어진 export name 을 갖는 Connection Factory 를 반환한다. <p>
     *
     * @param poolId 커넥션 풀의 export Name
     * @return 실제 connection factory (not connection pool)
     */
    public JCAConnectionFactoryInternal getJCAConnectionFactory(String poolId) {
        return jcaConnectionFactoryTable.get(poolId);
    }

    /**
     * 현재 사용중인 JCA 컨네션 풀에 대한 정보 리스트
     *
     * @return <code>List</code> 컨네션 풀에 대한 정보.
     * 
     * @throws ConnectionPoolException getPoolMonitoringInfo 에서 throws 하는 예외
     */
    public List<ConnectionPoolMonitoringInfo> getCPInfo() throws ConnectionPoolException {
        ArrayList<ConnectionPoolMonitoringInfo> infos = new ArrayList<ConnectionPoolMonitoringInfo>();
        ConnectionPoolMonitoringInfo monitoringInfo;
        for(JCAConnectionFactoryInternal factory: jcaConnectionFactoryTable.values()) {
            monitoringInfo = factory.getConnectionPool().getPoolMonitoringInfo();
            if(monitoringInfo.isInitialized()) {
                infos.add(monitoringInfo);
            }
        }
        return infos;
    }
    
	/**
     * 이 리소스 어댑터에 속한 모든 JCA 컨네션 풀에 대한 정보 리스트
     *
     * @return <code>List</code> 컨네션 풀에 대한 정보.
     * 
     * @throws ConnectionPoolException getPoolMonitoringInfo 에서 throws 하는 예외
     */
	public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws ConnectionPoolException {
		ArrayList<ConnectionPoolMonitoringInfo> infos = new ArrayList<ConnectionPoolMonitoringInfo>();
		for (JCAConnectionFactoryInternal factory : jcaConnectionFactoryTable.values()) {
			infos.add(factory.getConnectionPool().getPoolMonitoringInfo());
		}
		return infos;
	}

    /**
     * 특정 컨네션 풀에 대해 XA Recovery Operation 을 수행한다.
     *
     * @param poolId 컨네션 풀의 ID
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), XA Recovery 할때 발생하는 예외 
     */
    public void recoverXA(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal = getConnectionFactory(poolId);
        jcaConnectionFactoryInternal.recoverXA();
    }
    
    /**
     * 특정된 컨네션 풀을 활성화한다.
     *
     * @param poolId
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 활성화 시킬때 발생하는 예외 
     */
    public void enableConnectionFactory(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal = getConnectionFactory(poolId);
        jcaConnectionFactoryInternal.enableConnectionFactory();
    }

    /**
     * 특정된 컨네션 풀을 비활성화한다.
     *
     * @param poolId
     * @throws ConnectionPoolException  풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 비활성화 시킬때 발생하는 예외
     */
    public void disableConnectionFactory(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal = getConnectionFactory(poolId);
        jcaConnectionFactoryInternal.disableConnectionFactory();
    }
    
    /**
     * 현재 커넥션 풀이 활성화되어 있는지 확인한다.
     *
     * @param poolId connection pool id
     * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 (getConnectionFactory 참조), isWorking 할때 발생하는 예외
     */
    public boolean isWorking(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal = getConnectionFactory(poolId);
        return jcaConnectionFactoryInternal.isWorking();
    }
    
    /**
     * 특정된 컨네션 풀을 축소한다.
     *
     * @param poolId
     * @throws ConnectionPoolException  풀을 찾을 수 없는 경우 (getConnectionFactory 참조), 풀을 축소시킬때 발생하는 예외 
     */
    public void shrinkConnectionFactory(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal jcaConnectionFactoryInternal = getConnectionFactory(poolId);
        jcaConnectionFactoryInternal.shrinkConnectionFactory();
	}
	
	/**
	 * 주어진 id 를 갖는 컨네션 풀을 찾는다.
	 *
	 * @param poolId 찾고자 하는 컨네션 풀의 export name
	 * @return JCAConnectionFactoryInternal
	 * @throws ConnectionPoolException 풀을 찾을 수 없는 경우 예외를 던진다.
	 */
	private JCAConnectionFactoryInternal getConnectionFactory(String poolId) throws ConnectionPoolException {
        JCAConnectionFactoryInternal factory = jcaConnectionFactoryTable.get(poolId);

		if(factory == null) {
			throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1985, poolId));
        }
        return factory;
	}

	/**
	 * 이 JCA resource 가 standalone deploy 된 경우에는 true. 즉, rar 가 deploy 된 경우에만 true 를 리턴한다.
	 */
	public boolean isStandalone() {
		return standaloneDeploy;
	}
	
	@Override
	public Stats getstats() 
	{
		SecurityCommonService.checkPermissionWithRuntimeException(getstatsPermission);
		return stats.toValueObject();
	}
	

	/**
	 * 이 JCA resource 에 속한 connection factory 들의 이름을 리턴한다.
	 */
	public String[] getconnectionFactories() {

		return JMXUtility.getAsStringArray(jcaConnectionFactoryTable.values());
	}

	public ManagedResourceAdapterInfo getRAInfo() {
		return raInfo;
	}

} // end of class
