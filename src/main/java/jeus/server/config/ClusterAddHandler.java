/*
 * Applies the addition of a cluster to the runtime domain and decides whether the change takes
 * effect now or stays pending. add checks two things: whether a cluster with the same name is
 * already in the runtime list, and whether the current server is one of the new cluster's members.
 * When the current server joins a new cluster, add undeploys the applications that target it,
 * inserts the cluster, changes the group membership and JNS clustering, and then redeploys the
 * applications that target all servers. Application state changes are reported to the domain admin
 * server, by a direct call when running on it or through a JMX proxy otherwise. remove does
 * nothing.
 */
package jeus.server.config;

import java.util.ArrayList;
import java.util.List;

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
import jeus.server.config.observer.ListHandler;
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
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;

public class ClusterAddHandler implements ListHandler<ClusterType> {

    public static JeusLogger logger = JeusLogger.getLogger("jeus.config");

    public String getQuery() {
        return QueryFactory.getClusterList();
    }

    /**
     * Builds the per-cluster query used as the key of the child change created in add.
     */
    private String getClusterQuery(String clusterName) {
        return QueryFactory.getCluster(clusterName);
    }

    public String getId() {
        return "name";
    }

    public void add(Observable observable, String id, ClusterType target) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403,
                    getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange clusterListChange = rootChange.getChildChange(getQuery());
        if (clusterListChange == null) {
            clusterListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(clusterListChange);
        }

        // The child change is created with the ADD action and attached before deciding between
        // activated and pending.
        ConfigurationChange aClusterChange =
                new ConfigurationChange(getClusterQuery(id), ConfigurationChange.ACTION.ADD);
        clusterListChange.addChildChange(aClusterChange);

        // The runtime list is null when the domain has no clusters element; runtimeHas and
        // addCluster both handle that case.
        List<ClusterType> runtimeClusterlist = (List<ClusterType>) Utils.read(observable.getRootObject(), getQuery());

        String myServer = JeusEnvironment.getCurrentServerName();
        ClusterServersType serversInCluster = target.getServers();
        // True only when the servers element and its name list exist and contain the current
        // server's name; for example, servers [s1, s2] on server s2 gives true, and a cluster with
        // no servers element gives false.
        boolean myServerInThis = (serversInCluster != null && serversInCluster.getServerName() != null)
                && serversInCluster.getServerName().contains(myServer);

