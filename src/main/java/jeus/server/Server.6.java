package jeus.server;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.corba.ORBManager;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEDomainMBean;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.net.SocketStream;
import jeus.security.base.SecurityCommonService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.CUtility;
import jeus.util.FileMonitor;
import jeus.util.UserLogger;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.DeployedApplicationType;

/**
 * The Class Server.
 * <p>
 * JEUS Server is started from this class.
 * </p>
 */
public class Server implements FileMonitor {
    /**
     * The logger.
     */
    protected static JeusLogger logger;

    /**
     * The server.
     */
    protected static Server server;

    private static final CountDownLatch downSignal;
    /**
     * time set when Server started
     */
    private static final long startedTime;

    private static J2EEServer serverMBean;
    private final ServerContext serverContext;
    private final JeusServerPermissions permissions;
    private final String serverName;
    private String dasName;
    private static AtomicBoolean webEngineOn;
    private static AtomicBoolean ejbEngineOn;
    private static AtomicBoolean jmsEngineOn;
    private final ReentrantLock serverStateLock = new ReentrantLock();

    // jeus transport servers
    private UnifiedTransportServer baseUnifiedTransportServer;
    private Map<String, TransportServer> transportServers;

    private final List<JeusEngine> jeusEngines = new CopyOnWriteArrayList<JeusEngine>();
    private final DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();

    private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();
    private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();
    private File lockFile;
    private static final FileLockManager lockManager;
    private boolean selfdown = false;

    /**
     * Delegates with selfdown false, so a later exit() ends the process with code 0. The timeout
     * is in seconds here.
     */
    public boolean shutdown(long shutdownTimeout) throws Throwable {
        return shutdown(false, shutdownTimeout);
    }

