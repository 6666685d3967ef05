package jeus.server.admin;

import static jeus.util.message.JeusMessage_Server1.*;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jeus.security.base.SecurityCommonService;
import jeus.server.admin.config.LockAlreadyHeldException;
import jeus.server.service.internal.ConfigurationManager;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusServerProperties;
import jeus.xml.binding.jeusDD.ApplicationTargetType;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DeployedApplicationsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;

/**
 * Class for handling cloud server.
 */
public class CloudServerManager {
    private static JeusLogger logger = JeusLogger.getLogger("jeus.cloud");

    /**
     * Keyed by server name; entries are added by addCloudServer and removed only after
     * removeServer has activated a configuration change.
     */
    private static final ConcurrentMap<String, CloudServerHandler> cloudServerMap = new ConcurrentHashMap<String, CloudServerHandler>();
    /**
     * Both timeouts are in seconds, since the task is scheduled with TimeUnit.SECONDS, and are
     * read once at class load; a value of zero or less means no removal task is started.
     */
    private static int cloudServerBooTingTimeout = JeusServerProperties.CLOUD_SERVER_BOOT_TIMEOUT;
    private static int cloudServerJoinTimeout = JeusServerProperties.CLOUD_SERVER_JOIN_TIMEOUT;

    /**
     * The method to add cloud server in {@code CloudServerManager}.
     *
     * @param serverName server name
     */
    public static void addCloudServer(String serverName) {
        // A handler is built on every call but stored only when the name is new; a repeated
        // registration keeps the existing handler and its pending task and logs nothing.
        CloudServerHandler handler = new CloudServerHandler(serverName);
        if (cloudServerMap.putIfAbsent(serverName, handler) == null) {
            if (logger.isLoggable(_2501_LEVEL)) {
                logger.log(_2501_LEVEL, _2501, serverName);
            }
        }
    }

    /**
     * Uses the boot timeout; does nothing for a name that was never registered.
     */
    public static void waitBootingServerJoin(String serverName) {
        startServerRemoveTask(serverName, cloudServerBooTingTimeout);
    }

    /**
     * Uses the join timeout; DomainAdminServer calls this for registered cloud servers that are
     * not alive at startup.
     */
    public static void waitExistingServerJoin(String serverName) {
        startServerRemoveTask(serverName, cloudServerJoinTimeout);
    }

    /**
     * For example, with a timeout of 30 the handler calls removeServer 30 seconds later unless
     * serverJoined cancels it first; starting again replaces any earlier task.
     */
    private static void startServerRemoveTask(String serverName, int timeOut) {
        CloudServerHandler handler = cloudServerMap.get(serverName);
        if (handler != null) {
            if (timeOut > 0) {
                handler.startRemoverTask(timeOut);
                if (logger.isLoggable(_2502_LEVEL)) {
                    logger.log(_2502_LEVEL, _2502, timeOut);
                }
            }
        }
    }

    /**
     * Only cancels the pending removal; the map entry stays, so a later wait call can start a new
     * countdown for the same name.
     */
    public static void serverJoined(String serverName) {
        if (cloudServerMap.containsKey(serverName)) {
            cloudServerMap.get(serverName).cancel();
        }
    }

