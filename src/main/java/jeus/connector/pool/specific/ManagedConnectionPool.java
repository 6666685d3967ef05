/*
 * Hands out JCA connection handles from a pool of resource-adapter ManagedConnections, using the
 * acquisition and sizing logic inherited from PhysicalConnectionPool. The constructor builds a
 * default container sign-on Subject from the configured user name and password. It also installs a
 * periodic validator, but only when validation is both configured and supported by the factory.
 * getHandleFromPhysicalConnection chooses the connection group (request info for application
 * sign-on, the default Subject otherwise), obtains a physical connection, then wraps, registers
 * and activates its handle. The overridden hooks add validation with retry and fail-over,
 * adapter-side matching, and transaction enlistment, and lazyEnlist enlists an already-issued
 * connection afterwards.
 */
package jeus.connector.pool.specific;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ApplicationServerInternalException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.ValidatingManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import jeus.connector.ConnectorFactory;
import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionWaitTimeoutException;
import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.connector.pool.PhysicalConnectionPool;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.management.j2ee.DeploymentContext;
import jeus.security.resource.PrincipalImpl;
import jeus.server.ResourceRegistry;
import jeus.transaction.TMCommonService;
import jeus.transaction.ThreadContexts;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_ConnectionPool;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;

public final class ManagedConnectionPool extends PhysicalConnectionPool implements Referenceable {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jca");

	private final JCAConnectionPoolInfo poolInfo;
	private final JCAPhysicalConnectionFactory connectorPhyConnFactory;
	/**
	 * True only when the pool config asks for validation and the factory is a
	 * ValidatingManagedConnectionFactory. It gates both the periodic validator and per-acquisition
	 * validation, which cast the factory to that interface.
	 */
	private final boolean shouldUseConnectionValidation;
	/**
	 * Volatile because setDefaultSubject may replace it while other threads acquire connections.
	 * It stays null when no user name is configured.
	 */
	private volatile Subject defaultSubject;

	/**
	 * Address types for the references built by getReference and getXARecoveryReference.
	 */
	private static final String MODULE_ID = "MODULEID";
	private static final String POOL_ID = "CONNECTIONPOOLID";

	public ManagedConnectionPool(JCAConnectionPoolInfo poolInfo, JCAPhysicalConnectionFactory connectorPhyConnFactory) throws ConnectionPoolException, DecryptionException {
		super(poolInfo, connectorPhyConnFactory, new ConnectionPoolStats(poolInfo));

		this.poolInfo = poolInfo;
		this.connectorPhyConnFactory = connectorPhyConnFactory;
		// Must follow the field assignments, because the helper reads the pool info through
		// getPoolInfo(), which returns this.poolInfo. A DecryptionException here aborts
		// construction.
		makeDefaultSubjectFromDeploymentDescriptor(connectorPhyConnFactory.getActualPhysicalConnectionFactory());

		shouldUseConnectionValidation = poolInfo.needConnectionValidation() && connectorPhyConnFactory.isInstanceOfValidatingManagedConnectionFactory();
		if (shouldUseConnectionValidation) {
			setPeriodicConnectionValidator(new JCAPeriodicConnectionValidator(this));
		}
	}

	/**
	 * Builds a read-only Subject with one PrincipalImpl for the user name and one
	 * PasswordCredential holding the decrypted password. The credential is bound to the given
	 * factory. With no user name it returns early and leaves defaultSubject unchanged.
	 */
	private void makeDefaultSubjectFromDeploymentDescriptor(ManagedConnectionFactory mcf) throws DecryptionException {
		String username = getPoolInfo().getUserName();
		if (username == null) {
			return;
		}
		String password = getPoolInfo().getPassword();
		Set<PrincipalImpl> principals = new HashSet<PrincipalImpl>();
		principals.add(new PrincipalImpl(username));
		PasswordCredential credential = new PasswordCredential(username, EncryptionUtil.decryptPassword(password).toCharArray());
		credential.setManagedConnectionFactory(mcf);
		Set<PasswordCredential> privCredentials = new HashSet<PasswordCredential>();
		privCredentials.add(credential);
		defaultSubject = new Subject(true, principals, new HashSet(), privCredentials);
	}