    public boolean shutdown(boolean selfdown, long shutdownTimeout) throws Throwable {
        this.selfdown = selfdown;
        SecurityCommonService.checkPermissionWithCodeSubject(getPermissions().down);

        try {
            // Seconds are turned into milliseconds for DownThread and downServer, e.g. 30 becomes
            // 30000. A value of zero or less makes DownThread wait with no time limit.
            shutdownTimeout = shutdownTimeout * 1000;
            // The waiter is started before downServer so that a shutdown which overruns the
            // timeout still releases the lock file, counts down the latch and interrupts this
            // calling thread.
            DownThread downThread = new DownThread(this, shutdownTimeout, Thread.currentThread());
            downThread.start();
            return downServer(shutdownTimeout);
        } catch (Throwable th) {
            logger.log(JeusMessage_Server._559_LEVEL, JeusMessage_Server._559, th);
            // A failure during shutdown is logged and still reported as true, so callers cannot
            // tell it apart from a clean shutdown.
            return true;
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    private ObjectName getDomainMBeanObjectName() throws MalformedObjectNameException {
        Hashtable<String, String> props = new Hashtable<String, String>();
        props.put("j2eeType", "J2EEDomain");
        props.put("JMXManager", dasName);
        props.put("name", getDomainName());
        ObjectName objectName = new ObjectName("JEUS", props);
        return objectName;
    }

    /**
     * The Class DownThread.
     */
    public static class DownThread extends Thread {

        /**
         * The server.
         */
        Server server;

        /**
         * The shutdown timeout.
         */
        long shutdownTimeout;

        Thread downThreadInstance;

        /**
         * Instantiates a new down thread.
         *
         * @param s               the server
         * @param shutdownTimeout the shutdown timeout in millisecond.
         */
        public DownThread(Server s, long shutdownTimeout, Thread downThreadInstance) {
            super("Server Down Waiter");

            server = s;
            this.shutdownTimeout = shutdownTimeout;
            this.downThreadInstance = downThreadInstance;
        }

        /**
         * The run method of the DownThread.
         * Waits for the given shutdownTimeout, then logs the timeout, releases the lock file,
         * signals the down latch and interrupts the thread that is shutting the server down.
         */
        @Override
        public void run() {
            // A non-positive timeout is treated as no limit, so the waiter sleeps for
            // Long.MAX_VALUE and in practice never fires.
            long actualTimeout = (shutdownTimeout > 0L) ? shutdownTimeout : Long.MAX_VALUE;

            try {
                // An interrupt here wakes the waiter early, and the code below still runs. It then
                // releases the lock, counts down the latch and interrupts the shutting-down
                // thread, even when the timeout has not elapsed.
                Thread.sleep(actualTimeout);
            } catch (Exception e) {
                logger.log(JeusMessage_Server._560_LEVEL, JeusMessage_Server._560, e);
            }

            logger.log(JeusMessage_Server._561_LEVEL, JeusMessage_Server._561, server.getServerName(), new Long(shutdownTimeout));
            if (server.lockFile != null) {
                lockManager.releaseLock(server.lockFile);
            }
            downSignal.countDown();
            // The interrupt is meant to break the shutting-down thread out of a blocking wait so
            // it can get past the step that is stalled.
            downThreadInstance.interrupt();
        }
    }

    /**
     * Shuts the server down without a shutdown timeout.
     *
     * @throws Throwable the throwable
     */
    public boolean downServerForcibly() throws Throwable {
        SecurityCommonService.checkPermissionWithCodeSubject(getPermissions().down);
        try {
            // The lock is taken here and is then taken again by tryLock inside downServer.
            // ReentrantLock lets the same thread succeed, but this outer hold is never released by
            // this method.
            serverStateLock.lock();
            // Passing -1 selects the unbounded path. Engines receive -1 as their time budget, and
            // the forced-shutdown message is logged.
            return downServer(-1);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    private boolean downServer(long shutdownTimeout) throws Throwable {
        // tryLock lets only one of shutdown, suspend or resume run at a time. A second caller does
        // not wait: it logs the current state and gets false.
        if (serverStateLock.tryLock()) {
            try {
                changedServerState(JeusServerState.SHUTTING_DOWN);

                // A non-zero timeout, including -1, disables graceful FIN closing for all sockets
                // from this point on. Only a timeout of exactly zero leaves it unchanged.
                if (shutdownTimeout != 0) {
                    // do not close sockets with FIN packets gracefully.
                    SocketStream.GRACE_CLOSING_TIMEOUT = 0;
                }

                try {
                    // preStop is called on each transport server before engines stop. One failure
                    // ends the loop, and the rest of the transports are skipped without a log
                    // entry.
                    for (TransportServer server : transportServers.values()) {
                        server.preStop();
                    }
                } catch (Throwable ignore) {
                }

                if (shutdownTimeout >= 0) {
                    logger.log(JeusMessage_Server._261_LEVEL, JeusMessage_Server._261, new Long(shutdownTimeout));
                } else {
                    logger.log(JeusMessage_Server._262_LEVEL, JeusMessage_Server._262);
                }

                // This clears any pending interrupt on the current thread so that the shutdown
                // steps below are not cut short by an earlier interrupt.
                Thread.interrupted();

                try {


                    // The time left after engines stop is passed on to application shutdown, so
                    // both share a single timeout budget.
                    long remainedTime = preUndistributeOnShutdown(shutdownTimeout);

                    // announce application shutdown step
                    if (!this.invokeMethod("BEFORE_UNDEPLOY")) {
                        // A false result from a lifecycle hook aborts the remaining steps. The
                        // finally block still releases the lock file and counts down the latch.
                        throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server._72));
                    }

                    shutdownApplications(remainedTime);

                    if (!this.invokeMethod("AFTER_UNDEPLOY")) {
                        throw new Exception(JeusMessageBundles.getMessage(JeusMessage_Server._72));
                    }

                    logger.flush();

                    shutdownSystemApps();

                    // destroy engines in reverse order, then clear the engine flags.
                    try {
                        // Engines are destroyed in reverse of their list order, so an engine added
                        // later goes down before the engines it may rely on.
                        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
                            JeusEngine jeusEngine = jeusEngines.get(i);
                            jeusEngine.destroyEngine();
                        }

                        // compareAndSet leaves a flag unchanged if it was already false.
                        webEngineOn.compareAndSet(true, false);
                        ejbEngineOn.compareAndSet(true, false);
                        jmsEngineOn.compareAndSet(true, false);
                        unregisterResourceRefs();
                        try {
                            stopTransactionManagerService();
                        } catch (Throwable ex) {
                            if (logger.isLoggable(JeusMessage_Server._96_LEVEL)) {
                                logger.log(JeusMessage_Server._96_LEVEL, JeusMessage_Server._96, ex);
                            }
                        }

                        try {
                            ORBManager.destroy();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        if (selfdown && !isAdminServer() && !serverContext.isIndependentMode()) {
                            ObjectName objectName = getDomainMBeanObjectName();
                            MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(dasName);
                            try {
                                J2EEDomainMBean j2EEDomain = (J2EEDomainMBean) MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn, objectName,
                                        J2EEDomainMBean.class, false);
                                j2EEDomain.setServerNeedToRestart(serverName, true);
                            } catch (Exception ex) {
                                //ignore
                            }
                        }

                        // serverMBean is used here before the null check below, so that check does
                        // not guard this call.
                        serverMBean.sendNotification("jeus.enginecontainer.poststop", "engine container stopped", JeusEnvironment.getCurrentServerName());

                        if (serverMBean != null) {
                            serverMBean = null;
                        }

                        stopJeusLifeCycleServices();

                        ConnectionPoolManager.destroy();
                        ClusterDataSourceManager.destroy();

                        UserLogger.flush();
                        UserLogger.close();
                    } catch (JeusServerException e) {
                        logger.log(JeusMessage_Server1._501_LEVEL, JeusMessage_Server1._501, e);
                    }

                    // Scheduled tasks are cancelled only after engines and system applications are
                    // down, so work queued by them during shutdown is dropped.
                    ScheduledExecutor.getInstance().cancelAll();

                    try {
                        SecurityCommonService.securityDown();
                        logger.log(JeusMessage_Server._186_LEVEL, JeusMessage_Server._186);
                    } catch (Exception e) {
                        logger.log(JeusMessage_Server._187_LEVEL, JeusMessage_Server._187, e);
                    }

                    try {
                        JMXManager.stop();
                    } catch (JeusServerException e) {
                        logger.log(JeusMessage_Server1._501_LEVEL, JeusMessage_Server1._501, e);
                    }

                    // Transports stop after JMX and security, so remote connections stay open
                    // until those services are gone.
                    try {
                        baseUnifiedTransportServer.stop();
                    } catch (Throwable ignore) {
                    }

                    try {
                        for (TransportServer server : transportServers.values()) {
                            server.stop();
                        }
                    } catch (Throwable ignore) {
                    }

                    CloudSupportProviderLoader.getProvider().stop();

                    // SHUTDOWN is set only when every step above completes. If a step throws, the
                    // state stays SHUTTING_DOWN.
                    changedServerState(JeusServerState.SHUTDOWN);

                    if (logger.isLoggable(JeusMessage_Server._265_LEVEL)) {
                        logger.log(JeusMessage_Server._265_LEVEL, JeusMessage_Server._265);
                    }
                    return true;
                } finally {
                    // The lock file is released and deleted on every exit path, so a new server
                    // process can take the lock.
                    if (lockFile != null) {
                        lockManager.releaseLock(lockFile);
                        lockFile.delete();
                    }

                    // This count-down releases whatever waits on downSignal. DownThread may count
                    // it down too, and CountDownLatch ignores the extra call once it reaches zero.
                    downSignal.countDown();
                }
            } finally {
                serverStateLock.unlock();
            }
        }

        // This is reached only when another state change holds the lock.
        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "shutdown", serverName, Server.server.getServerState());
        return false;
    }

