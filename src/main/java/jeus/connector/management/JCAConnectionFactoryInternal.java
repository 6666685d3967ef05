/*
 * Exposes one ManagedConnectionPool as the JMX managed object for a JCA connection factory. On
 * deploy it creates a child managed-connection-factory MBean, and preStart binds the pool's
 * reference in JNDI and enables the pool. preStop unbinds the reference and disables the pool, and
 * undeploy destroys the pool and then this MBean. initStatistics must run before addChild,
 * removeChild or getstats, because those use the statistics holder it builds. Admin operations
 * delegate to the pool, and the forcible per-connection operations first check a pool-control
 * permission.
 */
package jeus.connector.management;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.connector.pool.specific.ConnectionPoolStats;
import jeus.connector.pool.specific.ManagedConnectionPool;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.JCAManagedConnectionFactory;
import jeus.management.j2ee.statistics.JCAConnectionPoolStatsHolder;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;
import jeus.transaction.RecoveryThread;
import jeus.transaction.logging.OutboundConnectorXAResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.Work;

public class JCAConnectionFactoryInternal extends J2EEManagedObjectSupport implements JCAConnectionFactoryInternalMBean {
    private static final JeusLogger logger =
            JeusLogger.getLogger("jeus.connectionpool.jca");

    protected static final String[] childTypes = {"JCAManagedConnectionFactory"};

    /**
     * Shared, static system thread pool. undeploy runs pool destruction on it so that the caller's
     * wait can be bounded by a timeout.
     */
    private static ManagedThreadPool poolDestroyers = ManagedThreadPoolFactory.getSystemThreadPool();

    private ManagedConnectionPool managedConnectionPool;

    private JCAConnectionPoolStatsHolder poolStats;

    /**
     * The MBean name given to the constructor. It is reused as the child MBean's name in deploy,
     * and in log messages and toString.
     */
    private String poolId;

    /**
     * Name of the single recorded child MBean, or null when none is recorded. addChild and
     * removeChild read it to accept or reject a child.
     */
    private ObjectName jcaManagedConnectionFactoryName;

    private JCAManagedConnectionFactory jcaManagedConnectionFactory;

    private ResourcePermission poolControlPermission;

