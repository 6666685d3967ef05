/*
 * Holds the target server name, task name, login subject and shared countdown latch for one pooled
 * deployment step, and resolves the ServerDeploymentServiceMBean that subclasses call.
 * setServerDeploymentServiceMBean uses the local singleton when the target is the current server;
 * otherwise it looks the service up on the target's MBean server connection and wraps the first
 * match in a typed proxy. Both branches end by calling changeRetryMode(false), which
 * DeployLibToServerTask sets back to true in the finally block of its run method.
 */
package jeus.deploy;

import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.enterprise.agent.RemoteMBeanServerConnectionInvocationHandler;
import jeus.security.base.Subject;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.server.service.internal.ServerDeploymentServiceMBean;
import jeus.util.logging.JeusLogger;
import jeus.util.pool.Work;
import jeus.util.server.JeusEnvironment;

/*
 * Base for pooled work items that perform a deployment operation on a single target server.
 * */
public abstract class AbstractDeployToServerTask implements Work {
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

	protected final String targetServerName;
	protected final String taskName;
	protected Subject subject;
	/**
	 * Shared with other tasks; each task is expected to count it down once so the waiting side can
	 * proceed.
	 */
	protected CountDownLatch deploymentLatch;
	protected ServerDeploymentServiceMBean serverDeploymentServiceMBean;
	protected static final int retryCount = 10;

	public AbstractDeployToServerTask(String targetServerName, String taskName, Subject subject, CountDownLatch deploymentLatch) {
		this.targetServerName = targetServerName;
		this.taskName = taskName;
		this.subject = subject;
		this.deploymentLatch = deploymentLatch;
	}

	public String getName() {
		return taskName;
	}

	public void release() {
	}

	protected void setServerDeploymentServiceMBean() throws Exception {
		String currentServerName = JeusEnvironment.getCurrentServerName();
		if (currentServerName.equals(targetServerName)) {
			serverDeploymentServiceMBean = ServerDeploymentService.getInstance();
		} else {
			MBeanServerConnection serverConnection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(targetServerName);
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("j2eeType", "JeusService");
			table.put("jeusType", "ServerDeploymentService");
			table.put("JMXManager", targetServerName);
			table.put("J2EEServer", targetServerName);
			table.put("name", targetServerName);
			// Pattern name built from five key properties that all name the target server, so the
			// query only matches that server's deployment service.
			ObjectName queryName = JMXUtility.getPatternedObjectName("JEUS", table);

			Set<ObjectName> names = serverConnection.queryNames(queryName, null);
			ObjectName[] objectNames = names.toArray(new ObjectName[names.size()]);

			// If the query matched nothing, indexing the empty array throws, and the caller
			// reports that as a failure to get the MBean.
			serverDeploymentServiceMBean = MBeanServerInvocationHandler.newProxyInstance(serverConnection, objectNames[0], ServerDeploymentServiceMBean.class, false);
		}
		// Reached only after a successful lookup, so any failure above skips this call.
		RemoteMBeanServerConnectionInvocationHandler.changeRetryMode(false);
	}
}
