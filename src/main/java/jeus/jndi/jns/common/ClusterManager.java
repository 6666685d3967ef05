/*
 * Tracks unreachable cluster server addresses, plus a separate set of failed links, in static
 * state shared by all callers. Addresses are normalized by checkServerName to a resolved IP with
 * its port and cached, so one server written in different ways maps to one entry. The first
 * failure schedules a ClusterManager task; each run copies the failed set, probes every entry by
 * opening a JNDI client, removes reachable ones through addCluster, and reschedules itself while
 * failures remain. A thread-local marker lets startClustering and endClustering flag one
 * clustering pass per thread.
 */
package jeus.jndi.jns.common;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSCommon;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public class ClusterManager extends ScheduleTask {

	private static final Set<String> failedServerSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Cache from an address as callers give it to its normalized form; entries are never removed.
	 */
	private static final ConcurrentHashMap<String, String> validServerNameMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * Pending recheck task, or null when none is scheduled; assigned only while holding the class
	 * lock.
	 */
	private static ScheduleTask timerTask;

	private static final JeusLogger logger =
		JeusLogger.getLogger("jeus.jndi.cluster");

	private static final Set<String> failedLinkSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Non-null on a thread between its startClustering and endClustering calls.
	 */
	private static final ThreadLocal isInClustering = new ThreadLocal();

	/**
	 * Removes a server from the failed set; when that leaves the set empty, the pending recheck
	 * task is cancelled and cleared.
	 */
	public synchronized static void addCluster(String serverName) {
		serverName = checkServerName(serverName);
		
		failedServerSet.remove(serverName);
		if (logger.isLoggable(JeusMessage_JNSCommon._1_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._1_LEVEL,
					JeusMessage_JNSCommon._1,
					new Object[] { serverName, failedServerSet });
		}

		if (failedServerSet.size() == 0 && timerTask != null) {
			if (logger.isLoggable(JeusMessage_JNSCommon._2_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._2_LEVEL,
					JeusMessage_JNSCommon._2);
			}
			timerTask.cancel();
			timerTask = null;
			
		}

	}

	private static String checkServerName(String serverName) {
		String validServerName = validServerNameMap.get(serverName);
		if(validServerName == null) {
			HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(serverName);
			String hostname = hostInfo.getHostname();
			int port = hostInfo.getPort();
			
			try {
				hostname = NetworkConstants.getByName(hostname).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			validServerName = HostInfo.composeServerAddress(hostname, port);
			String oldValidServerName = validServerNameMap.putIfAbsent(serverName, validServerName);
			if(oldValidServerName != null) {
				validServerName = oldValidServerName;
			}
		}

		return validServerName;
	}

	public static boolean isServerInFailList(String serverName) {
		serverName = checkServerName(serverName);
		boolean result = failedServerSet.contains(serverName);
		if (logger.isLoggable(JeusMessage_JNSCommon._3_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._3_LEVEL,
					JeusMessage_JNSCommon._3,
					new Object[] { serverName, failedServerSet, ClusterManager.class.getClassLoader() });
		}
		return result;
	}

	/**
	 * Keeps only the failed entries that belong to the named cluster: it builds host:port text for
	 * each cluster server, skipping servers whose host info cannot be read, then removes every
	 * failed entry not in that list.
	 */
	public static void resetFailedList(String clusterName) {

		ServerContext serverContext = JeusEnvironment.currentServerContext();
		
		List<String> list = serverContext.getServerNamesFromClusterName(clusterName);
		List<String> clusterServerHost = new ArrayList<String>();
		
		for (int i = 0; i < list.size(); i++) {
			HostInfo hostInfo = null;
			try {
				hostInfo = serverContext.getServerHostInfo(list.get(i));
			} catch (Exception e) {
				continue;
			}
			clusterServerHost.add(hostInfo.getHostname() + ":" + hostInfo.getPort());
		}
		synchronized (ClusterManager.class) {
			Set<String> failedList = new HashSet<String>(failedServerSet);
			for (String serverHost : clusterServerHost) failedList.remove(serverHost);
			failedServerSet.removeAll(failedList); 
		}
	}

	public static boolean isServerInFailList(String hostaddr, int port) {
		return isServerInFailList(HostInfo.composeServerAddress(hostaddr, port));
	}

	/**
	 * Adding an address already present changes nothing; the recheck task is scheduled only when
	 * the set was empty before this call and no task is pending, so repeated failures never stack
	 * tasks.
	 */
	public synchronized static void addFailList(String serverName) {
		serverName = checkServerName(serverName);
		
		int prevSize = failedServerSet.size();

		if (!failedServerSet.contains(serverName))
			failedServerSet.add(serverName);

		if (logger.isLoggable(JeusMessage_JNSCommon._4_LEVEL)) {
			logger.log(JeusMessage_JNSCommon._4_LEVEL,
					JeusMessage_JNSCommon._4,
					new Object[] { serverName, failedServerSet });
		}

		if (prevSize == 0 && timerTask == null) {

			if(logger.isLoggable(JeusMessage_JNSCommon._5_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._5_LEVEL,
					JeusMessage_JNSCommon._5,
					Long.valueOf(JeusJNDIProperties.CLUSTER_RECHECK_PERIOD));
			}

			timerTask = new ClusterManager();
			ScheduledExecutor.getInstance().schedule(timerTask, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);

		}
	}

	public static void addFailList(String hostaddr, int port) {
		addFailList(HostInfo.composeServerAddress(hostaddr, port));
	}

	/**
	 * The failed set is copied under the lock so that probing, which opens network connections,
	 * runs without holding it.
	 */
	public void run() {

		try {
			if (logger.isLoggable(JeusMessage_JNSCommon._7_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._7_LEVEL,
						JeusMessage_JNSCommon._7,
						failedServerSet);
			}

			List<String> failServerNames = new ArrayList<String>();
			synchronized (ClusterManager.class) {
				failServerNames.addAll(failedServerSet);
			}
			for (String failServerName : failServerNames) checkServerAlive(failServerName);

			// The reschedule decision is made under the lock, so it cannot interleave with
			// addFailList or addCluster changing the set or timerTask.
			synchronized (ClusterManager.class) {
				if (failedServerSet.size() > 0) {
					timerTask = new ClusterManager();
					ScheduledExecutor.getInstance().schedule(timerTask, JeusJNDIProperties.CLUSTER_RECHECK_PERIOD);
				} else {
					if (logger.isLoggable(JeusMessage_JNSCommon._6_LEVEL)) {
						logger.log(JeusMessage_JNSCommon._6_LEVEL, JeusMessage_JNSCommon._6);
					}
					timerTask = null;
				}
			}

		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Returns true at once for a server not in the failed set. Otherwise it probes by requesting a
	 * JNDI client with java.naming.provider.url set to the address; success removes the server
	 * through addCluster and returns true, while a NamingException leaves it failed and returns
	 * false. Other exceptions propagate.
	 */
	public static boolean checkServerAlive(String serverName) {
		
		serverName = checkServerName(serverName);
		
		if (!isServerInFailList(serverName))
			return true;

		Hashtable table = new Hashtable();
		table.put("java.naming.provider.url", serverName);

		try {
			JNDIClientFactory.getJNDIClient(table, false);
			synchronized (ClusterManager.class) {
				addCluster(serverName);
			}

			if (logger.isLoggable(JeusMessage_JNSCommon._8_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._8_LEVEL,
						JeusMessage_JNSCommon._8,
						new Object[] { serverName, failedServerSet });
			}
			
			return true;
		} catch (NamingException e) {
			if (logger.isLoggable(JeusMessage_JNSCommon._9_LEVEL)) {
				logger.log(JeusMessage_JNSCommon._9_LEVEL,
						JeusMessage_JNSCommon._9,
						new Object[] { serverName, e });
			}
		}

		return false;
	}
	
	/**
	 * Returns a snapshot array; later changes to the set do not show in it.
	 */
	public static String[] getFailedServerSet() {
		return failedServerSet.toArray(new String[failedServerSet.size()]);					
	}
	
	/**
	 * Returns the live set itself, so callers see later changes and must synchronize on it while
	 * iterating.
	 */
	public static Set<String> getCurrenctFailedServerSet() {
		return failedServerSet;	
	}

	public static void addFailedLink(String link) {
		failedLinkSet.add(link);
	}

	public static void removeFailedLink(String link) {
		failedLinkSet.remove(link);
	}
	
	/**
	 * Copies into a new HashSet, so callers can iterate without locking the synchronized set.
	 */
	public static Set<String> getFailedLinkSet() {
		HashSet<String> set = new HashSet<String>();
		set.addAll(failedLinkSet);
		return set;
	}

	public static boolean isFailedLink(String link) {
		return failedLinkSet.contains(link);
	}

	/**
	 * Returns false if this thread already began a pass; otherwise marks the thread, using the
	 * ThreadLocal itself as a non-null marker, and returns true. A true result must be followed by
	 * endClustering on the same thread, or every later call there returns false.
	 */
	public static boolean startClustering() {
		if (isInClustering.get() != null) return false;
		isInClustering.set(isInClustering);
		return true;
	}

	public static void endClustering() {
		isInClustering.set(null);
	}

}
