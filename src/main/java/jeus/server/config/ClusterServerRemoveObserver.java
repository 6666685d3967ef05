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
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DomainType;

/**
 * An observer used to detect deleted servers for a cluster.
 */
@Order(position = "absolute", value = -1000)
public class ClusterServerRemoveObserver implements Observer<List<String>> {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");
    private String clusterName;

    public ClusterServerRemoveObserver(String clusterName) {
        this.clusterName = clusterName;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getClusterServerList(clusterName);
    }

    private String getServerQuery(String serverName) {
        return QueryFactory.getClusterServer(clusterName, serverName);
    }

    @Override
    public void update(Observable observable, List<String> oldValue, List<String> newValue) {
        // Only names present in the old list but missing from the new list are removed. A null new
        // list makes every old name count as removed.
        List<String> deleteIds = getRemainder(oldValue, newValue);
        for (String deleteId : deleteIds) {
            remove(observable, deleteId);
        }
    }

    private List<String> getRemainder(List<String> base, List<String> exclusion) {
        if (base == null) {
            return new ArrayList<String>();
        } else if (exclusion == null) {
            return base;
        }
        ArrayList<String> results = new ArrayList<String>(base);
        results.removeAll(exclusion);
        return results;
    }

    /**
     * Handles a server removed from the cluster. If the removed server is the current server, the applications
     * are redeployed without the cluster, the server leaves the cluster subgroup and the JNS clustering listener
     * is deregistered.
     *
     * @param observable
     * @param id
     */
    void remove(Observable observable, String id) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL))
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404,
                    this.getClass().getSimpleName(), id);

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange serverListInClusterChange = rootChange.getChildChange(getQuery());
        if (serverListInClusterChange == null) {
            serverListInClusterChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(serverListInClusterChange);
        }
        ConfigurationChange configurationChange = new ConfigurationChange(getServerQuery(id),
                ConfigurationChange.ACTION.REMOVE);
        serverListInClusterChange.addChildChange(configurationChange);

        // Reads the server list straight from the observable's root object, so the remove() calls
        // below change the configuration object in place.
        List<String> runtimeServerNameList = (List<String>) Utils.read(observable.getRootObject(), getQuery());
        // Check whether the runtime server list has the removed server or not.
        boolean runtimeHasThis = runtimeServerNameList != null && runtimeServerNameList.contains(id);
        // Check whether current server is the removed server or not.
        String myServer = JeusEnvironment.getCurrentServerName();
        boolean myServerInThis = myServer.equals(id);
        // Without the name in the runtime list nothing is removed. On the current server the
        // change stays pending with a log entry; on other servers the change is simply activated.
        if (!runtimeHasThis) {
            if (myServerInThis) {
                if (logger.isLoggable(JeusMessage_Configuration._14_LEVEL)) {
                    logger.log(JeusMessage_Configuration._14_LEVEL, JeusMessage_Configuration._14, id, clusterName);
                }
                configurationChange.setPending(id, null, id);
            } else {
                configurationChange.setActivated(id, null, null);
            }
        } else {
            if (myServerInThis) {
                // Applications are undeployed and data sources handled before the runtime list
                // changes, because the lookups depend on the current cluster membership.
                List<ApplicationDeploymentDescription> deployAppList = undeployApplicationsClusterRemove(myServer);
                JDBCResourceService.getInstance().processDataSourcesOnRemoveServerFromCluster(clusterName);
                configurationChange.setActivated(id, null, null);
                // Deregister JNS listener.
                JNSServer.getJNSServer(null).deregisterClusteringJNSListener();
                // leave the cluster subgroup
                JEUSGroupManagementService.changeSubGroup(null);

                // change the runtime copy descriptor after making the necessary data.
                runtimeServerNameList.remove(id);

                // Deployment failures here are logged and skipped, so the removal itself is not
                // rolled back.
                deployApplications(myServer, deployAppList);

            } else {
                runtimeServerNameList.remove(id);
                configurationChange.setActivated(id, null, null);
            }
        }
    }

    /**
     * Stop all applications on the server in the cluster. During the deleteServer from Cluster process.
     *
     * @param serverName current server name
     * @return application list to be deployed
     */
    private List<ApplicationDeploymentDescription> undeployApplicationsClusterRemove(String serverName) {
        List<DeployedApplicationType> deployedApplicationTypeList = new ArrayList<>();
        DomainType baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
        if (baseDomainType.isSetDeployedApplications()) {
            deployedApplicationTypeList = baseDomainType.getDeployedApplications().getDeployedApplication();
        }

        List<ApplicationDeploymentDescription> toDeployAppList = new ArrayList<>();
        if (deployedApplicationTypeList != null) {
            Set<ApplicationDeploymentDescription> updateStateAppSet = new HashSet<>();
            for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                ApplicationDeploymentDescription deploymentDescription = Server.getInstance()
                        .getDeploymentDescription(deployedApplicationType);
                try {
                    // If cluster-related target is set.
                    if (deploymentDescription.getClusterNames().remove(clusterName)
                            || deploymentDescription.isAllTarget()) {
                        ServerDeploymentService.getInstance().undeploy(deploymentDescription);
                        deploymentDescription.setApplicationState(ApplicationState.INSTALLED);
                        updateStateAppSet.add(deploymentDescription);
                        // The other undeployed applications are not returned here, because they
                        // were deployed only through the cluster.
                        if (deploymentDescription.isAllTarget()) {
                            toDeployAppList.add(deploymentDescription);
                        }
                    }
                    // When a server in the cluster is set to the target of application deployment
                    if (deploymentDescription.getServerNames().contains(serverName)) {
                        toDeployAppList.add(deploymentDescription);
                        updateStateAppSet.add(deploymentDescription);
                    }
                } catch (Exception e) {
                    // If effort to undeploy does not success, this application should not be deployed to the
                    // removed server.
                }
            }
            // report the application states to the DAS
            List<ApplicationDeploymentDescription> updateStateAppList = new ArrayList<>();
            updateStateAppList.addAll(updateStateAppSet);
            updateAppStateToDAS(serverName, updateStateAppList);
        }
        return toDeployAppList;
    }

    /**
     * update application state to DAS_DeployService
     *
     * @param serverName         current server name
     * @param updateStateAppList application list to update State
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

    /**
     * Deploy all applications in application list. Failures are logged and skipped.
     *
     * @param serverName current server name
     * @param appList    application list to deploy
     */
    private void deployApplications(String serverName, List<ApplicationDeploymentDescription> appList) {
        for (ApplicationDeploymentDescription deploymentDescription : appList) {
            try {
                ServerDeploymentService.getInstance().deploy(deploymentDescription);
                deploymentDescription.setApplicationState(ApplicationState.RUNNING);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Configuration._15_LEVEL)) {
                    logger.log(JeusMessage_Configuration._15_LEVEL, JeusMessage_Configuration._15,
                            deploymentDescription.getApplicationId(), serverName, e);
                }
            }
        }
        // report the application states to the DAS
        updateAppStateToDAS(serverName, appList);
    }
}