    /**
     * Builds the object and registers it under type "JCAConnectionFactory" below parent. target is
     * cast to ManagedConnectionPool in the constructor, so any other type fails with
     * ClassCastException before registration.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        JCAConnectionFactoryInternal object =
                new JCAConnectionFactoryInternal(mBeanName, parent, target);
        return object.createMBean(mBeanName, "JCAConnectionFactory", parent, parentKeyMap, null);
    }

    public JCAConnectionFactoryInternal(String mBeanName, ObjectName parent, Object target) {
        super(parent);
        poolId = mBeanName;
        managedConnectionPool = (ManagedConnectionPool) target;
    }

    /**
     * Fetches the parent's permission name through an MBean proxy and appends
     * ".connection_factory." and this object's name. For example, parent "svr" and name "pool1"
     * give "svr.connection_factory.pool1".
     */
    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent =
                ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + "connection_factory" + "." + myNameString;
    }

    /**
     * Builds the permission that putConnectionBackForcibly, putConnectionsBackForcibly and both
     * destroyConnectionForcibly methods check before touching the pool.
     */
    protected void makePermissions() {
        super.makePermissions();
        poolControlPermission =
                PermissionMaker.makeResourcePermission(permissionName, "poolControlPermision");
    }

    /**
     * Only the first child is kept: while a child name is recorded, later calls are ignored, so at
     * most one child is tracked. The child's canonical name is also written into the statistics
     * holder, which must already exist.
     */
    public void addChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        if (jcaManagedConnectionFactoryName == null) {
            jcaManagedConnectionFactoryName = pChild;
            poolStats.setManagedConnectionFactoryName(pChild.getCanonicalName());
            super.addChild(pChild);
        }
    }

    public void removeChild(ObjectName pChild) {
        SecurityCommonService.checkCodeSubject();
        // The child is removed only when pChild equals the recorded name, and the name is then
        // also cleared from the statistics.
        if (jcaManagedConnectionFactoryName.equals(pChild)) {
            jcaManagedConnectionFactoryName = null;
            poolStats.setManagedConnectionFactoryName(null);
            super.removeChild(pChild);
        }
    }

    /**
     * Creates and deploys the child MBean under this object's name, wrapping the pool's actual
     * ManagedConnectionFactory. getManagedConnectionFactoryInstance and
     * getmanagedConnectionFactory depend on this field until undeploy clears it.
     */
    public void deploy() {
        jcaManagedConnectionFactory =
                (JCAManagedConnectionFactory) JCAManagedConnectionFactory.createMBean(poolId, myObjectName, managedConnectionPool.getActualManagedConnectionFactory());
        jcaManagedConnectionFactory.deploy();
    }

    public void undeploy() {
        try {
            jcaManagedConnectionFactory.undeploy();
            // A pool that still holds connections is destroyed on the system thread pool, and this
            // thread waits at most the destroy timeout in milliseconds. With a 5000 ms timeout,
            // undeploy goes on after 5 s even if destruction is still running. An empty pool is
            // destroyed inline.
            if (managedConnectionPool.getCurrentPoolSize() > 0) {
                // The single count is released by ConnectionPoolDestroyer.run when destroy ends,
                // or by release.
                CountDownLatch waiter = new CountDownLatch(1);
                poolDestroyers.schedule(new ConnectionPoolDestroyer(managedConnectionPool, waiter));
                // wait at most the pool's destroy timeout for the destroyer to finish
                waiter.await(managedConnectionPool.getPoolInfo().getDestroyTimeout(), TimeUnit.MILLISECONDS);
            } else {
                managedConnectionPool.destroy();
            }
        } catch (Throwable t) {
            logger.log(JeusMessage_JCA0._1002_LEVEL, JeusMessage_JCA0._1002, poolId, t);
        } finally {
            // The finally block makes sure the child reference is cleared and this MBean is
            // destroyed whether or not the pool teardown succeeded.
            jcaManagedConnectionFactory = null;
            destroyMBean();
        }
    }

    /**
     * Builds a holder named after this MBean and registers each of the pool's live statistic
     * objects in it. The holder is also kept in poolStats, which addChild, removeChild, getstats
     * and getStatsHolder read.
     */
    JCAConnectionPoolStatsHolder initStatistics(ConnectionPoolStats jcaStats) {
        poolStats = new JCAConnectionPoolStatsHolder(myName);

        poolStats.setStatistic(jcaStats.getFreePoolSizeStatistic());

        poolStats.setStatistic(jcaStats.getPoolSizeStatistic());

        poolStats.setStatistic(jcaStats.getWaitTimeStatistic());

        poolStats.setStatistic(jcaStats.getUseTimeStatistic());

        poolStats.setStatistic(jcaStats.getCloseCountStatistic());

        poolStats.setStatistic(jcaStats.getCreateCountStatistic());

        // waitingThreadCount
        poolStats.setStatistic(jcaStats.getWaitingThreadCountStatistic());

        poolStats.setStatistic(jcaStats.getMinSizeStatistic());

        poolStats.setStatistic(jcaStats.getMaxSizeStatistic());

        poolStats.setStatistic(jcaStats.getDisposableConnectionSizeStatistic());

        // matchFailCount
        poolStats.setStatistic(jcaStats.getMatchFailCount());

        return poolStats;
    }

    public void preStart() throws Exception {
        // Environment properties for the JEUS naming service. rebind then replaces any object
        // already bound under the pool's export name.
        Hashtable envs = new Hashtable();
        envs.put("jeus.jndi.jns.replicatebindings", "false");
        envs.put("jeus.jndi.jns.forcedbindings", "true");
        InitialContext ctx = new InitialContext(envs);
        ctx.rebind(managedConnectionPool.getPoolInfo().getJndiExportName(), managedConnectionPool.getReference());
        // The pool is enabled only after the binding succeeds. A naming failure propagates from
        // preStart and leaves the pool as it was.
        managedConnectionPool.enable();
    }

    /**
     * Unbinds the export name that preStart bound. A naming failure is only logged, so the pool is
     * always disabled.
     */
    public void preStop() {
        try {
            InitialContext ctx = new InitialContext();
            ctx.unbind(managedConnectionPool.getPoolInfo().getJndiExportName());
        } catch (NamingException ne) {
            if (logger.isLoggable(JeusMessage_JCA1._1983_LEVEL)) {
                logger.log(JeusMessage_JCA1._1983_LEVEL, JeusMessage_JCA1._1983, poolId, ne);
            }
        }
        managedConnectionPool.disable();
    }

    public ManagedConnectionPool getConnectionPool() {
        return managedConnectionPool;
    }

    /**
     * Each call starts a new RecoveryThread over an XA resource factory built from the pool's
     * recovery reference. Nothing happens when there is no pool.
     */
    public void recoverXA() {
        if (managedConnectionPool != null) {
            new RecoveryThread(new OutboundConnectorXAResourceFactory(managedConnectionPool.getXARecoveryReference())).start();
        }
    }

    public boolean isWorking() {
        if (managedConnectionPool == null)
            return false;

        return managedConnectionPool.isWorking();
    }

    public void enableConnectionFactory() {
        if (managedConnectionPool != null) {
            managedConnectionPool.enable();
        }
    }

    public void disableConnectionFactory() {
        if (managedConnectionPool != null) {
            managedConnectionPool.disable();
        }
    }

    /**
     * Fills the pool up to its minimum number of physical connections. A ConnectionPoolException
     * is rethrown as is, and any other exception is wrapped in one whose localized message names
     * the pool id.
     */
    public void createConnectionFactory() throws ConnectionPoolException {
        if (managedConnectionPool != null) {
            try {
                managedConnectionPool.initializeMinPhysicalConnections();
            } catch (Exception e) {
                if (!(e instanceof ConnectionPoolException))
                    throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1001, managedConnectionPool.getPoolInfo().getConnectionPoolId()), e);
                throw (ConnectionPoolException) e;
            }
        }
    }

    public void setDefaultSubject(Subject defaultSubject) {
        if (managedConnectionPool != null) {
            managedConnectionPool.setDefaultSubject(defaultSubject);
        }
    }


    /**
     * Refreshes the pool with its configured minimum and maximum sizes. Unlike
     * createConnectionFactory, every exception is wrapped here, a ConnectionPoolException
     * included.
     */
    public void refreshConnectionFactory() throws ConnectionPoolException {
        if (managedConnectionPool != null) {
            try {
                managedConnectionPool.refreshPool(managedConnectionPool.getPoolInfo().getMinPoolSize(), managedConnectionPool.getPoolInfo().getMaxPoolSize());
            } catch (Exception e) {
                throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1527), e);
            }
        }
    }

    /**
     * A shrink failure is only logged with the pool id, so callers never see it.
     */
    public void shrinkConnectionFactory() {
        if (managedConnectionPool != null) {
            try {
                managedConnectionPool.shrink();
            } catch (Exception e) {
                logger.log(JeusMessage_JCA1._1981_LEVEL, JeusMessage_JCA1._1981, managedConnectionPool.getPoolInfo().getConnectionPoolId(), e);
            }
        }
    }


    /**
     * Returns a value-object snapshot built from the holder that initStatistics created.
     */
    public Stats getstats() {
        return poolStats.toValueObject();
    }

    public JCAConnectionPoolStatsHolder getStatsHolder() {
        return poolStats;
    }

    public PhysicalConnectionInfo[] getPooledConnectionInfo() {
        return managedConnectionPool.getPhysicalConnectionInfoArray();
    }

    public void putConnectionBackForcibly(String connectionId) throws ConnectionPoolException {
        // A missing permission ends the call with a runtime exception before any argument check.
        SecurityCommonService.checkPermissionWithRuntimeException(poolControlPermission);

        if (connectionId == null) {
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1528));
        }

        managedConnectionPool.putPooledConnectionBackForcibly(connectionId);
    }

    /**
     * Unlike the single-id form, a null list fails with an unchecked IllegalArgumentException. An
     * empty list returns a new empty list without calling the pool. Otherwise the pool's result
     * list is returned.
     */
    public List<String> putConnectionsBackForcibly(List<String> connectionIds) {
        SecurityCommonService.checkPermissionWithRuntimeException(poolControlPermission);

        if (connectionIds == null) {
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1529));
        }

        if (connectionIds.isEmpty()) {
            return new ArrayList<String>();
        }

        return managedConnectionPool.putConnectionsBackForcibly(connectionIds);
    }

    public void destroyConnectionForcibly(String connectionId) throws ConnectionPoolException {
        SecurityCommonService.checkPermissionWithRuntimeException(poolControlPermission);

        if (connectionId == null) {
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1528));
        }

        managedConnectionPool.destroyConnectionForcibly(connectionId);
    }

    /**
     * A null list fails with a checked ConnectionPoolException, and an empty list returns a new
     * empty list without calling the pool. Otherwise the pool's result list is returned.
     */
    public List<String> destroyConnectionForcibly(List<String> connectionIds) throws ConnectionPoolException {
        SecurityCommonService.checkPermissionWithRuntimeException(poolControlPermission);

        if (connectionIds == null) {
            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JCA0._1529));
        }

        if (connectionIds.isEmpty()) {
            return new ArrayList<String>();
        }

        return managedConnectionPool.destroyConnectionsForcibly(connectionIds);
    }

    /**
     * Work item that undeploy schedules to destroy a pool off the caller's thread, signalling
     * completion through the shared latch.
     */
    private class ConnectionPoolDestroyer implements Work {
        private final ManagedConnectionPool pool;
        private final CountDownLatch waiter;

        ConnectionPoolDestroyer(ManagedConnectionPool pool, CountDownLatch waiter) {
            this.pool = pool;
            this.waiter = waiter;
        }

        public void run() {
            try {
                pool.destroy();
            } finally {
                // Counting down in finally ends undeploy's wait even when destroy throws.
                waiter.countDown();
            }
        }

        public String getName() {
            return "ConnectionPoolDestroyer[" + pool.getPoolInfo().getConnectionPoolId() + "]";
        }

        /**
         * Counting down here too keeps undeploy from waiting the full timeout when the work is
         * released instead of run. A latch already at zero ignores further counts.
         */
        public void release() {
            waiter.countDown();
        }
    }

    /**
     * Delegates to the child created in deploy, so it works only between deploy and undeploy.
     */
    public ManagedConnectionFactory getManagedConnectionFactoryInstance() {
        return jcaManagedConnectionFactory.getManagedConnectionFactoryInstance();
    }

    public String toString() {
        return "JCAConnectionFactory[" + poolId + "]";
    }

    /**
     * Returns the child MBean's object name as a string. Like getManagedConnectionFactoryInstance,
     * it needs the child created by deploy.
     */
    public String getmanagedConnectionFactory() {
        return jcaManagedConnectionFactory.getobjectName();
    }
}