        // The cluster already exists at runtime: if this server is a member, the change stays
        // pending with message 1; otherwise it is activated and data sources are processed. In
        // neither case is the cluster added again or observers registered.
        if (runtimeHas(runtimeClusterlist, id)) {
            if (myServerInThis) {
                if (logger.isLoggable(JeusMessage_Configuration._1_LEVEL)) {
                    logger.log(JeusMessage_Configuration._1_LEVEL, JeusMessage_Configuration._1, id);
                }
                aClusterChange.setPending(null, target, null);
            } else {
                aClusterChange.setActivated(null, target, target);
                JDBCResourceService.getInstance().processDataSourcesOnAddCluster(id);
            }
        } else {
            // A new cluster whose session cluster config sets the JEUS login manager is left
            // pending and the method returns without touching runtime data or registering
            // observers.
            if (target.isSetSessionClusterConfig()) {
                SessionClusterConfigType sessionRouterConfigType = target.getSessionClusterConfig();
                if (sessionRouterConfigType.isSetJeusLoginManager()) {
                    aClusterChange.setPending(null, target, null);
                    return;
                }
            }

            if (JeusEnvironment.currentServerContext().isAdminServer()) {
                List<ApplicationDeploymentDescription> deployAppList = new ArrayList<ApplicationDeploymentDescription>();

                // When this server is not a member, deployAppList stays empty, so the later
                // deployApplications call is skipped.
                if (myServerInThis)
                    deployAppList = undeployApplicationsCluserAdd(myServer);

                addCluster(observable, target, runtimeClusterlist);

                if (myServerInThis) {
                    // This runs after addCluster, so the group change, JNS listener registration
                    // and redeploy happen only once the cluster is in the runtime list; the
                    // undeploy above happens before.
                    JEUSGroupManagementService.changeSubGroup(id);
                    JNSServer.getJNSServer(null).registerClusteringJNSListener();
                    deployApplications(myServer, deployAppList);
                }

                aClusterChange.setActivated(null, target, target);

                // Registers three observers keyed by the new cluster id so that it is watched from
                // now on.
                observable.add(new ClusterTypeObserver(id));
                observable.add(new ClusterServerRemoveObserver(id));
                observable.add(new ClusterServerAddObserver(id));
                JDBCResourceService.getInstance().processDataSourcesOnAddCluster(id);
            } else {
                // Same order as the admin path, but this non-admin member branch also registers
                // the lifecycle invocation observer, which no other branch adds.
                if (myServerInThis) {
                    List<ApplicationDeploymentDescription> deployAppList = undeployApplicationsCluserAdd(myServer);

                    addCluster(observable, target, runtimeClusterlist);
                    JEUSGroupManagementService.changeSubGroup(id);
                    JNSServer.getJNSServer(null).registerClusteringJNSListener();
                    deployApplications(myServer, deployAppList);

                    aClusterChange.setActivated(null, target, target);
                    JDBCResourceService.getInstance().processDataSourcesOnAddCluster(id);
                    observable.add(new ClusterTypeObserver(id));
                    observable.add(new ClusterServerRemoveObserver(id));
                    observable.add(new ClusterServerAddObserver(id));
                    observable.add(ObserverFactory.getObserver(new LifecycleInvocationTypeInClusterTypeAddAndRemoveHandler(id)));
                } else {
                    addCluster(observable, target, runtimeClusterlist);
                    aClusterChange.setActivated(null, target, target);
                    observable.add(new ClusterTypeObserver(id));
                    observable.add(new ClusterServerRemoveObserver(id));
                    observable.add(new ClusterServerAddObserver(id));
                    JDBCResourceService.getInstance().processDataSourcesOnAddCluster(id);
                }
            }
        }
    }

    /**
     * When the domain has no clusters element yet, a new ClustersType is attached to the runtime
     * root and its list is used, so the first cluster creates the container.
     */
    private void addCluster(Observable observable, ClusterType target, List<ClusterType> runtimeClusterlist) {
        if (runtimeClusterlist == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            DomainType runtimeDomainType = (DomainType) observable.getRootObject();

            ClustersType clustersType = objectFactory.createClustersType();
            runtimeDomainType.setClusters(clustersType);
            runtimeClusterlist = clustersType.getCluster();
        }

        runtimeClusterlist.add(target);
    }

    /**
     * Linear search by cluster name; a null list counts as not present.
     */
    private boolean runtimeHas(List<ClusterType> runtimeClusterlist, String clusterName) {
        if (runtimeClusterlist == null)
            return false;

        for (ClusterType aCluster : runtimeClusterlist) {
            if (aCluster.getName().equals(clusterName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removal is a no-op in this handler.
     */
    public void remove(Observable observable, String id, ClusterType target) {
    }

    /**
     * Reads deployed applications from the base domain descriptor held by JEUSConfigurationRoot,
     * not from the observable's runtime root.
     */
    private List<ApplicationDeploymentDescription> undeployApplicationsCluserAdd(String serverName) {
        List<DeployedApplicationType> deployedApplicationTypeList = new ArrayList<DeployedApplicationType>();
        DomainType baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
        if (baseDomainType.isSetDeployedApplications()) {
            deployedApplicationTypeList = baseDomainType.getDeployedApplications().getDeployedApplication();
        }

        List<ApplicationDeploymentDescription> toDeployAppList = new ArrayList<ApplicationDeploymentDescription>();
        if (deployedApplicationTypeList != null) {
            List<ApplicationDeploymentDescription> updateAppStateList = new ArrayList<ApplicationDeploymentDescription>();
            for (DeployedApplicationType deployedApplicationType : deployedApplicationTypeList) {
                ApplicationDeploymentDescription deploymentDescription =
                        Server.getInstance().getDeploymentDescription(deployedApplicationType);
                try {
                    // The server name is removed from the description first, and the all-target
                    // check runs only when that removal finds nothing. Example: app A targets [s1,
                    // s2] and app B targets all; on s1 both are undeployed and reported as
                    // INSTALLED, but only B is returned for redeploy.
                    if ((deploymentDescription.getServerNames().remove(serverName))
                            || deploymentDescription.isAllTarget()) {
                        ServerDeploymentService.getInstance().undeploy(deploymentDescription);
                        deploymentDescription.setApplicationState(ApplicationState.INSTALLED);

                        updateAppStateList.add(deploymentDescription);
                        if (deploymentDescription.isAllTarget()) {
                            toDeployAppList.add(deploymentDescription);
                        }
                    }
                } catch (Exception e) { /* skip exception */
                }
            }
            updateApplicationStateToDAS(serverName, updateAppStateList);
        }

        return toDeployAppList;
    }

    /**
     * Each application is marked RUNNING only if its deploy succeeds; failures are swallowed, yet
     * the whole list is still reported, so a failed one keeps the INSTALLED state set during
     * undeploy.
     */
    private void deployApplications(String serverName, List<ApplicationDeploymentDescription> appList) {
        for (ApplicationDeploymentDescription deploymentDescription : appList) {
            try {
                ServerDeploymentService.getInstance().deploy(deploymentDescription);
                deploymentDescription.setApplicationState(ApplicationState.RUNNING);
            } catch (Exception e) { /* skip exception */
            }
        }

        updateApplicationStateToDAS(serverName, appList);
    }

    private void updateApplicationStateToDAS(String serverName,
            List<ApplicationDeploymentDescription> updateAppStateList) {
        // An empty list sends nothing and opens no connection.
        if (!updateAppStateList.isEmpty()) {
            try {
                DomainApplicationManagementServiceMBean domainApplicationManagementService = null;
                if (Server.getInstance().isAdminServer()) {
                    domainApplicationManagementService = DomainApplicationManagementService.getInstance();
                } else {
                    // Off the admin server, connects by name to the domain admin server, finds the
                    // deployment service's ObjectName and calls it through an MBean proxy; any
                    // failure is swallowed and the state update is lost.
                    MBeanServerConnection mbeanServerConn =
                            MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(
                                    JeusEnvironment.currentServerContext().getDomainAdminServerName());
                    ObjectName objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConn);
                    domainApplicationManagementService =
                            MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn, objectName,
                                    DomainApplicationManagementServiceMBean.class, false);
                }
                domainApplicationManagementService.updateApplicationStateInServer(serverName,
                        updateAppStateList);
            } catch (Exception e) { /* skip exception */
            }
        }
    }
}
