/*
 * Reacts when a cluster is removed from the domain's cluster list; adding clusters does nothing.
 * remove records a REMOVE change under the cluster list change, then branches on four things:
 * whether the runtime list still has the cluster, whether this server is a member, whether the
 * session config has a login manager, and whether this is the admin server. On a member server it
 * undeploys the applications tied to the cluster, leaves JNS clustering and the group, and drops
 * the cluster from the runtime list. It then redeploys the collected applications, and application
 * states are reported to the domain admin server, either locally or through a JMX proxy.
 */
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
import jeus.xml.binding.jeusDD.ClusterServersType;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DeployedApplicationType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.SessionClusterConfigType;

@Order(-1000)
public class ClusterRemoveHandler implements ListHandler<ClusterType>
{
	public static JeusLogger logger = JeusLogger.getLogger("jeus.config");
	
	@Override
	public String getQuery()
	{
		return QueryFactory.getClusterList();
	}
	
	private String getClusterQuery(String clusterName)
	{
		return QueryFactory.getCluster(clusterName);
	}

	@Override
	public String getId()
	{
		// Clusters are matched by their name attribute, so the id passed to add and remove is the
		// cluster name.
		return "name";
	}
	
	@Override
	public void add(Observable observable, String id, ClusterType target)
	{
		return;
	}

	/**
	 * A linear scan by name. A null list, meaning no clusters element exists, counts as not
	 * present.
	 */
	private boolean runtimeHas(List<ClusterType> runtimeClusterlist, String clusterName)
	{
		if (runtimeClusterlist == null)
			return false;
		
		for (ClusterType aCluster : runtimeClusterlist)
		{
			if (aCluster.getName().equals(clusterName))
				return true;
		}
		return false;
	}
	
