package jeus.server.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.jndi.jns.server.JNSServer;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.Server;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.JDBCResourceService;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;

/**
 * Observes the server-name list of one cluster and applies each newly listed server to the runtime
 * configuration, recording an ADD change per server under the cluster's server-list change.
 */
public class ClusterServerAddObserver implements Observer<List<String>> {
    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");
    private String clusterName;

    public ClusterServerAddObserver(String clusterName) {
        this.clusterName = clusterName;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getClusterServerList(clusterName);
    }

    private String getServerQuery(String serverName) {
        return QueryFactory.getClusterServer(clusterName, serverName);
    }

    private String getClusterQuery() {
        return QueryFactory.getCluster(clusterName);
    }

    @Override
    public void update(Observable observable, List<String> oldValue, List<String> newValue) {
        // Only names present in the new list but not the old one are handled; with a null old list
        // every new name counts as added, and names listed twice are handled twice.
        List<String> addIds = getRemainder(newValue, oldValue);
        for (String addId : addIds) {
            add(observable, addId);
        }
    }

    /**
     * Returns base minus exclusion. A null base returns an empty list, so a null new list
     * treats no name as added, and a null exclusion returns base itself rather than a copy.
     */
    private List<String> getRemainder(List<String> base, List<String> exclusion) {
        if (base == null) {
            return new ArrayList<>();
        } else if (exclusion == null) {
            return base;
        }
        ArrayList<String> results = new ArrayList<>(base);
        results.removeAll(exclusion);
        return results;
    }