    private long preUndistributeOnShutdown(long shutdownTimeout) {
        // Every engine is told about the shutdown, in reverse order, before any of them blocks
        // requests.
        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            jeusEngine.notifyServerShutdown();
        }

        long remainedTime = suspendEngines(shutdownTimeout);
        serverMBean.sendNotification("jeus.enginecontainer.prestop", "container stopping", null);

        suspendApplications();

        serverMBean.sendNotification("jeus.container.down", "container is downed", null);
        return remainedTime;
    }

    private long suspendEngines(long shutdownTimeout) {
        long remainedTimeout = shutdownTimeout;
        // All engines block new requests first, and only then does any engine stop. This keeps a
        // stopping engine from receiving calls routed through one that is still open.
        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            jeusEngine.blockNewRequests();
        }

        for (int i = jeusEngines.size() - 1; i >= 0; i--) {
            JeusEngine jeusEngine = jeusEngines.get(i);
            // Each engine receives whatever time the engines before it left over. For example,
            // 30000 ms with the first engine using 12000 ms leaves 18000 ms for the next one.
            remainedTimeout = jeusEngine.stopEngine(remainedTimeout);

            // Once a positive budget is used up, -1 is passed to the remaining engines in place of
            // zero or a negative remainder.
            if ((shutdownTimeout > 0) && (remainedTimeout <= 0L)) {
                remainedTimeout = -1L;
            }
        }

        return remainedTimeout;
    }

    /**
     * suspend specific server.
     */
    public boolean suspendServer(long suspendTimeout) {
        if (serverStateLock.tryLock()) {
            try {
                // Only a running server can be suspended. Any other state is logged and rejected.
                if (!server.isRunning()) {
                    logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "suspend", serverName, Server.server.getServerState());
                    return false;
                }

                changedServerState(JeusServerState.SUSPENDING);

                // The time left over from stopping engines is discarded here, and applications are
                // suspended without a limit.
                suspendEngines(suspendTimeout);

                suspendApplications();

                changedServerState(JeusServerState.SUSPENDED);

                return true;
            } finally {
                serverStateLock.unlock();
            }
        }

        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "suspend", serverName, Server.server.getServerState());
        return false;
    }

    /**
     * resume specific server.
     */
    public boolean resumeServer() {
        if (serverStateLock.tryLock()) {
            try {
                // Only a suspended server can be resumed. This path restarts applications only and
                // does not call any engine method.
                if (!server.isSuspended()) {
                    logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "resume", serverName, Server.server.getServerState());
                    return false;
                }

                changedServerState(JeusServerState.RESUMING);

                startupApplications();

                changedServerState(JeusServerState.RUNNING);

                return true;
            } finally {
                serverStateLock.unlock();
            }
        }

        logger.log(JeusMessage_Server._726_LEVEL, JeusMessage_Server._726, "resume", serverName, Server.server.getServerState());
        return false;
    }

    /**
     * Gets the jeus Server's process ID.
     *
     * @return long PID
     */
    public static long getPID() {
        return CUtility.thisProcessPID;
    }

    /**
     * Gets the Server The value returned by this method returns the up time of JEUS server in milli seconds from
     * the start time.
     *
     * @return the up time
     */
    public long getUpTime() {
        long time = System.currentTimeMillis() - startedTime;
        // This clamps to zero when the clock has moved back to before the start time.
        if (time <= 0)
            time = 0;

        return time;
    }

    /**
     * This returns the time of JEUS Server's started time.
     *
     * @return the started time
     */
    public static long getStartedTime() {
        return startedTime;
    }

    public void exit() {
        SecurityCommonService.checkPermissionWithCodeSubject(permissions.down);

        try {
            if (lockFile != null) {
                lockManager.releaseLock(lockFile);
                lockFile.delete();
            }

            downSignal.countDown();

            int exitCode = 0;
            if (selfdown) {
                // -50 is the exit code used when the server shuts itself down. Any other exit ends
                // with 0.
                exitCode = -50;
            }
            System.exit(exitCode);
        } finally {
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    private void distributeRegisteredApplications(List<DeployedApplicationType> registeredApplicationList) {
        for (DeployedApplicationType deployedApplicationType : registeredApplicationList) {
            String applicationId = deployedApplicationType.getId();

            // if already started or DISTRIBUTED, SKIP it
            ApplicationState state = ServerDeploymentService.getInstance().getApplicationState(applicationId);
            // Applications that are already distributed or running are skipped, so calling this
            // again does not distribute them twice.
            if (state != null && (state == ApplicationState.DISTRIBUTED || state == ApplicationState.RUNNING)) {
                continue;
            }

            ApplicationDeploymentDescription applicationDeploymentDescription = getDeploymentDescription(deployedApplicationType);
            try {
                deploymentAdministrator.distribute(applicationDeploymentDescription);
                applicationDeploymentDescription.setApplicationState(ApplicationState.DISTRIBUTED);
                // The contains checks keep each description at most once in each list across
                // repeated calls.
                if (!distributedApplicationList.contains(applicationDeploymentDescription))
                    distributedApplicationList.add(applicationDeploymentDescription);

                // An application that failed before and now succeeds is taken out of the failed
                // list, and its recovery is logged.
                if (failedToDistributeApplicationList.remove(applicationDeploymentDescription) &&
                        logger.isLoggable(JeusMessage_Server._309_LEVEL)) {
                    logger.log(JeusMessage_Server._309_LEVEL, JeusMessage_Server._309, applicationId);
                }
            } catch (Throwable t) {
                // The failure is recorded and logged, and the loop goes on with the next
                // application instead of stopping.
                if (!failedToDistributeApplicationList.contains(applicationDeploymentDescription))
                    failedToDistributeApplicationList.add(applicationDeploymentDescription);

                if (logger.isLoggable(JeusMessage_Server1._405_LEVEL)) {
                    logger.log(JeusMessage_Server1._405_LEVEL, JeusMessage_Server1._405, applicationId, t);
                }
            }
        }
        deploymentAdministrator.postDistribute();
    }

    private void distributeRegisteredApplicationsInParallel(List<ApplicationDeploymentDescription> applicationDeploymentDescriptionList) {
        innerConcurrentDistribute(applicationDeploymentDescriptionList);
        deploymentAdministrator.postDistribute();
    }

    private void innerConcurrentDistribute(List<ApplicationDeploymentDescription> appDDlist) {
        LinkedList<ApplicationDeploymentDescription> group1 = new LinkedList<ApplicationDeploymentDescription>();
        LinkedList<ApplicationDeploymentDescription> group2 = new LinkedList<ApplicationDeploymentDescription>();
        LinkedList<ApplicationDeploymentDescription> group3 = new LinkedList<ApplicationDeploymentDescription>();

        for (ApplicationDeploymentDescription appDD : appDDlist) {
            // Null entries are skipped.
            if (appDD == null) continue;
            if (appDD.getApplicationType().equals(JeusModuleType.RAR))
                group1.add(appDD);
            else if (appDD.getClassLoading().equals(ClassLoading.SHARED))
                group2.add(appDD);
            else
                group3.add(appDD);
        }

        // Resource adapters are distributed one at a time on this thread before anything else,
        // since the later groups may depend on them.
        for (ApplicationDeploymentDescription appDD : group1) {
            innerSingleDistribute(appDD);
        }

        // Shared class-loading applications stay together in one sequential task. Every other
        // application gets its own parallel task.
        new DistributeAppTask(group2, group3).compute();
    }

    private class DistributeAppTask {
        private final LinkedList<ApplicationDeploymentDescription> group2;
        private final LinkedList<ApplicationDeploymentDescription> group3;
        private final ManagedThreadPool systemThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();

        DistributeAppTask(LinkedList<ApplicationDeploymentDescription> l1, LinkedList<ApplicationDeploymentDescription> l2) {
            this.group2 = l1;
            this.group3 = l2;
        }

        void compute() {
            List<Future> tasks = new ArrayList<Future>();
            try {
                // All of the shared group runs on one pool thread in list order.
                tasks.add(systemThreadPool.submit(new InnerDistributeAppTask(group2)));
                for (ApplicationDeploymentDescription appDD : group3) {
                    List<ApplicationDeploymentDescription> appList = new LinkedList<ApplicationDeploymentDescription>();
                    appList.add(appDD);
                    tasks.add(systemThreadPool.submit(new InnerDistributeAppTask(appList)));
                }

                // This waits for every task. An interrupt or a failed task ends the wait without a
                // log entry, and later tasks are not waited for.
                for (Future task: tasks)
                    task.get();
            } catch (InterruptedException e) {
                // ignore
            } catch (ExecutionException e) {
                // ignore.
            }
        }
    }

    private class InnerDistributeAppTask implements Runnable {
        private final List<ApplicationDeploymentDescription> appList;
        InnerDistributeAppTask(List<ApplicationDeploymentDescription> appList) {
            this.appList = appList;
        }

        public void run() {
            // Pool threads do not carry the caller's subject, so each task logs in with the code
            // subject and logs out again in finally.
            SecurityCommonService.loginCodeSubjectWithRuntimeException();
            try {
                for (ApplicationDeploymentDescription appDD : this.appList)
                    innerSingleDistribute(appDD);
            } finally {
                SecurityCommonService.logoutWithRuntimeException();
            }
        }
    }
}