	@Override
	public void remove(Observable observable, String id , ClusterType target)
	{
		if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL))
			logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404,
					getClass().getSimpleName(), id);
		
		ConfigurationChange rootChange = observable.getChange();
		// An existing cluster list change is reused, otherwise one is created and attached, so
		// several removals in one update share one parent.
		ConfigurationChange clusterListChange = rootChange.getChildChange(getQuery());
		if (clusterListChange == null)
		{
			clusterListChange = new ConfigurationChange(getQuery());
			rootChange.addChildChange(clusterListChange);
		}
		ConfigurationChange aClusterChange = new ConfigurationChange(
				getClusterQuery(id),ConfigurationChange.ACTION.REMOVE);
		clusterListChange.addChildChange(aClusterChange);
		
		List<ClusterType> runtimeClusterlist = (List<ClusterType>) Utils.read(observable.getRootObject(), getQuery());
		String myServer = JeusEnvironment.getCurrentServerName();
		ClusterServersType serversInCluster = target.getServers();
		// Membership needs both the servers element and its server name list. If either is null,
		// this server is treated as not a member.
		boolean myServerInThis = 
				(serversInCluster != null) && 
				(serversInCluster.getServerName() != null) && 
				(serversInCluster.getServerName().contains(myServer));
		
		// When the runtime list no longer holds the cluster, a member server leaves the change
		// pending. A non-member server only processes the cluster's data sources and marks the
		// change activated.
		if (!runtimeHas(runtimeClusterlist, id))
		{
			if (myServerInThis)
			{
				if(logger.isLoggable(JeusMessage_Configuration._4_LEVEL))
					logger.log(JeusMessage_Configuration._4_LEVEL, JeusMessage_Configuration._4, id);
				
				aClusterChange.setPending(target,null, target);
			}
			else
			{
				JDBCResourceService.getInstance().processDataSourcesOnRemoveCluster(id);
				aClusterChange.setActivated(target,null, null);
			}
		}
		else
		{
			// A session cluster config with a JEUS login manager keeps the removal pending. The
			// method returns before observable.remove, so the runtime list keeps the cluster.
			if (target.isSetSessionClusterConfig())
			{
				SessionClusterConfigType sessionRouterConfigType = target.getSessionClusterConfig();
				if (sessionRouterConfigType.isSetJeusLoginManager())
				{
					aClusterChange.setPending(null,target, null);
					return;
				}
			}
			// The admin server handles data sources before undeploying. A non-admin member
			// undeploys first, and it removes the cluster before leaving the group rather than
			// after.
			if (JeusEnvironment.currentServerContext().isAdminServer())
			{
				// 1. process all data sources contained in the cluster
				JDBCResourceService.getInstance().processDataSourcesOnRemoveCluster(id);
				List<ApplicationDeploymentDescription> deployAppList = new ArrayList<ApplicationDeploymentDescription>();
				if (myServerInThis)
				{
					// The redeploy list is gathered here, before the server leaves the cluster,
					// and is used after removeCluster.
					deployAppList = undeployApplicationsClusterRemove(id);
					
					 // 2.deregister JNS listener
					JNSServer.getJNSServer(null).deregisterClusteringJNSListener();
					
					// 3.deregister from the cluster
					JEUSGroupManagementService.changeSubGroup(null);
				}
				removeCluster(observable, target, runtimeClusterlist);
				if (myServerInThis)
				{
					// 4.deploy application
					deployApplications(myServer, deployAppList);
				}
				aClusterChange.setActivated(target,null, null);
			}
			else
			{
				if (myServerInThis)
				{
					// 1.undeploy applications
					List<ApplicationDeploymentDescription> deployAppList = undeployApplicationsClusterRemove(id);	
					
					// 2.process all data sources contained in the cluster
					JDBCResourceService.getInstance().processDataSourcesOnRemoveCluster(id);
					
					//3.deregister JNS listener
					JNSServer.getJNSServer(null).deregisterClusteringJNSListener();
					
					//4.remove cluster
					removeCluster(observable, target, runtimeClusterlist);
					
					//5.deregister from the cluster  
					JEUSGroupManagementService.changeSubGroup(null);
					
					//6.deploy application
					deployApplications(myServer, deployAppList);
					aClusterChange.setActivated(target,null, null);
				}
				else
				{
					// 1.process all data sources contained in the cluster
					JDBCResourceService.getInstance().processDataSourcesOnRemoveCluster(id);
					
					//2.remove cluster
					removeCluster(observable, target, runtimeClusterlist);
					aClusterChange.setActivated(target,null, null);
				}
			}
			// Reached only in the branch where the runtime list held the cluster and no login
			// manager blocked the removal.
			observable.remove(getClusterQuery(id));
		}
		
		return;
	}
	
	private void removeCluster(Observable observable, ClusterType target, List<ClusterType> runtimeClusterlist) 
	{
		// The entry is removed through List.remove, which uses equals, and nothing changes if
		// target is not found.
		runtimeClusterlist.remove(target);

		// An emptied list clears the whole clusters element rather than leaving an empty one
		// behind.
		if (runtimeClusterlist.size() == 0)
		{
			DomainType domainType = (DomainType) observable.getRootObject();
			domainType.setClusters(null);
		}
	}
	
	/**
	 * Redeploys the given applications and marks each RUNNING. A failed deploy is logged and
	 * leaves that application in its earlier state, but all entries are still reported to the
	 * admin server.
	 */
	private void deployApplications(String serverName, List<ApplicationDeploymentDescription> appList) 
	{ 
		for (ApplicationDeploymentDescription deploymentDescription : appList)
		{
			try
			{
				ServerDeploymentService.getInstance().deploy(deploymentDescription);
				deploymentDescription.setApplicationState(ApplicationState.RUNNING);
			}
			catch (Exception e)
			{
				if (logger.isLoggable(JeusMessage_Configuration._15_LEVEL))
					logger.log(JeusMessage_Configuration._15_LEVEL, JeusMessage_Configuration._15,
							deploymentDescription.getApplicationId(), serverName, e);
			}
		}
		// Update all applications.
		updateApplicationStateToDAS(serverName, appList);
	}
	
	private List<ApplicationDeploymentDescription> undeployApplicationsClusterRemove(String clusterName)
	{
		List<DeployedApplicationType> deployedApplicationTypeList = new ArrayList<DeployedApplicationType>();
		// The application list comes from the domain descriptor in JEUSConfigurationRoot, not from
		// the observable's root object.
		DomainType baseDomainType = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
		if(baseDomainType.isSetDeployedApplications())
		{
			deployedApplicationTypeList = baseDomainType.getDeployedApplications().getDeployedApplication();
		}
		List<ApplicationDeploymentDescription> toDeployAppList = new ArrayList<ApplicationDeploymentDescription>();

		if(deployedApplicationTypeList != null)
		{
			// Undeployed descriptions are gathered in a set, so each one is reported to the admin
			// server only once.
			Set<ApplicationDeploymentDescription> updateAppStateSet = new HashSet<>();
			for(DeployedApplicationType deployedApplicationType: deployedApplicationTypeList)
			{
				ApplicationDeploymentDescription deploymentDescription = Server.getInstance().getDeploymentDescription(deployedApplicationType);
				// Any exception in undeploy is swallowed. That application is skipped, but the
				// server name check below still runs.
				try
				{
					// remove(clusterName) also drops the cluster from the description's own
					// cluster list. An application targeting all servers is undeployed and queued
					// for redeploy, while one tied only to the cluster is undeployed and not
					// redeployed.
					if(deploymentDescription.getClusterNames().remove(clusterName) || deploymentDescription.isAllTarget())
					{
						ServerDeploymentService.getInstance().undeploy(deploymentDescription);
						deploymentDescription.setApplicationState(ApplicationState.INSTALLED);
						updateAppStateSet.add(deploymentDescription);
						if (deploymentDescription.isAllTarget())
						{
							toDeployAppList.add(deploymentDescription);
						}
						
					}
				}
				catch (Exception e)
				{
				}
					
				// Applications that list this server by name are queued for redeploy whether or
				// not they were undeployed above.
				if (deploymentDescription.getServerNames().contains(JeusEnvironment.getCurrentServerName()))
				{
					toDeployAppList.add(deploymentDescription);
				}
			}
			List<ApplicationDeploymentDescription> updateAppStateList = new ArrayList<ApplicationDeploymentDescription>();
			updateAppStateList.addAll(updateAppStateSet);
			// INSTALLED states are reported before the list is returned, and deployApplications
			// reports the RUNNING states afterwards.
			updateApplicationStateToDAS(JeusEnvironment.getCurrentServerName(), updateAppStateList);	
		}
		return toDeployAppList;
	}

	private void updateApplicationStateToDAS(String serverName, List<ApplicationDeploymentDescription> updateAppStateList)
	{
		// An empty list makes no call, and so no connection to the admin server.
		if(!updateAppStateList.isEmpty())
		{
			try 
			{
				DomainApplicationManagementServiceMBean domainApplicationManagementService;
				// The admin server calls its own service instance directly. Other servers build a
				// JMX proxy over their connection to the domain admin server.
				if (Server.getInstance().isAdminServer())
				{					
					domainApplicationManagementService =  DomainApplicationManagementService.getInstance();
				}
				else
				{
					MBeanServerConnection mbeanServerConn = 
							MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(JeusEnvironment.currentServerContext().getDomainAdminServerName());
					ObjectName objectName = JMXUtility.queryDomainDeploymentService(mbeanServerConn);

					domainApplicationManagementService = 
						MBeanServerInvocationHandler.newProxyInstance(
								mbeanServerConn, 
								objectName,
								DomainApplicationManagementServiceMBean.class, 
								false);
				}
				// Any exception from the lookup, the proxy or this call is swallowed, so state
				// reporting is best effort.
				domainApplicationManagementService.updateApplicationStateInServer(serverName, updateAppStateList);
			}
			catch (Exception e) 
			{
			}
		}
	}
}