	/**
	 * Application sign-on requires request info and passes a null Subject. Container sign-on
	 * passes defaultSubject, which may be null. Returns the adapter's own handle, not the
	 * JCAConnectionHandle wrapper.
	 */
	public Object getHandleFromPhysicalConnection(ConnectionRequestInfo cxRequestInfo, boolean shareable, boolean authenticationByApp) throws ResourceException {
		JCAPhysicalConnection phyConn;
		try {
			if (authenticationByApp) {
				if (cxRequestInfo == null) {
					throw new javax.resource.spi.SecurityException("ConnectionRequestInfo needed in case of component-managed sign-on by <resource-auth>Application<resource-auth/>");
				}
				phyConn = (JCAPhysicalConnection) getPhysicalConnection(new JCAPhysicalConnectionGroupInfo(null, cxRequestInfo), shareable, false, false);
			} else {
				phyConn = (JCAPhysicalConnection) getPhysicalConnection(new JCAPhysicalConnectionGroupInfo(defaultSubject, null), shareable, false, false);
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1011_LEVEL, JeusMessage_JCA0._1011, poolInfo.getConnectionPoolId(), th);

			if (th instanceof ResourceException) {
				throw (ResourceException) th;
			}

			if (th instanceof RuntimeException) {
				throw (RuntimeException) th;
			}

			throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1011, poolInfo.getConnectionPoolId()), th);
		}

		if (phyConn != null) {
			Object actualHandle;
			try {
				actualHandle = phyConn.getHandle();
			} catch (Throwable th) {
				logger.log(JeusMessage_JCA1._1508_LEVEL, JeusMessage_JCA1._1508, phyConn, th);

				connectionErrorOccurred(phyConn);

				if (th instanceof ResourceException) {
					throw (ResourceException) th;
				}

				throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1508, phyConn), th);
			}

			// The wrapper ties the adapter handle to its physical connection for the event
			// listener, connection tracing and the resource registry.
			JCAConnectionHandle wrappedHandle = new JCAConnectionHandle(actualHandle, phyConn);
			try {
				phyConn.prepareConnectionEventListener(wrappedHandle);

				if (poolInfo.isConnectionTraceEnabled()) {
					// Captures the caller's stack at acquisition time, so tracing shows where the
					// handle was taken.
					wrappedHandle.setConnectionTrace(new Throwable());
					phyConn.setConnectionTrace(wrappedHandle);
				}

				ResourceRegistry.addResource(wrappedHandle.getManagedResource());
			} catch (Throwable th) {
				logger.log(JeusMessage_JCA1._1507_LEVEL, JeusMessage_JCA1._1507, wrappedHandle, th);

				try {
					// Close errors are swallowed so the original cause is the one reported.
					// Non-ResourceException causes become ResourceAllocationException.
					wrappedHandle.close();
				} catch (Throwable ignored) {
				}

				if (th instanceof ResourceException) {
					throw (ResourceException) th;
				}

				throw new ResourceAllocationException(JeusMessageBundles.getMessage(JeusMessage_JCA1._1507, wrappedHandle), th);
			}
			// Reached only after every setup step succeeded. The connection is marked active and
			// its state timestamp is set.
			phyConn.changeToActive();
			phyConn.setStateChangedTime(System.currentTimeMillis());
			phyConn.setWrappedHandleForTrace(wrappedHandle);
			return actualHandle;
		} else {
			throw new ResourceAllocationException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1540, poolInfo.getConnectionPoolId()));
		}
	}

	/**
	 * Synchronized on the pool; delegates to resizePool with true.
	 */
	public synchronized void shrink() throws SQLException, ResourceException, InterruptedException {
		resizePool(true);
	}

	public ManagedConnectionFactory getActualManagedConnectionFactory() {
		return connectorPhyConnFactory.getActualPhysicalConnectionFactory();
	}

	public ConnectionPoolStats getPoolStats() {
		return (ConnectionPoolStats) poolStats;
	}

	@Override
	protected boolean initializeMinPhysicalConnectionsInternally(PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws SQLException, ResourceException {
		DeploymentContext context = DeploymentContext.currentContext();

		if (context != null) {
			if (defaultSubject == null) {
				logger.log(JeusMessage_JCA1._1511_LEVEL, JeusMessage_JCA1._1511, poolInfo.getConnectionPoolId());
				return false;
			}

			createAndAddPhysicalConnections(
					poolInfo.getMinPoolSize(), new JCAPhysicalConnectionGroupInfo(defaultSubject, null));
		} else {
			int minPoolSize = poolInfo.getMinPoolSize();

			if (minPoolSize > 0) {
				if (physicalConnectionGroupInfo != null) {
					createAndAddPhysicalConnections(minPoolSize, physicalConnectionGroupInfo);
				} else {
					if (defaultSubject == null) {
						logger.log(JeusMessage_JCA1._1512_LEVEL, JeusMessage_JCA1._1512, poolInfo.getConnectionPoolId());
					}
					createAndAddPhysicalConnections(
							minPoolSize, new JCAPhysicalConnectionGroupInfo(defaultSubject, null));
				}
			}
		}

		return true;
	}

	@Override
	protected void validateIdlePhysicalConnectionInternal(PhysicalConnection phyConn) throws SQLException, ResourceException {
		// Checks a single connection by passing a one-element set. Any non-empty result means it
		// is invalid and a ResourceException is thrown.
		ValidatingManagedConnectionFactory mcf = (ValidatingManagedConnectionFactory) getActualManagedConnectionFactory();
		Set<ManagedConnection> connToCheck = new HashSet<ManagedConnection>();
		connToCheck.add((ManagedConnection) phyConn.getActualPhysicalConnection());

		Set resultSet = mcf.getInvalidConnections(connToCheck);
		if (!resultSet.isEmpty()) {
			throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._9, phyConn));
		}
	}

	@Override
	protected PhysicalConnection preparePhysicalConnectionAndHandle(PhysicalConnection phyConn, boolean shareable, boolean rawXASupport) throws ResourceException {

		boolean needConnectionValidation = (shouldUseConnectionValidation && !phyConn.isDisposable());
		// Captured before any retry, so a purge targets the generation of the connection first
		// picked, not that of a replacement.
		int currentGeneration = phyConn.getGeneration();
		int tryCount = needConnectionValidation ? getCalculatedValidationRetrialCount() : 1;
		JCAPhysicalConnection jcaPhyConn = (JCAPhysicalConnection) phyConn;

		while (true) {
			try {
				// Validation runs before both enlistments, so a connection that fails validation
				// is not enlisted in JTA or a local transaction.
				jcaPhyConn.prepareConnectionHandle();
				if (needConnectionValidation) {
					validateIdlePhysicalConnection(jcaPhyConn);
				}
				enlistJTAResourceToTransactionManager(jcaPhyConn, shareable);
				enlistLocalTxResourceToTxManager(jcaPhyConn);
				return jcaPhyConn;
			} catch (Throwable th) {
				--tryCount;

				if (jcaPhyConn != null) {
					logger.log(JeusMessage_JCA1._1509_LEVEL, JeusMessage_JCA1._1509, jcaPhyConn, th);
					connectionErrorOccurred(jcaPhyConn);
				}

				// A disposable connection that failed is not retried or replaced; the caller gets
				// an allocation error at once.
				if (jcaPhyConn != null && jcaPhyConn.isDisposable()) {
					throw new ResourceAllocationException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1021), th);
				}

				if (tryCount < 0) {
					if (th instanceof ResourceException) {
						throw (ResourceException) th;
					} else {
						throw new ResourceException(th);
					}
				}

				if (needConnectionValidation) {
					if (tryCount >= 1) {
						// retry : select a physical connection idle again
						jcaPhyConn = (JCAPhysicalConnection) getPhysicalConnectionDirectly();
						if (jcaPhyConn != null) {
							continue;
						}
					}
					// destroy policy ALL_CONNECTIONS: purge every connection of the current generation
					if (poolInfo.getDestroyPolicyOnConnectionValidation() == JCAConnectionPoolInfo.ALL_CONNECTIONS) {
						purgeAllPhysicalConnections(currentGeneration);
					}
				}
			}
			// Reached when validation is off, or when no other idle connection was available. A
			// fail-over connection is then created from the originally supplied one.
			logger.log(JeusMessage_JCA1._1510_LEVEL, JeusMessage_JCA1._1510, getPoolInfo().getConnectionPoolId());

			try {
				jcaPhyConn = (JCAPhysicalConnection) createPhysicalConnectionForFailOver(phyConn);
				// retry
			} catch (Throwable th2) {
				// A failed fail-over creation ends the loop; checked causes are wrapped in a
				// ResourceException.
				if (th2 instanceof ResourceException) {
					throw (ResourceException) th2;
				} else if (th2 instanceof RuntimeException) {
					throw (RuntimeException) th2;
				} else {
					throw new ResourceException(th2);
				}
			}
		}
	}

	@Override
	protected PhysicalConnection matchPhysicalConnection(PhysicalConnection idlePhyConn, PhysicalConnectionGroupInfo physicalConnectionGroupInfo) throws ResourceException {
		Set set = new HashSet();
		set.add(idlePhyConn.getActualPhysicalConnection());
		Subject subject = null;
		ConnectionRequestInfo cxRequestInfo = null;
		// Without group info, both Subject and request info are passed to the adapter as null.
		if (physicalConnectionGroupInfo != null) {
			subject = ((JCAPhysicalConnectionGroupInfo) physicalConnectionGroupInfo).getSubject();
			cxRequestInfo = ((JCAPhysicalConnectionGroupInfo) physicalConnectionGroupInfo).getConnectionRequestInfo();
		}

		try {
			ManagedConnectionFactory actualMcf = connectorPhyConnFactory.getActualPhysicalConnectionFactory();
			ManagedConnection mc = actualMcf.matchManagedConnections(set, subject, cxRequestInfo);
			if (mc == null) {
				return null;
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1034_LEVEL, JeusMessage_JCA0._1034, idlePhyConn, th);

			if (th instanceof NotSupportedException) {
				throw (NotSupportedException) th;
			}

			return null;
		}
		return idlePhyConn;
	}

	@Override
	protected PhysicalConnection throwWaitTimeoutException() throws ConnectionWaitTimeoutException {
		logger.log(JeusMessage_JCA0._1012_LEVEL, JeusMessage_JCA0._1012, poolInfo.getConnectionPoolId());
		throw new ConnectionWaitTimeoutException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1012, poolInfo.getConnectionPoolId()));
	}

	@Override
	public JCAConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	/**
	 * Enlists a connection issued earlier into the thread's current transaction. Throws unless
	 * lazy enlistment is configured. It is a no-op under a null transaction or when the connection
	 * is already associated with a transaction.
	 */
	public void lazyEnlist(ManagedConnection mc, boolean shareable) throws ResourceException {
		if (!poolInfo.useLazyTransactionEnlistment()) {
			throw new ApplicationServerInternalException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1502, poolInfo.getConnectionPoolId()));
		}

		if (TMCommonService.isAssociatedWithNullTransaction()) {
			logger.log(JeusMessage_JCA0._1488_LEVEL, JeusMessage_JCA0._1488, poolInfo.getConnectionPoolId());
			return;
		}

		JCAPhysicalConnection phyConn = matchPhysicalConnection(mc);
		if (phyConn.isAssociatedWithTransaction()) {
			// The guard avoids looking up the transaction ID when this level is not logged.
			if(logger.isLoggable(JeusMessage_JCA0._1487_LEVEL)) {
				logger.log(JeusMessage_JCA0._1487_LEVEL, JeusMessage_JCA0._1487, phyConn, ThreadContexts.getAssociatedTransactionID());
			}
			return;
		}

		try {
			enlistJTAResourceToTransactionManager(phyConn, shareable);
		} catch (Exception e) {
			// The connection is reported as errored before the failure propagates, with
			// non-ResourceException causes wrapped as internal errors.
			connectionErrorOccurred(phyConn);
			if (e instanceof ResourceException) {
				throw (ResourceException) e;
			} else {
				throw new ApplicationServerInternalException(e);
			}
		}
	}

	/**
	 * Linear scan of the pool, comparing each wrapper's adapter connection by equals. Throws when
	 * the connection does not belong to this pool.
	 */
	private JCAPhysicalConnection matchPhysicalConnection(ManagedConnection mc) throws ResourceException {
		for (PhysicalConnectionInfo phyConnInfo : getPhysicalConnectionInfoArray()) {
			JCAPhysicalConnection phyConn = (JCAPhysicalConnection) phyConnInfo.getPhysicalConnection();
			if (phyConn.getActualPhysicalConnection().equals(mc)) {
				return phyConn;
			}
		}
		throw new ResourceException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1503, poolInfo.getConnectionPoolId()));
	}

	@Override
	public Reference getReference() throws NamingException {
		// Names ManagedConnectionFactory as the class and ConnectorFactory as the object factory.
		// The module ID is stored at position 0 and the pool ID at position 1.
		Reference ref = new PropertyReference(ManagedConnectionFactory.class.getName(), ConnectorFactory.class.getName(), null);
		ref.add(0, new StringRefAddr(MODULE_ID, poolInfo.getModuleId()));
		ref.add(1, new StringRefAddr(POOL_ID, poolInfo.getConnectionPoolId()));
		return ref;
	}

	/**
	 * Carries the module ID, the connection factory properties, the default Subject (possibly
	 * null) and the factory implementation class name. The properties must be a HashSet, or the
	 * cast throws ClassCastException.
	 */
	public Reference getXARecoveryReference() {
		Reference ref = new PropertyReference(ManagedConnection.class.getName(), ConnectorFactory.class.getName(), null);
		ref.add(0, new StringRefAddr(MODULE_ID, poolInfo.getModuleId()));
		ref.add(1, new SerializableRefAddr("connection-factory-properties", (HashSet) poolInfo.getProperties()));
		ref.add(2, new SerializableRefAddr("default-subject", defaultSubject));
		ref.add(3, new StringRefAddr("factory-class", poolInfo.getManagedConnectionFactoryImpl()));
		return ref;
	}

	/**
	 * Takes effect for later acquisitions, minimum-size fills and XA recovery references; the
	 * volatile field makes the new value visible to other threads.
	 */
	public void setDefaultSubject(Subject defaultSubject) {
		this.defaultSubject = defaultSubject;
	}
}