    /**
     * Handles a server added to the cluster. If the added server is the current server, the applications are
     * redeployed for the cluster, the server joins the cluster subgroup and the JNS clustering listener is registered.
     *
     * @param observable
     * @param id
     */
    void add(Observable observable, String id) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL))
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403,
                    this.getClass().getSimpleName(), id);
        ConfigurationChange rootChange = observable.getChange();
        // The server-list change is shared with other observers of the same query, so it is
        // created only once and reused for every added server.
        ConfigurationChange serverListInClusterChange = rootChange.getChildChange(getQuery());
        if (serverListInClusterChange == null) {
            // no change recorded for the server list yet
            serverListInClusterChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverListInClusterChange);
        }
        ConfigurationChange configurationChange = new ConfigurationChange(getServerQuery(id),
                ConfigurationChange.ACTION.ADD);
        serverListInClusterChange.addChildChange(configurationChange);

        ClusterType clusterType = (ClusterType) Utils.read(observable.getRootObject(), getClusterQuery());
        // Backup current runtime server descriptor...
        ClusterType runtimeServerClusterType = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor()
                .getClusterType();
        // A cluster added without servers gets its server list with its first server.
        if (!clusterType.isSetServers())
            clusterType.setServers(new ClusterServersType());
        // This list belongs to the cluster read from the observable's root object, so the add()
        // calls below change that object in place and other readers of it see the change.
        List<String> runtimeServerNameList = clusterType.getServers().getServerName();

        // Check whether the runtime server list has an added server or not.
        boolean runtimeHasThis = runtimeServerNameList != null && runtimeServerNameList.contains(id);
        // Check whether current server is the added server or not.
        String myServer = JeusEnvironment.getCurrentServerName();
        boolean myServerInThis = myServer.equals(id);
        // When the list already holds the server, no name is added; only the change is activated,
        // and on the current server its data sources and JNS listener are set up.
        if (runtimeHasThis) {
            // Add services
            if (myServerInThis) {
                configurationChange.setActivated(null, id, id);
                JDBCResourceService.getInstance().processDataSourcesOnAddServerToCluster(clusterName);
                // Register JNS listener.
                JNSServer.getJNSServer(null).registerClusteringJNSListener();
            } else {
                configurationChange.setActivated(null, id, id);
            }
        } else {
            // The current server joins the cluster here: its applications are undeployed first, so
            // they can be redeployed with the cluster's targets once the descriptor refers to the
            // cluster.
            if (myServerInThis) {
                List<ApplicationDeploymentDescription> deployAppList = undeployApplicationCluserAdd(myServer);

                // Add servers and register jndi..
                runtimeServerNameList.add(id);
                JEUSGroupManagementService.changeSubGroup(clusterName);
                // Register JNS listener.
                JNSServer.getJNSServer(null).registerClusteringJNSListener(clusterName);
                // If any deployment fails, the runtime descriptor goes back to the saved cluster
                // type. The name added above and the subgroup and listener changes stay as they
                // are, and the change is still activated below.
                try {
                    JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor().setClusterType(clusterType);
                    deployApplications(myServer, deployAppList);
                } catch (Exception e) { // rollback the runtime server descriptor into the state before addition
                    JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor()
                            .setClusterType(runtimeServerClusterType);
                }
                configurationChange.setActivated(null, id, id);
                JDBCResourceService.getInstance().processDataSourcesOnAddServerToCluster(clusterName);
            } else {
                // Add servers and register jndi..
                assert (runtimeServerNameList != null);
                runtimeServerNameList.add(id);
                configurationChange.setActivated(null, id, id);
            }
        }
        // keep the server names in the order of the domain servers
        clusterType.getServers().setServerName(
                rearrangeServerNameList(runtimeServerNameList, JEUSConfigurationRoot.getInstance()
                        .getDomainDescriptor().getDomainType().getServers()));
    }

    /**
     * Orders the given server names by their order in the domain servers. Names not found among the domain
     * servers are appended at the end.
     *
     * @param currentList
     * @param serversType
     * @return
     */
    protected List<String> rearrangeServerNameList(List<String> currentList, ServersType serversType) {
        List<String> allServerNameList = new ArrayList<>();
        for (ServerType serverType : serversType.getServer()) {
            allServerNameList.add(serverType.getName());
        }
        List<String> rearrangedServerNameList = new ArrayList<>();
        List<String> missedList = new ArrayList<>();
        for (String serverName : allServerNameList) {
            if (currentList.contains(serverName)) {
                rearrangedServerNameList.add(serverName);
            }
        }
        for (String serverName : currentList) {
            if (!rearrangedServerNameList.contains(serverName)) {
                missedList.add(serverName);
            }
        }
        for (String serverName : missedList) {
            rearrangedServerNameList.add(serverName);
        }
        return rearrangedServerNameList;
    }

    /**
     * Stop all applications on the server in the cluster. During the addServer to Cluster process.
     *
     * @param serverName current server name
     * @return application list to be deployed
     */
    private List<ApplicationDeploymentDescription> undeployApplicationCluserAdd(String serverName) {
        List<DeployedApplicationType> deployedApplicationTypeList = new ArrayList<>();
        DomainType baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
        if (baseDomainType.isSetDeployedApplications()) {
            deployedApplicationTypeList = baseDomainType.getDeployedApplications().getDeployedApplication();
        }

        List<ApplicationDeploymentDescription> toDeployAppList = new ArrayList<>();
        if (deployedApplicationTypeList != null) {
            Set<ApplicationDeploymentDescription> updateStateAppSet = new HashSet<>();
            // A failed undeploy skips the application, so it is not returned for redeployment. If
            // it happens after the server name was removed, that target stays removed.
            for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                ApplicationDeploymentDescription deploymentDescription = Server.getInstance()
                        .getDeploymentDescription(deployedApplicationType);
                try {
                    // If the added server is in the list or target is set to all.
                    if (deploymentDescription.getServerNames().remove(serverName)
                            || deploymentDescription.isAllTarget()) {
                        ServerDeploymentService.getInstance().undeploy(deploymentDescription);
                        deploymentDescription.setApplicationState(ApplicationState.INSTALLED);
                        updateStateAppSet.add(deploymentDescription);
                    }
                    if (deploymentDescription.getClusterNames().contains(clusterName)
                            || deploymentDescription.isAllTarget()) {
                        toDeployAppList.add(deploymentDescription);
                    }
                } catch (Exception e) {
                    // If effort to undeploy does not success, this application should not be deployed to the
                    // added server.
                }
            }

            List<ApplicationDeploymentDescription> updateStateAppList = new ArrayList<>();
            updateStateAppList.addAll(updateStateAppSet);
            // The set keeps each description once in the report, whatever the order it was added
            // in.
            updateAppStateToDAS(serverName, updateStateAppList);
        }
        return toDeployAppList;
    }

    /**
     * Deploy all applications in application list.
     *
     * @param serverName current server name
     * @param appList    application list to deploy
     * @throws Exception if deployment fails
     */
    private void deployApplications(String serverName,
                                    List<ApplicationDeploymentDescription> appList) throws Exception {
        for (ApplicationDeploymentDescription deploymentDescription : appList) {
            try {
                ServerDeploymentService.getInstance().deploy(deploymentDescription);
                deploymentDescription.setApplicationState(ApplicationState.RUNNING);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Configuration._15_LEVEL)) {
                    logger.log(JeusMessage_Configuration._15_LEVEL, JeusMessage_Configuration._15,
                            deploymentDescription.getApplicationId(), serverName, e);
                }
                throw new Exception(e);
            }
        }

        // report the application states to the DAS
        updateAppStateToDAS(serverName, appList);
    }

    /**
     * update application state to DAS_DeployService
     *
     * @param serverName          current server name
     * @param updateStateAppList  application list to update State
     */
    private void updateAppStateToDAS(String serverName, List<ApplicationDeploymentDescription> updateStateAppList) {
        try {
            DomainApplicationManagementServiceMBean domainApplicationManagementService;
            if (Server.getInstance().isAdminServer()) {
                domainApplicationManagementService = DomainApplicationManagementService.getInstance();
            } else {
                MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(
                        JeusEnvironment.currentServerContext().getDomainAdminServerName());
                ObjectName objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConn);
                domainApplicationManagementService = MBeanServerInvocationHandler.newProxyInstance(
                        mbeanServerConn, objectName, DomainApplicationManagementServiceMBean.class, false);
            }

            domainApplicationManagementService.updateApplicationStateInServer(serverName, updateStateAppList);

        } catch (Exception e) {
            // Do Nothing
        }
    }
}