    /**
     * Removes the name from the first cluster that lists it and returns at once, so the list is
     * not iterated after it changes. A cluster left with no servers is removed, the clusters
     * element is set to null once none remain, and the cluster is dropped as a deployment target.
     */
    private static void removeServerFromCluster(DomainType domainType, String serverName) {
        ClustersType clustersType = domainType.getClusters();
        String deletedCluster = null;
        if (clustersType != null) {
            for (ClusterType cType : clustersType.getCluster()) {
                ClusterServersType serversType = cType.getServers();
                if (serversType == null) {
                    continue;
                }
                for (String sName : serversType.getServerName()) {
                    if (sName.equals(serverName)) {
                        serversType.getServerName().remove(sName);
                        if (serversType.getServerName().isEmpty()) {
                            clustersType.getCluster().remove(cType);
                            if (clustersType.getCluster().isEmpty()) {
                                domainType.setClusters(null);
                            }
                            deleteClusterFromDeploymentTarget(domainType, cType.getName());
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * For each deployed application, removes the first target-cluster entry with this name and
     * asks DomainApplicationManagementService to remove the application from that cluster with the
     * flag true; the break stops iterating a list that was just modified.
     */
    private static void deleteClusterFromDeploymentTarget(DomainType domainType, String clusterName) {
        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
        if (deployedApplicationsType != null) {
            List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();
            for (DeployedApplicationType deployedAppType : deployedAppTypeList) {
                List<ApplicationTargetType> targetClusters = deployedAppType.getTargetCluster();
                for (ApplicationTargetType serverTarget : targetClusters) {
                    if (serverTarget.getName().equals(clusterName)) {
                        targetClusters.remove(serverTarget);
                        DomainApplicationManagementService.getInstance().removeApplication(deployedAppType.getId(), clusterName, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors deleteClusterFromDeploymentTarget for target servers, passing false to
     * removeApplication instead of true.
     */
    private static void deleteServerFromDeploymentTarget(DomainType domainType, String serverName) {
        DeployedApplicationsType deployedApplicationsType = domainType.getDeployedApplications();
        if (deployedApplicationsType != null) {
            List<DeployedApplicationType> deployedAppTypeList = deployedApplicationsType.getDeployedApplication();
            for (DeployedApplicationType deployedAppType : deployedAppTypeList) {
                List<ApplicationTargetType> targetServers = deployedAppType.getTargetServer();
                for (ApplicationTargetType serverTarget : targetServers) {
                    if (serverTarget.getName().equals(serverName)) {
                        targetServers.remove(serverTarget);
                        DomainApplicationManagementService.getInstance().removeApplication(deployedAppType.getId(), serverName, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Synchronized, so removal tasks for different servers run one at a time. It logs in
     * anonymously and then with the code subject; the two logouts in the finally block match these
     * two logins.
     */
    public static synchronized void removeServer(String serverName) {
        SecurityCommonService.loginAnonymousWithRuntimeException();
        SecurityCommonService.loginCodeSubjectPreservingRealSubjectWithRuntimeException();
        ConfigurationManager configManager = ConfigurationManager.getInstance();
        boolean activated = false;
        try {
            // Retries tryLockExclusive until the lock is acquired; each LockAlreadyHeldException
            // just loops again.
            while (true) {
                try {
                    configManager.tryLockExclusive(false);
                    break;
                } catch (LockAlreadyHeldException e) {
                    continue;
                }
            }

            DomainType domainType = (DomainType) configManager.getEditingDomainType();

            ServerType serverType = null;
            for (ServerType server : domainType.getServers().getServer()) {
                if (server.getName().equals(serverName)) {
                    serverType = server;
                    break;
                }
            }

            if (serverType != null && serverType.isSetAutoGenerated() && serverType.getAutoGenerated()) {
                removeServerFromCluster(domainType, serverName);
                deleteServerFromDeploymentTarget(domainType, serverName);
                ServersType serversType = domainType.getServers();
                serversType.getServer().remove(serverType);
                if (serversType.getServer().isEmpty()) {
                    domainType.setServers(null);
                }
                // If the thread was interrupted, for example by cancel(true) while the task is
                // running, it returns before saving, and the finally block cancels the edit.
                if (Thread.currentThread().isInterrupted()) {
                    if (logger.isLoggable(_2507_LEVEL)) {
                        logger.log(_2507_LEVEL, _2507, serverName);
                    }
                    return;
                }
                // activated becomes true only after both save and activate return, so a failure in
                // either leads to cancel in the finally block.
                configManager.saveDomainType(domainType);
                configManager.activate();
                activated = true;
                if (logger.isLoggable(_2506_LEVEL)) {
                    logger.log(_2506_LEVEL, _2506, serverName);
                }
                cloudServerMap.remove(serverName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!activated) {
                configManager.cancel();
            }
            SecurityCommonService.logoutWithRuntimeException();
            SecurityCommonService.logoutWithRuntimeException();
        }
    }

    private static class CloudServerHandler {
        private String serverName;
        private ScheduledFuture<?> future;

        public CloudServerHandler(String name) {
            serverName = name;
        }

        /**
         * Calling this again cancels the earlier task before storing the new future.
         */
        public void startRemoverTask(int timeOut) {
            if (future != null) {
                future.cancel(true);
            }
            future = ScheduledExecutor.getInstance().schedule(new ScheduleTask() {
                @Override
                public void run() {
                    // Thread.interrupted also clears the flag; a task interrupted by cancel(true)
                    // before this point skips the removal.
                    if (!Thread.interrupted()) {
                        if (logger.isLoggable(_2505_LEVEL)) {
                            logger.log(_2505_LEVEL, _2505, serverName);
                        }
                        removeServer(serverName);
                    }
                }
            }, timeOut, TimeUnit.SECONDS);
        }

        /**
         * Interrupts a running task as well as a pending one; the future is kept, so a later
         * cancel takes this branch again. The else branch logs a different message when no task
         * was ever started.
         */
        public void cancel() {
            if (future != null) {
                future.cancel(true);
                if (logger.isLoggable(_2503_LEVEL)) {
                    logger.log(_2503_LEVEL, _2503, serverName);
                }
            } else {
                if (logger.isLoggable(_2504_LEVEL)) {
                    logger.log(_2504_LEVEL, _2504, serverName);
                }
            }
        }
    }
}
